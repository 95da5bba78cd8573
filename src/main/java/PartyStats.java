public final class PartyStats
{
    static PartyStats instance;
    private int currentView;

    final void setCell(final int n, final int n2, final int n3, final boolean b) {
        final Ability lookup = lookup(n);
        if (b) {
            lookup.markCell(n2, n3);
            return;
        }
        lookup.unmarkCell(n2, n3);
    }

    static int getPosition() {
        return ItemTable.selectedIndex;
    }

    final int getCellValue(final int n, final int n2) {
        final Actor lookup = lookup(n);
        switch (n2) {
            case 0: {
                return lookup.stats.shownDefense;
            }
            case 1: {
                return lookup.stats.current.defense;
            }
            case 2: {
                return lookup.stats.shownRate;
            }
            case 3: {
                return lookup.stats.current.rate;
            }
            case 4: {
                return lookup.stats.experience;
            }
            case 5: {
                return 100;
            }
            case 6: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.strength + GameCanvas.dialog.strengthScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return lookup.stats.base.strength;
            }
            case 7: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.intellect + GameCanvas.dialog.intellectScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return lookup.stats.base.intellect;
            }
            case 8: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.dexterity + GameCanvas.dialog.dexterityScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return lookup.stats.base.dexterity;
            }
            case 9: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.willpower + GameCanvas.dialog.willpowerScale * GameCanvas.dialog.purchaseCounts[2];
                }
                return lookup.stats.base.willpower;
            }
            case 10: {
                return lookup.stats.base.range;
            }
            case 11: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.vitality + GameCanvas.dialog.vitalityScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return lookup.stats.base.vitality;
            }
            case 12: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.speed + GameCanvas.dialog.speedScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return lookup.stats.base.speed;
            }
            case 13: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.guard + GameCanvas.dialog.guardScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return lookup.stats.base.guard;
            }
            case 14: {
                if (GameCanvas.dialog.useBonus) {
                    return lookup.stats.base.recovery + GameCanvas.dialog.recoveryScale * GameCanvas.dialog.purchaseCounts[3];
                }
                return lookup.stats.base.recovery;
            }
            default: {
                return ByteCodec.instance.nextInt(1000);
            }
        }
    }

    final StringBuf getLabel(final int n) {
        return lookup(n).getName();
    }

    final ObjectList getTable(final int n) {
        return lookup(this.currentView).listFor(n);
    }

    final ObjectList buildTable() {
        final byte[] ac = lookup(this.currentView).classIds();
        int n = 0;
        final ObjectList list = new ObjectList();
        list.mode = 1;
        final byte b = ac[0];
        int n2 = 2;
        ItemTable.selectedIndex = 0;
        while (n2 < ItemTable.classChanges.fieldCount && ItemTable.classChanges.hasField(b, n2)) {
            final int unsigned = ItemTable.classChanges.readUnsigned(b, n2++);
            if (unsigned == -1) {
                break;
            }
            final ItemTable itemTable = new ItemTable();
            itemTable.index = unsigned;
            itemTable.label = ItemTable.textAt(unsigned);
            list.add(itemTable);
            ++ItemTable.selectedIndex;
        }
        int n3;
        while ((n3 = ac[n]) != -1) {
            final ItemTable itemTable2 = new ItemTable();
            itemTable2.index = n3;
            itemTable2.label = ItemTable.textAt(n3);
            list.add(itemTable2);
            ++n;
        }
        return list;
    }

    final ObjectList loadTable(final int n) {
        final Ability lookup = lookup(n);
        return ObjectList.collect(StatUpdater.getState(lookup).sortedEntries());
    }

    static int getFrameCount() {
        return Clock.count();
    }

    final Ability getCurrent() {
        return lookup(this.currentView);
    }

    private static Ability lookup(final int n) {
        return (Ability)Party.instance.items.getAt(n);
    }

    static int getCount() {
        return Party.instance.items.size();
    }

    final Cell getNode(final int n) {
        return lookup(this.currentView).getCells()[n];
    }

    final StringBuf getTitle(final int n) {
        return lookup(n).getClassName();
    }

    final void setCurrent(final int n) {
        lookup(n);
        this.currentView = n;
    }

    static {
        PartyStats.instance = new PartyStats();
    }
}
