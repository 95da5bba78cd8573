/**
 * Timed effects on actors, kept in three slots per actor:
 * slot 0 takes ids 0 to 4, slot 2 takes ids 5 to 12, slot 1 takes all other ids.
 */
public final class EffectManager {

    /**
     * Shared instance. The class has no fields of its own, and all effect data lives in
     * actor.stats.
     */
    static EffectManager instance = new EffectManager();

    /**
     * Removes every effect whose turn counter has run out and
     * recalculates the actor's stats if any effect was removed.
     */
    final void tickEffects(Actor actor) {
        // Slots are checked from 2 down to 0. A counter at or below zero counts as expired, so an
        // effect added with 0 turns is removed on the next tick. Stats are recalculated and a
        // repaint requested once, and only if something was removed.
        boolean changed = false;
        for (int i = 3; i-- > 0;) {
            if (actor.stats.slots[i] != -1) {
                if (actor.stats.counters[i] <= 0) {
                    // Effect expired — remove it
                    removeEffectAt(actor, i);
                    changed = true;
                }
            }
        }

        if (changed) {
            // Recalculate derived stats
            StatUpdater.instance.recalculate(actor);
            GameStateBattle.requestRepaint();
        }
    }

    /**
     * Applies the stat modifiers of the active effects to the actor's stats.
     */
    static void applyStatusEffects(Actor actor) {
        // Adds onto the values already in stats, so two calls without a reset apply every modifier
        // twice. Empty slots (-1) fall through to default. Types 16 and 17 use v1 and v2 in
        // opposite roles: 16 adds v1 to defense and v2 to attack, and 17 does the reverse.
        for (int i = 3; i-- > 0;) {
            int type = actor.stats.slots[i];
            int v1 = actor.stats.flags[i];
            int v2 = actor.stats.records[i];
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    actor.stats.state = type;
                    break;
                case 6:
                    actor.stats.current.attackMax = NumUtil.clampPositive(actor.stats.current.attackMax + v1, 0);
                    break;
                case 8:
                    actor.stats.current.tierBonus = (short) ByteCodec.combine(actor.stats.current.tierBonus, v1);
                    actor.stats.current.tierRank = (short) ByteCodec.combine(actor.stats.current.tierRank, v2);
                    break;
                case 11:
                    actor.stats.current.tierBonus = (short) ByteCodec.combine(actor.stats.current.tierBonus, v1);
                    actor.stats.current.tierRank = (short) ByteCodec.combine(actor.stats.current.tierRank, v2);
                    break;
                case 15:
                    actor.stats.current.speed = (short) NumUtil.clampPositive(actor.stats.current.speed + v1, 0);
                    break;
                case 16:
                    actor.stats.current.guard = NumUtil.clampPositive(actor.stats.current.guard + v1, 0);
                    actor.stats.current.attackMax = NumUtil.clampPositive(actor.stats.current.attackMax + v2, 0);
                    break;
                case 17:
                    actor.stats.current.attackMax = NumUtil.clampPositive(actor.stats.current.attackMax + v1, 0);
                    actor.stats.current.guard = NumUtil.clampPositive(actor.stats.current.guard + v2, 0);
                    break;
                case 18:
                    actor.stats.current.focus += v1;
                    break;
                case 19:
                    actor.stats.current.attackMax += v1;
                    break;
                case 21:
                    actor.stats.current.attackMax += v1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the effects of types 5 and 9 to the actor.
     */
    final void applyStatDeltas(Actor actor) {
        for (int i = 3; i-- > 0;) {
            int type = actor.stats.slots[i];
            int v1 = actor.stats.flags[i];
            switch (type) {
                case 9:
                    actor.applyChange(2, v1);
                    actor.stats.hp = ByteCodec.stepToward(1, actor.stats.current.maxHp, actor.stats.hp, v1);
                    break;
                case 5:
                    // Type 5 only ever lowers limit: limit 10 with v1 6 becomes 6, while limit 4
                    // stays 4.
                    if (actor.stats.current.range > v1) {
                        actor.stats.current.range = v1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts an effect into its slot, replacing the effect held there.
     * Returns false if the actor already has the effect or cannot receive it.
     */
    final boolean addEffect(Actor actor, int id, int turns, int v1, int v2) {
        // Duplicate ids are refused first. Every later refusal also happens before any state
        // changes, so a false return leaves the actor untouched.
        if (hasEffect(actor, id)) {
            return false; // already has this effect
        }

        // Id 22 lands in slot 1 yet clears slot 2, and while it is held, ids 5 to 12 are refused.
        if (id == 22) {
            removeEffectAt(actor, 2);
        } else if (4 < id && id <= 12) {
            if (hasEffect(actor, 22)) {
                return false;
            }
            // Ids 7 and 10 are refused when the skill table gives a positive level for the
            // actor's typeId at index 2.
            if (id == 10 || id == 7) {
                if (SkillBook.levelOf(actor.typeId, 2) > 0) {
                    return false;
                }
            }
            if (actor.typeId == 16)
                return false;
        }

        // Id 3 goes to slot 0, id 9 to slot 2, and ids 13 and 22 to slot 1.
        int slot = id <= 4 ? 0 : id <= 12 ? 2 : 1;

        // Slot 2 takes only id 12 on incapacitated actors, and never id 12 otherwise
        if (slot == 2) {
            if (actor.isIncapacitated()) {
                if (id != 12) {
                    return false;
                }
            } else if (id == 12) {
                return false;
            }
        }

        // Remove existing effect in target slot
        removeEffectAt(actor, slot);

        // Store effect
        actor.stats.slots[slot] = id;
        actor.stats.flags[slot] = v1;
        actor.stats.records[slot] = v2;
        actor.stats.counters[slot] = turns;

        // Apply immediate stat deltas for specific effect types
        switch (id) {
            case 20:
                actor.stats.base.progress = (short) v1;
                break;
            // Ids 13 and 14 add v1 here, and removeEffectAt subtracts the stored v1, so the pair
            // cancels as long as the stored value is unchanged.
            case 13:
                actor.stats.base.maxHpBonus += v1;
                break;
            case 14:
                actor.stats.base.maxMpBonus += v1;
                break;
            case 10:
                actor.disabled = true;
                break;
            case 11:
                actor.disabled = true;
                break;
        }

        // Recalculate derived stats
        StatUpdater.instance.recalculate(actor);

        // Set only when the effect was stored.
        GameState.current.changed = true;

        return true;
    }

    /**
     * Sets the actor's stage, level and points to fixed starting values; the other arguments are not used.
     */
    static void resetStats(Actor actor, int a, int b, int c, int d) {
        actor.stats.tier = 3;
        actor.stats.base.level = 11;
        actor.stats.hp = 700;
        actor.stats.base.maxHp = 700;
    }

    /**
     * Removes the effect in the given slot and undoes its immediate stat changes.
     * Returns false if the slot is -1 or empty.
     */
    private boolean removeEffectAt(Actor actor, int slot) {
        // -1 is what findSlot returns for an absent id. Any other slot must be 0 to 2.
        if (slot == -1 || actor.stats.slots[slot] == -1) {
            return false;
        }

        int id = actor.stats.slots[slot];
        int v1 = actor.stats.flags[slot];

        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The cast requires the actor to be a Unit, or this throws ClassCastException.
                actor.stats.state = ((Unit) actor).getBaseStatusType();
                break;
            case 20:
                actor.stats.base.progress -= v1;
                break;
            case 13:
                actor.stats.base.maxHpBonus -= v1;
                break;
            case 14:
                actor.stats.base.maxMpBonus -= v1;
                break;
            case 10:
                actor.disabled = false;
                break;
            case 11:
                actor.disabled = false;
                break;
            default:
                break;
        }

        // Only the id is cleared. StageConditions and turns stay until the next addEffect overwrites them.
        actor.stats.slots[slot] = -1;
        return true;
    }

    /**
     * Removes the effect with the given id, if the actor has it.
     */
    final boolean removeEffectOfType(Actor actor, int id) {
        int slot = findSlot(actor, id);
        return removeEffectAt(actor, slot);
    }

    /**
     * Removes the effect in slot 2.
     */
    final boolean removeSecondary(Actor actor) {
        return removeEffectAt(actor, 2);
    }

    /**
     * Returns true if the actor has an effect with the given id.
     */
    final boolean hasEffect(Actor actor, int id) {
        int slot = findSlot(actor, id);
        return slot != -1;
    }

    /**
     * Decrements the turn counter of every active effect.
     */
    static void decrementBuffs(Actor actor) {
        // Counters are not clamped, so they can drop below zero before tickEffects removes the
        // effect.
        for (int i = 3; i-- > 0;) {
            if (actor.stats.slots[i] != -1) {
                new StringBuffer("버프 턴 이상. ").append(actor.stats.counters[i]).append(" buff ")
                        .append(actor.stats.slots[i]).toString();
                actor.stats.counters[i]--;
            }
        }
    }

    /**
     * Returns count of active effect slots.
     */
    static int countActiveSlots(Actor actor) {
        // The result is 1 to 3, and an actor with no effects still gives 1.
        int count = 1; // slot 0 always counted
        if (actor.stats.slots[1] != -1) count++;
        if (actor.stats.slots[2] != -1) count++;
        return count;
    }

    /**
     * Finds which slot contains a specific effect ID.
     * Returns -1 if not found.
     */
    static int findSlot(Actor actor, int id) {
        // Returns the highest slot holding id. findSlot(actor, -1) finds an empty slot, so
        // hasEffect(actor, -1) is true whenever a slot is free.
        for (int i = 3; i-- > 0;) {
            if (actor.stats.slots[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears all effects on an actor.
     */
    final void clearAllEffects(Actor actor) {
        // Undoes each effect's immediate changes but, unlike tickEffects, does not recalculate
        // stats or request a repaint.
        for (int i = 3; i-- > 0;) {
            removeEffectAt(actor, i);
        }
    }

}
