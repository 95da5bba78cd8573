/**
 * Grid of four columns by two visible rows. items holds the slots the cursor walks, and extraItems
 * is the second list that moveItem trades with.
 */
public final class Party extends Bounds {

    static Party instance = new Party();

    int cursor;
    ObjectList items = new ObjectList();
    private ObjectList extraItems;

    public Party() {
        items.mode = 1;
        extraItems = new ObjectList();
        extraItems.mode = 1;
        setBounds(10, 50, 120, 35);
    }

    /**
     * Walks backward so removeAt(i) never shifts an entry not yet visited. A registered actor is
     * unregistered before its item is released.
     */
    final void releaseAll() {
        int i = items.size();
        while (i-- > 0) {
           Unit item = (Unit)items.getAt(i);

            Actor found = EntityRegistry.instance.find(item);
            if (found != null) {
                removeEntry(found);
            }

            items.removeAt(i);
            if (item != null)
                item.release();
        }
        extraItems.clear();
        items.clear();
    }

    /**
     * Matches on the id of item.actor(), not item.id, and removes only the first match found from
     * the end.
     */
    final void removeById(int id) {
        int i = items.size();
        while (i-- > 0) {
            Unit item = (Unit)items.getAt(i);
            Actor actor;
            if ((actor = item.actor()) != null && actor.id == id) {
                removeEntry(actor);
                items.removeAt(i);
                return;
            }
        }
    }

    /**
     * Only unregisters the actor and clears placed. The entry stays in items, so callers that want
     * it gone remove it themselves.
     */
    final boolean removeEntry(Actor actor) {
        int position = -1;
        int i = items.size();
        while (i-- > 0) {
            if (items.getAt(i).equals(actor)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            EntityRegistry.instance.unregister(actor);
            actor.placed = false;
            return true;
        }
        return false;
    }

    /**
     * Scans from the end, so with duplicate ids the last one wins. Returns null when none match.
     */
    final Actor findById(int id) {
        int i = items.size();
        while (i-- > 0) {
            Unit item = (Unit)items.getAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike the id lookups, this scans from the front and returns the first match.
     */
    final Actor findItemByType(int type) {
        int i = items.size();
        for (int idx = 0; idx < i; idx++) {
            Actor item = (Actor)items.getAt(idx);
            if (item.typeId == type)
                return item;
        }
        return null;
    }

    /**
     * Negative when a sorts before b, zero for equal ids.
     */
    static int compareById(Unit a, Unit b) {
        return a.id - b.id;
    }

    final void resetItems() {
        int i = items.size();
        while (i-- > 0) {
            Unit item = (Unit)items.getAt(i);
            item.hidden = false;
            item.broken = false;
            UnitReviver.instance.restore(item);
            StatUpdater.instance.beginStep(item);
        }
    }

    /**
     * finish() runs before register and add, so both see the item already at pos.
     */
    static void initItem(Actor item, Point pos) {
        item.reset();
        item.placed = true;
        item.setState(0);
        item.setPosition(pos);
        item.finish();
        EntityRegistry.instance.register(item);
        ItemList.instance.add(item);
    }

    /** Puts the cursor back on the first slot. */
    final void clearSelection() {
        cursor = 0;
    }

    final int indexOf(Unit item) {
        return items.indexOfFrom(item, 0);
    }

    /**
     * Marks every item placed and back in state 0, then puts the cursor on the first slot.
     */
    final void resetCursor() {
        int i = items.size();
        while (i-- > 0) {
            Unit item = (Unit)items.getAt(i);
            item.placed = true;
            StatUpdater.instance.beginStep(item);
            item.setState(0);
        }
        cursor = 0;
    }

    /**
     * Format is an int count and that many items, then an int count and the extra items. readFrom
     * reads in the same order.
     */
    final void writeTo(ByteWriter writer) {
        int c = items.size();
        writer.writeInt(c);
        for (int i = 0; i < c; i++) {
            Actor item = (Actor)items.getAt(i);
            item.writeTo(writer);
        }

        ObjectList extras;
        c = (extras = extraItems).size();
        writer.writeInt(c);
        for (int i = 0; i < c; i++) {
            Actor item = (Actor)extras.getAt(i);
            item.writeTo(writer);
        }
    }

    /**
     * Appends to both lists without clearing them, so call it on empty lists or entries
     * accumulate.
     */
    final void readFrom(ByteReader reader) {
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            Actor entry = Actor.read(reader);
            items.add(entry);
        }
        count = reader.readInt();
        for (int i = 0; i < count; i++) {
            Actor entry = Actor.read(reader);
            extraItems.add(entry);
        }
    }

    /**
     * Reuses a registered actor whose actor() carries id instead of creating a second one. Either
     * way quantity is 1 and exactly one entry is appended.
     */
    final void insertFiller(int id) {
        int i = EntityRegistry.instance.count();
        while (i-- > 0) {

            Actor entity = (Actor)EntityRegistry.instance.getAt(i);
            Actor actor;
            if ((actor = entity.actor()) != null && actor.id == id) {
                Unit unit = (Unit)actor;
                actor.quantity = 1;
                items.add(actor);
                return;
            }
        }
        Actor filler = Actor.create(1, id, 0, 5);
        filler.quantity = 1;
        filler.flags = 0;
        items.add(filler);
    }

    /**
     * Moves cursor to the first slot from cursor on that is not active, hidden or broken. If there
     * is none, cursor stays where it was.
     */
    final void advanceCursor() {
        int i = cursor;
        while (i < items.size()) {
            Unit item = (Unit)items.getAt(i);
            if (!item.placed && !item.hidden && !item.broken) {
                cursor = i;
                return;
            }
            i++;
        }
    }

    /**
     * Counts items that are active or broken. Needs 5, or 6 in hard mode.
     */
    final boolean hasEnoughItems() {
        int i = items.size();
        int count = 0;
        int limit = 5;   
        while (i > 0) {
            i--;
            Unit item = (Unit)items.getAt(i);
            if (!item.placed && !item.broken) continue;
            count++;
        }

        if (App.session.difficulty == 1) {
            limit++; 
        }
        return count >= limit;
    }

    /**
     * True when every item is active or broken. An empty list gives true.
     */
    final boolean noneActive() {
        int i = items.size();
        while (i > 0) {
            i--;
            Unit item = (Unit)items.getAt(i);
            if (!item.placed && !item.broken) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any item is active or broken. An empty list gives false.
     */
    final boolean anyActive() {
        int i = items.size();
        while (i > 0) {
            i--;
            Unit item = (Unit)items.getAt(i);
            if (item.placed) {
                return true;
            }
            if (item.broken) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only -5 on a slot that is neither broken nor hidden returns true; every other key returns
     * false.
     */
    final boolean handleInput(int keyEvent) {
        switch(keyEvent) {
            // -3 and -4 move one cell. -1 and -2 move a whole row, because the grid is four wide.
            case -3:
                cursor--;
                break;
            case -2:
                cursor += 4;
                break;
            case -1:
                cursor -= 4;
                break;
            case -4:
                cursor++;
                break;
            case -7:
                Unit unit;
                if ((unit = (Unit)items.getAt(cursor)) != null
                    && !unit.broken && !unit.hidden && (unit.placed))
                {
                    removeEntry(unit);
                }
                break;
            case -5:
                // -5 returns before the clamp below, so cursor keeps its value.
                if (cursor >= 0 && cursor < items.size()) {
                    unit = (Unit)items.getAt(cursor);
                    if (!unit.broken && !unit.hidden) {
                        return true;
                    }
                    return false;
                }
                break;
        }
        // Clamps into 0..size-1. With an empty list, a cursor of 0 or more ends at -1.
        if (cursor < 0)
          cursor = 0;
        else if (cursor >= items.size())
          cursor = items.size() - 1;
        return false;
    }

    /**
     * Cells are 30 px on a 36 px pitch from left+11, top+11. Slot 5 is column 1, row 1, at
     * left+47, top+47. The 34 px highlight starts 2 px before its cell.
     */
    final void render(int highlightIndex) {
        WindowPainter.drawHighlight(
            left + 11 + 36 * (cursor % 4) - 2,
            top + 11 + 36 * (cursor / 4) - 2,
            34, 34, highlightIndex);
        
        int size = items.size();
        // Always paints all 8 cells so empty slots are cleared too.
        for (int i = 0; i < 8; i++) {
            int x = left + 11 + 36 * (i % 4);
            int y = top + 11 + 36 * (i / 4);
            UiRenderer.setColor(0);
            UiRenderer.fillScreenRect(x, y, 30, 30);

            if (i < size) {
                Unit item = (Unit)items.getAt(i);
                item.draw(x + 1, y + 1);

                if (item.placed || item.broken || item.hidden) {
                    UiRenderer.setColor(0x001081);
                    UiRenderer.fillScreenRect(x + 1, y + 22, 28, 7);

                    // One marker per cell: broken wins over hidden, and hidden over active.
                    if (item.broken) {
                        IconSet.instance.drawIcon(12, x + 1, y + 23 - 4);
                    } else if (item.hidden) {
                        IconSet.instance.drawIcon(13, x + 3, y + 23 - 4);
                    } else if (item.placed) {
                        IconSet.instance.drawIcon(14, x + 3, y + 23 - 4);
                    }
                }
            }
        }
        IconSet.instance.drawIcon(15, left + 11, top + 81);
        IconSet.instance.drawIcon(16, left + 100, top + 81);
    }

    /**
     * Shows at most count items, with only the active marker. A count above the list size is cut
     * to the size.
     */
    final void renderLimited(int count) {
        int i = 0;
        int maxItems = count;
        if (count > items.size()) {
            maxItems = items.size();
        }
        while (i < 8) {
            int x = left + 11 + 36 * (i % 4);
            int y = top + 11 + 36 * (i / 4);
            UiRenderer.setColor(0);
            UiRenderer.fillScreenRect(x, y, 30, 30);

            if (i < maxItems) {
                Unit item = (Unit)items.getAt(i);
                item.draw(x + 1, y + 1);

                if (item.placed) {
                    UiRenderer.setColor(0x001081);
                    UiRenderer.fillScreenRect(x + 1, y + 22, 28, 7);
                    IconSet.instance.drawIcon(14, x + 3, y + 23 - 4);
                }
            }
            i++;
        }
    }

    /**
     * fromTarget moves from extraItems into items, otherwise the reverse. Only a move out of items
     * unregisters. A missing id changes nothing.
     */
    final void moveItem(int id, boolean fromTarget) {
        ObjectList source, dest;
        Actor moved = null;

        if (fromTarget) {
            source = extraItems;
            dest = items;
        } else {
            source = items;
            dest = extraItems;
        }

        int i = source.size();
        while (i-- > 0) {
            Actor candidate = (Actor)source.getAt(i);
            if (candidate.id == id) {
                moved = candidate;
                break;
            }
        }

        if (moved == null) {
            return;
        }

        source.remove(moved);
        dest.add(moved);

        if (!fromTarget) {
            EntityRegistry.instance.unregister(moved);
        }

        StatUpdater.instance.beginStep(moved);
        if (moved instanceof Unit) {
            Unit ab = (Unit)moved;
            ab.hidden = false;
            ab.broken = false;
        }

        // items is normalized whichever way the move went.
        ByteCodec.instance.sort(items, 2);
    }

    final boolean contains(Object obj) {
        return items.indexOfFrom(obj, 0) != -1 ||
               extraItems.indexOfFrom(obj, 0) != -1;
    }
}
