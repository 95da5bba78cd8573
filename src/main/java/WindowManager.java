public final class WindowManager
{
    static WindowManager instance;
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
                return lookup.stats.hp;
            }
            case 1: {
                return lookup.stats.base.maxHp;
            }
            case 2: {
                return lookup.stats.mp;
            }
            case 3: {
                return lookup.stats.base.maxMp;
            }
            case 4: {
                return lookup.stats.exp;
            }
            case 5: {
                return 100;
            }
            case 6: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.attack + GameCanvas.dialog.attackBonus * GameCanvas.dialog.multipliers[2];
                }
                return lookup.stats.base.attack;
            }
            case 7: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.defense + GameCanvas.dialog.defenseBonus * GameCanvas.dialog.multipliers[2];
                }
                return lookup.stats.base.defense;
            }
            case 8: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.magic + GameCanvas.dialog.magicBonus * GameCanvas.dialog.multipliers[2];
                }
                return lookup.stats.base.magic;
            }
            case 9: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.resistance + GameCanvas.dialog.resistanceBonus * GameCanvas.dialog.multipliers[2];
                }
                return lookup.stats.base.resistance;
            }
            case 10: {
                return lookup.stats.base.speed;
            }
            case 11: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.accuracy + GameCanvas.dialog.accuracyBonus * GameCanvas.dialog.multipliers[3];
                }
                return lookup.stats.base.accuracy;
            }
            case 12: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.evasion + GameCanvas.dialog.evasionBonus * GameCanvas.dialog.multipliers[3];
                }
                return lookup.stats.base.evasion;
            }
            case 13: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.critical + GameCanvas.dialog.criticalBonus * GameCanvas.dialog.multipliers[3];
                }
                return lookup.stats.base.critical;
            }
            case 14: {
                if (GameCanvas.dialog.boostActive) {
                    return lookup.stats.base.luck + GameCanvas.dialog.luckBonus * GameCanvas.dialog.multipliers[3];
                }
                return lookup.stats.base.luck;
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
        final byte[] ac = lookup(this.currentView).itemIds;
        int n = 0;
        final ObjectList list = new ObjectList();
        list.mode = 1;
        final byte b = ac[0];
        int n2 = 2;
        ItemTable.selectedIndex = 0;
        while (n2 < ItemTable.fontSmall.fieldCount && ItemTable.fontSmall.hasField(b, n2)) {
            final int unsigned = ItemTable.fontSmall.readUnsigned(b, n2++);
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
        return ObjectList.collect(AbilityBook.getState(lookup).sortedEntries());
    }

    static int getFrameCount() {
        return Clock.count();
    }

    final Ability getCurrent() {
        return lookup(this.currentView);
    }

    private static Ability lookup(final int n) {
        return (Ability)Inventory.instance.items.getAt(n);
    }

    static int getCount() {
        return Inventory.instance.items.size();
    }

    final Cell getNode(final int n) {
        return lookup(this.currentView).cellAt(n);
    }

    final StringBuf getTitle(final int n) {
        return lookup(n).getDescription();
    }

    final void setCurrent(final int n) {
        lookup(n);
        this.currentView = n;
    }

    static {
        WindowManager.instance = new WindowManager();
    }
}
