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
        final ObjectStack objectStack = this;
        --objectStack.depth;
        if (this.depth < 0) {
            this.depth = 0;
            return null;
        }
        final Object object = this.getAt(this.depth);
        final ObjectStack objectStack2 = this;
        final int index = objectStack2.depth;
        objectStack2.removeAt(index);
        return object;
    }
}
