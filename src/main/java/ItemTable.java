public final class ItemTable
{
    static PackedTable classChanges;
    static PackedTable changeRequirements;
    static PackedTable learnableSkills;
    static int classChangeCount;
    int index;
    StringBuf label = null;
    StringBuf caption;

    public ItemTable()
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
