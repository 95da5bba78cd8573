/**
 * Maps keys to values kept in two parallel lists.
 */
public final class ObjectIndex {
    /**
     * Keys and values are paired by position, so both lists must stay in the same order.
     */
    ObjectList objectToIndex;
    ObjectList indexToObject;

    ObjectIndex() {
        this.objectToIndex = new ObjectList();
        this.indexToObject = new ObjectList();
    }

    /**
     * Finds the key's position in objectToIndex and returns the entry at that position in
     * indexToObject, or null when the key is absent.
     */
    final Object lookup(Object object) {
        int index;
        if ((index = this.indexOf(object)) >= 0) {
            return this.indexToObject.getAt(index);
        }
        return null;
    }

    public final int indexOf(Object object) {
        return this.objectToIndex.indexOfItem(object);
    }
}
