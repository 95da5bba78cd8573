/**
 * The class tables: the classes each class may change to, what a change needs and the skills a
 * class may learn. An instance is one class in a list of them: its id and name.
 */
public final class ClassTable
{
    static PackedTable classChanges;
    static PackedTable changeRequirements;
    static PackedTable learnableSkills;
    static int classChangeCount;
    int index;
    StringBuf label = null;
    StringBuf caption;

    public ClassTable()
    {
        this.index = -1;
        this.caption = null;
    }

    /**
     * Wraps one entry of TextTable.entries; an index outside that array throws.
     */
    static StringBuf textAt(int index)
    {
        return PackedTable.newBuffer(TextTable.entries[index]);
    }
}
