/**
 * Walks an ObjectList by index: hasNext compares the index with the current size, next returns
 * null past the end instead of throwing, and isLast does not test position but rewinds to 0 and
 * returns true.
 */
public final class ObjectIterator extends Enumerator
{
    private ObjectList source;
    private int        index;
    
    public ObjectIterator(final ObjectList source) {
        super();
        this.source = source;
        this.index = 0;
    }
    
    final boolean hasNext() {
        if (this.index < this.source.size()) {
            return true;
        }
        return false;
    }
    
    final Object next() {
        if (this.source.size() <= this.index) {
            return null;
        }
        return this.source.getAt(this.index++);
    }
    
    final boolean isLast() {
        this.index = 0;
        return true;
    }
}
