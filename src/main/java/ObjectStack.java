public final class ObjectStack extends ObjectList
{
    private int  depth;
    
    public ObjectStack() {
        super();
        this.depth = 0;
    }
    
    final void push(final Object o) {
        this.depth++;
        this.add(o);
    }
    
    /**
     * Returns null when the stack is empty. Otherwise it removes and returns the element at index
     * depth.
     */
    final Object pop() {
        --this.depth;
        if (this.depth < 0) {
            this.depth = 0;
            return null;
        }
        final Object object = this.getAt(this.depth);
        this.removeAt(this.depth);
        return object;
    }
}
