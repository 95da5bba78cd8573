/**
 * Holds a list of Skill entries, built either from a row of a shared PackedTable or from a byte
 * stream. initTable must run before loadFromTable or levelOf use loader. loadFromTable must run
 * before the other instance methods, because it is the only place items is created. addLevel and
 * addItem re-sort items through ByteCodec sort mode 0, while the remove methods do not re-sort and
 * drop an entry once its remaining() is 0.
 */
public final class SkillBook {
    private ObjectList items = null;
    private static PackedTable loader = null;
    
    static void initTable() {
        (loader = new PackedTable()).load(29093);
    }
    
    private void notifyChanged() {
        ByteCodec.instance.sort(items, 0);
    }
    
    final int count() {
        return items.size();
    }

    final Skill entryAt(int index) {
        return (Skill)items.getAt(index);
    }

    final Enumerator iterate() {
        return items.iterator();
    }

    final int totalWeight() {
        int total = 0;
        // Adds up remaining() of every entry, walking from the end, so an empty list gives 0.
        for (int i = items.size(); i-- > 0; total += entryAt(i).remaining());
        return total;
    }

    final void addLevel(int id, int value) {
        // An existing entry is raised by value. Otherwise a new entry is created with value as its
        // second init argument and 0 as its third, and the list is re-sorted in either case.
        Skill existing = findById(id);
        
        if (existing != null) {
            existing.raise(value);
        } else {
            Skill added;
            (added = new Skill()).init(id, value, 0);
            items.add(added);
        }
        notifyChanged();
    }

    final void removeLevel(int id, int value) {
        Skill existing = findById(id);
        if (existing != null) {
            existing.count -= value;

            // count can fall below zero after the subtraction, so it is clamped: for example,
            // count 2 minus 5 gives 0.
            if (existing.count < 0) {
               existing.count = 0;
            }
            // The entry leaves the list only when remaining() reports 0, and this path does not
            // re-sort.
            if (existing.remaining() == 0) {
                items.remove(existing);
            }
        }
    }

    final void addItem(int id, int amount) {
        Skill existing = findById(id);
        // amount is overwritten here, so each call gains exactly one, whatever the caller passed.
        amount = 1;
        
        if (existing != null) {
            existing.gain(amount);
        } else {
            Skill added;
            (added = new Skill()).init(id, 0, amount);
            items.add(added);
        }
        notifyChanged();
    }

    final void removeItem(int id, int amount) {
        Skill existing = findById(id);
        amount = 1;
        
        // An id with no entry returns without any change. Otherwise one unit is consumed, and the
        // entry is dropped once remaining() is 0.
        if (existing != null) {
            existing.consume(amount);
        } else {
            return;
        }
        
        if (existing.remaining() == 0) {
            items.remove(existing);
        }
    }

    final Skill findById(int id) {
        // Scans linearly from the front: the first entry with a matching id is returned, or null
        // when none matches.
        for (int i = 0, c = items.size(); i < c; i++) {
            Skill skill = (Skill)items.getAt(i);
            if (skill.id == id) {
                return skill;
            }
        }
        return null;
    }

    final Skill findDefault() {
        Enumerator filtered = filterByType(15);
        return filtered.hasNext() ? (Skill)filtered.next() : null;
    }

    final Skill entryAtSlot(int slotIndex) {
        return (Skill)items.getAt(slotIndex);
    }

    /**
     * Builds a new TypeFilter and FilteredIterator on each call. allEntries and sortedEntries
     * follow the same pattern with other predicates.
     */
    final Enumerator filterByType(int typeCode) {
        TypeFilter predicate = new TypeFilter();
        predicate.type = typeCode;
        FilteredIterator filtered = new FilteredIterator();
        filtered.start(items.iterator(), predicate);
        return filtered;
    }

    final Enumerator allEntries() {
        UsableSkillFilter predicate = new UsableSkillFilter();
        FilteredIterator filtered = new FilteredIterator();
        filtered.start(items.iterator(), predicate);
        return filtered;
    }

    final Enumerator sortedEntries() {
        Filter predicate = new Filter();
        FilteredIterator filtered = new FilteredIterator();
        filtered.start(items.iterator(), predicate);
        return filtered;
    }

    final void loadFromTable(int index) {
        int offset = 0;
        items = new ObjectList();
        items.mode = 1;

        // Index 255 leaves items empty. Any other index reads (id, level) byte pairs from that
        // table row until an id of 255 or the end of the row.
        if (index != 255) {
            int id, signedId, signedLevel, level;
            
            // table bytes are stored signed; 255 terminates the list
            while (loader.hasField(index, offset) && 
                   (id = (signedId = loader.readField(index, offset++)) < 0 ? signedId + 256 : signedId) != 255) {
                
                // Table bytes come back signed, so 256 is added to negatives. For example, a row
                // of 3, 10, -1 yields one skill with id 3 and level 10, and then -1 maps to 255
                // and ends the loop.
                signedLevel = loader.readField(index, offset++);
                level = signedLevel < 0 ? signedLevel + 256 : signedLevel;
            
                Skill skill;
                (skill = new Skill()).init(id, level, 0);
                items.add(skill);
            }
        }
    }

    /**
     * The level the table gives unit type typeId for skill id, 0 when it has none.
     */
    static int levelOf(int typeId, int id) {
        // Scans the row as (id, level) column pairs while the level column exists, and & 255 maps
        // signed bytes to 0..255. For example, a row of 7, 2, 9, -126 with id 9 returns 130.
        for (int col = 0; loader.hasField(typeId, col + 1); col += 2) {
            if ((loader.readField(typeId, col) & 255) == id) {
                return loader.readField(typeId, col + 1) & 255;
            }
        }
        return 0;
    }

    final void readEntries(ByteReader reader) {
         // Relies on items already existing from loadFromTable, since this method clears the list
         // rather than creating it.
         items.clear();

         int count = reader.readByte();
         // Each record is four bytes, in the order writeEntries produces: the id read unsigned,
         // then the two init values, then the extra flags.
         while (count-- > 0) {
            int itemId = reader.readUnsignedByte();
            byte runes = reader.readByte();
            byte tier = reader.readByte();
            byte flags = reader.readByte();

            Skill entry = new Skill();
            entry.init(itemId, runes, tier);
            entry.extra = flags;

            items.add(entry);
         }
    }

    final void writeEntries(final ByteWriter writer) {
         Enumerator iterator = items.iterator();

         // The size is written as a single byte, and so is each id; readEntries reads the id back
         // unsigned, so ids 0 to 255 round-trip.
         writer.writeByte((byte)items.size());  

         while (iterator.hasNext()) {
            Skill skill = (Skill)iterator.next();

            writer.writeByte((byte)skill.id);  
            writer.writeByte(skill.count);    
            writer.writeByte(skill.tier);   
            writer.writeByte((byte)skill.extra);    
         }
      }

}
