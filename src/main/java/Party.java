/**
 * The party and its line-up grid of four columns by two visible rows. members holds the units the
 * cursor walks, and reserve is the second list that moveMember trades with.
 */
public final class Party extends Bounds {

    static Party instance = new Party();

    int cursor;
    ObjectList members = new ObjectList();
    private ObjectList reserve;

    public Party() {
        members.mode = 1;
        reserve = new ObjectList();
        reserve.mode = 1;
        setBounds(10, 50, 120, 35);
    }

    /**
     * Walks backward so removeAt(i) never shifts an entry not yet visited. A registered actor is
     * unregistered before it is released.
     */
    final void releaseAll() {
        int i = members.size();
        while (i-- > 0) {
           Unit member = (Unit)members.getAt(i);

            Actor found = EntityRegistry.instance.find(member);
            if (found != null) {
                removeEntry(found);
            }

            members.removeAt(i);
            if (member != null)
                member.release();
        }
        reserve.clear();
        members.clear();
    }

    /**
     * Matches on the id of member.actor(), not member.id, and removes only the first match found from
     * the end.
     */
    final void removeById(int id) {
        int i = members.size();
        while (i-- > 0) {
            Unit member = (Unit)members.getAt(i);
            Actor actor;
            if ((actor = member.actor()) != null && actor.id == id) {
                removeEntry(actor);
                members.removeAt(i);
                return;
            }
        }
    }

    /**
     * Only unregisters the actor and clears placed. The entry stays in members, so callers that want
     * it gone remove it themselves.
     */
    final boolean removeEntry(Actor actor) {
        int position = -1;
        int i = members.size();
        while (i-- > 0) {
            if (members.getAt(i).equals(actor)) {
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
        int i = members.size();
        while (i-- > 0) {
            Unit member = (Unit)members.getAt(i);
            if (member.id == id) {
                return member;
            }
        }
        return null;
    }

    /**
     * Unlike the id lookups, this scans from the front and returns the first match.
     */
    final Actor findByType(int type) {
        int i = members.size();
        for (int idx = 0; idx < i; idx++) {
            Actor member = (Actor)members.getAt(idx);
            if (member.typeId == type)
                return member;
        }
        return null;
    }

    /**
     * Negative when a sorts before b, zero for equal ids.
     */
    static int compareById(Unit a, Unit b) {
        return a.id - b.id;
    }

    final void resetMembers() {
        int i = members.size();
        while (i-- > 0) {
            Unit member = (Unit)members.getAt(i);
            member.hidden = false;
            member.broken = false;
            UnitReviver.instance.restore(member);
            StatUpdater.instance.beginStep(member);
        }
    }

    /**
     * finish() runs before register and add, so both see the member already at pos.
     */
    static void initMember(Actor member, Point pos) {
        member.reset();
        member.placed = true;
        member.setState(0);
        member.setPosition(pos);
        member.finish();
        EntityRegistry.instance.register(member);
        ItemList.instance.add(member);
    }

    /** Puts the cursor back on the first slot. */
    final void clearSelection() {
        cursor = 0;
    }

    final int indexOf(Unit member) {
        return members.indexOfFrom(member, 0);
    }

    /**
     * Marks every member placed and back in state 0, then puts the cursor on the first slot.
     */
    final void resetCursor() {
        int i = members.size();
        while (i-- > 0) {
            Unit member = (Unit)members.getAt(i);
            member.placed = true;
            StatUpdater.instance.beginStep(member);
            member.setState(0);
        }
        cursor = 0;
    }

    /**
     * Format is an int count and that many members, then an int count and the extra members. readFrom
     * reads in the same order.
     */
    final void writeTo(ByteWriter writer) {
        int c = members.size();
        writer.writeInt(c);
        for (int i = 0; i < c; i++) {
            Actor member = (Actor)members.getAt(i);
            member.writeTo(writer);
        }

        ObjectList extras;
        c = (extras = reserve).size();
        writer.writeInt(c);
        for (int i = 0; i < c; i++) {
            Actor member = (Actor)extras.getAt(i);
            member.writeTo(writer);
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
            members.add(entry);
        }
        count = reader.readInt();
        for (int i = 0; i < count; i++) {
            Actor entry = Actor.read(reader);
            reserve.add(entry);
        }
    }

    /**
     * Reuses a registered actor whose actor() carries id instead of creating a second one. Either
     * way quantity is 1 and exactly one entry is appended.
     */
    final void addMember(int id) {
        int i = EntityRegistry.instance.count();
        while (i-- > 0) {

            Actor entity = (Actor)EntityRegistry.instance.getAt(i);
            Actor actor;
            if ((actor = entity.actor()) != null && actor.id == id) {
                actor.quantity = 1;
                members.add(actor);
                return;
            }
        }
        Actor filler = Actor.create(1, id, 0, 5);
        filler.quantity = 1;
        filler.flags = 0;
        members.add(filler);
    }

    /**
     * Moves cursor to the first slot from cursor on that is not active, hidden or broken. If there
     * is none, cursor stays where it was.
     */
    final void advanceCursor() {
        int i = cursor;
        while (i < members.size()) {
            Unit member = (Unit)members.getAt(i);
            if (!member.placed && !member.hidden && !member.broken) {
                cursor = i;
                return;
            }
            i++;
        }
    }

    /**
     * Counts members that are active or broken. Needs 5, or 6 in hard mode.
     */
    final boolean isLineUpFull() {
        int i = members.size();
        int count = 0;
        int limit = 5;   
        while (i > 0) {
            i--;
            Unit member = (Unit)members.getAt(i);
            if (!member.placed && !member.broken) continue;
            count++;
        }

        if (App.session.difficulty == 1) {
            limit++; 
        }
        return count >= limit;
    }

    /**
     * True when every member is active or broken. An empty list gives true.
     */
    final boolean noneActive() {
        int i = members.size();
        while (i > 0) {
            i--;
            Unit member = (Unit)members.getAt(i);
            if (!member.placed && !member.broken) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any member is active or broken. An empty list gives false.
     */
    final boolean anyActive() {
        int i = members.size();
        while (i > 0) {
            i--;
            Unit member = (Unit)members.getAt(i);
            if (member.placed) {
                return true;
            }
            if (member.broken) {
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
                if ((unit = (Unit)members.getAt(cursor)) != null
                    && !unit.broken && !unit.hidden && (unit.placed))
                {
                    removeEntry(unit);
                }
                break;
            case -5:
                // -5 returns before the clamp below, so cursor keeps its value.
                if (cursor >= 0 && cursor < members.size()) {
                    unit = (Unit)members.getAt(cursor);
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
        else if (cursor >= members.size())
          cursor = members.size() - 1;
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
        
        int size = members.size();
        // Always paints all 8 cells so empty slots are cleared too.
        for (int i = 0; i < 8; i++) {
            int x = left + 11 + 36 * (i % 4);
            int y = top + 11 + 36 * (i / 4);
            UiRenderer.setColor(0);
            UiRenderer.fillScreenRect(x, y, 30, 30);

            if (i < size) {
                Unit member = (Unit)members.getAt(i);
                member.draw(x + 1, y + 1);

                if (member.placed || member.broken || member.hidden) {
                    UiRenderer.setColor(0x001081);
                    UiRenderer.fillScreenRect(x + 1, y + 22, 28, 7);

                    // One marker per cell: broken wins over hidden, and hidden over active.
                    if (member.broken) {
                        IconSet.instance.drawIcon(12, x + 1, y + 23 - 4);
                    } else if (member.hidden) {
                        IconSet.instance.drawIcon(13, x + 3, y + 23 - 4);
                    } else if (member.placed) {
                        IconSet.instance.drawIcon(14, x + 3, y + 23 - 4);
                    }
                }
            }
        }
        IconSet.instance.drawIcon(15, left + 11, top + 81);
        IconSet.instance.drawIcon(16, left + 100, top + 81);
    }

    /**
     * Shows at most count members, with only the active marker. A count above the list size is cut
     * to the size.
     */
    final void renderLimited(int count) {
        int i = 0;
        int maxItems = count;
        if (count > members.size()) {
            maxItems = members.size();
        }
        while (i < 8) {
            int x = left + 11 + 36 * (i % 4);
            int y = top + 11 + 36 * (i / 4);
            UiRenderer.setColor(0);
            UiRenderer.fillScreenRect(x, y, 30, 30);

            if (i < maxItems) {
                Unit member = (Unit)members.getAt(i);
                member.draw(x + 1, y + 1);

                if (member.placed) {
                    UiRenderer.setColor(0x001081);
                    UiRenderer.fillScreenRect(x + 1, y + 22, 28, 7);
                    IconSet.instance.drawIcon(14, x + 3, y + 23 - 4);
                }
            }
            i++;
        }
    }

    /**
     * fromTarget moves from reserve into members, otherwise the reverse. Only a move out of members
     * unregisters. A missing id changes nothing.
     */
    final void moveMember(int id, boolean fromTarget) {
        ObjectList source, dest;
        Actor moved = null;

        if (fromTarget) {
            source = reserve;
            dest = members;
        } else {
            source = members;
            dest = reserve;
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
            Unit unit = (Unit)moved;
            unit.hidden = false;
            unit.broken = false;
        }

        // members is normalized whichever way the move went.
        ByteCodec.instance.sort(members, 2);
    }

    final boolean contains(Object obj) {
        return members.indexOfFrom(obj, 0) != -1 ||
               reserve.indexOfFrom(obj, 0) != -1;
    }
}
