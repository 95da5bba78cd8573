/**
 * Reads the party members (Party.instance.items by place): their stats by key, names, classes,
 * the classes they may change to and their skills.
 */
public final class PartyStats
{
    static PartyStats instance = new PartyStats();
    /**
     * Index of the party member that getTable, buildTable, getCurrent and getEquipment act on;
     * only setCurrent changes it, and it starts at 0.
     */
    private int currentView;

    /**
     * mark chooses the direction: true equips item into slot on the member's Unit, false unequips
     * it from that slot.
     */
    final void setEquipment(final int member, final int slot, final int item, final boolean mark) {
        final Unit unit = lookup(member);
        if (mark) {
            unit.equip(slot, item);
            return;
        }
        unit.unequip(slot, item);
    }

    static int getClassChangeCount() {
        return ClassTable.classChangeCount;
    }

    /**
     * Keys 0 to 4 read the live hp, max hp, mp, max mp and experience, and key 5 is always 100.
     * Keys 6 to 9 and 11 to 14 read a base stat and, while the dialog's useBonus is set, add that
     * stat's scale times a purchase count. For example, strength 10 with strengthScale 2 and
     * purchaseCounts[2] of 3 gives 10 + 2 * 3 = 16.
     */
    final int getStat(final int member, final int key) {
        final Actor unit = lookup(member);
        switch (key) {
            case 0: {
                return unit.stats.hp;
            }
            case 1: {
                return unit.stats.current.maxHp;
            }
            case 2: {
                return unit.stats.mp;
            }
            case 3: {
                return unit.stats.current.maxMp;
            }
            case 4: {
                return unit.stats.experience;
            }
            case 5: {
                return 100;
            }
            case 6: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.strength + GameCanvas.dialog.strengthScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return unit.stats.base.strength;
            }
            case 7: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.intellect + GameCanvas.dialog.intellectScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return unit.stats.base.intellect;
            }
            case 8: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.dexterity + GameCanvas.dialog.dexterityScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return unit.stats.base.dexterity;
            }
            case 9: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.willpower + GameCanvas.dialog.willpowerScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return unit.stats.base.willpower;
            }
            // Range is the one base stat with no bonus term.
            case 10: {
                return unit.stats.base.range;
            }
            case 11: {
                // The second group of stats, keys 11 to 14, multiplies by purchaseCounts[3] rather
                // than purchaseCounts[2].
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.vitality + GameCanvas.dialog.vitalityScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return unit.stats.base.vitality;
            }
            case 12: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.speed + GameCanvas.dialog.speedScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return unit.stats.base.speed;
            }
            case 13: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.guard + GameCanvas.dialog.guardScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return unit.stats.base.guard;
            }
            case 14: {
                if (GameCanvas.dialog.useBonus) {
                    return unit.stats.base.recovery + GameCanvas.dialog.recoveryScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return unit.stats.base.recovery;
            }
            // Any key outside 0 to 14 returns ByteCodec.instance.nextInt(1000) instead of a stat.
            default: {
                return ByteCodec.instance.nextInt(1000);
            }
        }
    }

    final StringBuf getLabel(final int member) {
        return lookup(member).getName();
    }

    final ObjectList getTable(final int kind) {
        return lookup(this.currentView).listFor(kind);
    }

    /**
     * Lists the current member's class-change targets first, then the classes they hold. Callers
     * can tell the two groups apart by ClassTable.classChangeCount, which this method sets, so
     * getClassChangeCount is only meaningful after a call here.
     */
    final ObjectList buildTable() {
        final byte[] classIds = lookup(this.currentView).classIds();
        int i = 0;
        final ObjectList list = new ObjectList();
        list.mode = 1;
        // Only the first class id chooses the row of change targets in classChanges.
        final byte classId = classIds[0];
        int column = 2;
        // Reset here so the count covers only the entries added by the loop below.
        ClassTable.classChangeCount = 0;
        // Targets are read from column 2 onward, and reading stops at the table's field count, at
        // a missing field, or at a -1 value.
        while (column < ClassTable.classChanges.fieldCount && ClassTable.classChanges.hasField(classId, column)) {
            final int newClass = ClassTable.classChanges.readUnsigned(classId, column++);
            if (newClass == -1) {
                break;
            }
            final ClassTable entry = new ClassTable();
            entry.index = newClass;
            entry.label = ClassTable.textAt(newClass);
            list.add(entry);
            ++ClassTable.classChangeCount;
        }
        int id;
        // classIds must end with -1; this loop has no other bound.
        while ((id = classIds[i]) != -1) {
            final ClassTable entry = new ClassTable();
            entry.index = id;
            entry.label = ClassTable.textAt(id);
            list.add(entry);
            ++i;
        }
        return list;
    }

    /**
     * Collects the entries that sortedEntries yields for the member's StatUpdater state into a new
     * list.
     */
    final ObjectList loadTable(final int member) {
        return ObjectList.collect(StatUpdater.getState(lookup(member)).sortedEntries());
    }

    static int getBagStackCount() {
        return Bag.count();
    }

    final Unit getCurrent() {
        return lookup(this.currentView);
    }

    /**
     * member indexes Party.instance.members in place order, and the cast requires each member
     * there to be a Unit.
     */
    private static Unit lookup(final int member) {
        return (Unit)Party.instance.members.getAt(member);
    }

    static int getCount() {
        return Party.instance.members.size();
    }

    final Item getEquipment(final int index) {
        return lookup(this.currentView).getEquipment()[index];
    }

    final StringBuf getTitle(final int member) {
        return lookup(member).getClassName();
    }

    /**
     * The looked-up unit is discarded. The call runs getAt and the Unit cast on member before
     * currentView is overwritten.
     */
    final void setCurrent(final int member) {
        lookup(member);
        this.currentView = member;
    }
}
