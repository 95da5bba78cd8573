/**
 * Accepts an item only when its category equals the configured type and is below 3, and its code
 * either passes outright or maps to a status id the owner currently holds. Codes 11, 13, 14, 15
 * and 20 pass without looking at the owner. Codes 0, 1, 2, 3, 6, 7, 10 and 12 map to ids 9 to 16
 * in that order, and the owner's status list is scanned for that id on every call. Any other code
 * is rejected. Both owner and type must be set before use.
 */
public final class AttributeMatcher extends Filter {
    Actor owner;
    int type;

    final boolean accept(final Object o) {
        // The argument is cast to Item unconditionally, so anything else passed in throws
        // ClassCastException.
        if (this.type == ((Item)o).getCategory()) {
            final Item item = (Item)o;
            int traitId = -1;
            boolean found;
            check: {
                // Categories of 3 or more are rejected even when they equal type.
                if (item.getCategory() < 3) {
                    switch (item.getCode()) {
                        case 0:
                            traitId = 9;
                            break;
                        case 1:
                            traitId = 10;
                            break;
                        case 2:
                            traitId = 11;
                            break;
                        case 3:
                            traitId = 12;
                            break;
                        case 6:
                            traitId = 13;
                            break;
                        case 7:
                            traitId = 14;
                            break;
                        case 10:
                            traitId = 15;
                            break;
                        case 11:
                        // These codes leave the labelled block at once with found set, skipping
                        // the owner lookup entirely.
                        case 13:
                        case 15:
                        case 20:
                            found = true;
                            break check;
                        case 12:
                            traitId = 16;
                            break;
                        case 14:
                            found = true;
                            break check;
                        default:
                            break;
                    }
                    // For example, code 6 sets traitId to 13, so the item is accepted only if some
                    // Skill in the owner's state has id 13.
                    if (traitId != -1) {
                        // The owner must already carry the status entry that matches this item.
                        final Enumerator iterator = StatUpdater.getState(this.owner).iterate();
                        boolean present = false;
                        while (iterator.hasNext()) {
                            if (((Skill)iterator.next()).id == traitId) {
                                present = true;
                                break;
                            }
                        }
                        found = present;
                    }
                    else {
                        // Unlisted codes such as 4 or 5 leave traitId at -1 and are rejected.
                        found = false;
                    }
                }
                else {
                    found = false;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }
}
