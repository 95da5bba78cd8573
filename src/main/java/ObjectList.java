/*
 * Growable list of objects over a Vector that starts with room for 10 and grows by 10. Lookups by
 * index accept out-of-range values, while first and last throw on an empty list. read and write
 * store a list as a presence flag, a count and then each item as a point, so a list written by
 * write comes back from read with mode 2; write needs every item to be a Point. Iteration goes
 * through ObjectIterator, returned as an Enumerator.
 */
import java.util.Vector;

public class ObjectList
{
    int mode;
    private Vector items;

    ObjectList()
    {
        this.mode = 0;
        this.items = new Vector(10, 10);
    }

    /**
     * An index that is negative or past the end returns null instead of throwing.
     */
    public final Object getAt(int index) {
        if(index < 0) {
            return null;
        }
        else {
            return index >= this.items.size()?null:this.items.elementAt(index);
        }
    }

    public final int size() {
        return this.items.size();
    }

    public final int indexOfItem(Object item) {
        return this.items.indexOf(item);
    }

    public final int indexOfFrom(Object item, int start) {
        return this.items.indexOf(item, start);
    }

    void add(Object item) {
        this.items.addElement(item);
    }

    void removeAt(int index) {
        // Removes the first element equal to the one at index, so with duplicates an earlier copy
        // is removed instead.
        this.items.removeElement(this.items.elementAt(index));
    }

    final Object last() {
        // Throws NoSuchElementException when the list is empty, as first does.
        return this.items.lastElement();
    }

    final void setAt(Object item, int index) {
        this.items.setElementAt(item, index);
    }

    final void clear() {
        // Modes 0 to 2 empty the list; any other mode leaves it unchanged.
        switch(this.mode) {
            case 0:
                this.items.removeAllElements();
                return;
            case 1:
                this.items.removeAllElements();
                return;
            case 2:
                this.items.removeAllElements();
                return;
            default:
        }
    }

    static ObjectList read(ByteReader data) {
        if(data.readBoolean()) {
            ObjectList list = new ObjectList();
            int count = data.readInt();
            // Lists read from data get mode 2, so clear empties them.
            list.mode = 2;

            for(int index = 0; index < count; ++index) {
                list.add(VectorMath.read(data));
            }

            return list;
        }
        else {
            return null;
        }
    }

    final void insertFirst(Object item, int index) {
        // Always inserts at the front, whatever index is.
        this.items.insertElementAt(item, 0);
    }

    boolean remove(Object item) {
        return this.items.removeElement(item);
    }

    final boolean isEmpty() {
        return this.items.size() == 0;
    }

    static Enumerator iterate(ObjectList list) {
        return new ObjectIterator(list);
    }

    static ObjectList collect(Enumerator iter) {
        ObjectList list = new ObjectList();

        while(iter.hasNext()) {
            list.add(iter.next());
        }

        return list;
    }
    
    final Enumerator iterator() {
        return (new ObjectIterator(this));
    }

    final void clearAll() {
        this.items.removeAllElements();
    }

    final void reset() {
        this.items.removeAllElements();
    }

    final Object first() {
        return this.items.firstElement();
    }

    static void write(ObjectList list, ByteWriter data)
    {
        // The presence flag comes first, so a null list writes a single byte and read returns null
        // for it.
        if(data.writeBoolean(list != null))
        {
            int count = list.items.size();
            data.writeInt(count);

            for(int index = 0; index < count; ++index)
            {
                // Every item must be a Point, or the cast throws.
                Point point = (Point)list.getAt(index);
                VectorMath.write(point, data);
            }
        }
    }
}
