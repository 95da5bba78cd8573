/**
 * Keeps one shared list plus a size counter that add never changes; removal lowers it only when
 * the index is below it, e.g. size 3 drops to 2 for index 1 but stays 3 for index 5.
 */
public final class ItemList extends ObjectList
{
    static ItemList instance = new ItemList();
    int size;
    
    ItemList() {
        super();
        this.size = 0;
    }
    
    final void add(final Object o) {
        super.add(o);
    }
    
    final boolean remove(final Object o) {
        final int index = this.indexOfFrom(o, 0);
        // The element is absent, so nothing is removed and size is untouched.
        if (index == -1) {
            return false;
        }
        this.removeAt(index);
        return true;
    }
    
    final void removeAt(final int index) {
        super.removeAt(index);
        if (index < this.size) {
            --this.size;
        }
    }
}
