/**
 * Timed effects on actors, kept in three slots per actor:
 * slot 0 takes ids 0 to 4, slot 2 takes ids 5 to 12, slot 1 takes all other ids.
 */
public final class EffectManager {

    /**
     * Shared instance. The class has no fields of its own, and all effect data lives in
     * actor.state.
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
            if (actor.state.effectIds[i] != -1) {
                if (actor.state.effectTurns[i] <= 0) {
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
            int type = actor.state.effectIds[i];
            int v1 = actor.state.effectParam1[i];
            int v2 = actor.state.effectParam2[i];
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    actor.state.statusType = type;
                    break;
                case 6:
                    actor.state.stats.attack = NumUtil.clampPositive(actor.state.stats.attack + v1, 0);
                    break;
                case 8:
                    actor.state.stats.firstFlags = (short) ByteCodec.combine(actor.state.stats.firstFlags, v1);
                    actor.state.stats.secondFlags = (short) ByteCodec.combine(actor.state.stats.secondFlags, v2);
                    break;
                case 11:
                    actor.state.stats.firstFlags = (short) ByteCodec.combine(actor.state.stats.firstFlags, v1);
                    actor.state.stats.secondFlags = (short) ByteCodec.combine(actor.state.stats.secondFlags, v2);
                    break;
                case 15:
                    actor.state.stats.speed = (short) NumUtil.clampPositive(actor.state.stats.speed + v1, 0);
                    break;
                case 16:
                    actor.state.stats.defense = NumUtil.clampPositive(actor.state.stats.defense + v1, 0);
                    actor.state.stats.attack = NumUtil.clampPositive(actor.state.stats.attack + v2, 0);
                    break;
                case 17:
                    actor.state.stats.attack = NumUtil.clampPositive(actor.state.stats.attack + v1, 0);
                    actor.state.stats.defense = NumUtil.clampPositive(actor.state.stats.defense + v2, 0);
                    break;
                case 18:
                    actor.state.stats.critical += v1;
                    break;
                case 19:
                    actor.state.stats.attack += v1;
                    break;
                case 21:
                    actor.state.stats.attack += v1;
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
            int type = actor.state.effectIds[i];
            int v1 = actor.state.effectParam1[i];
            switch (type) {
                case 9:
                    actor.applyChange(2, v1);
                    actor.state.hp = ByteCodec.adjust(1, actor.state.stats.maxHp, actor.state.hp, v1);
                    break;
                case 5:
                    // Type 5 only ever lowers limit: limit 10 with v1 6 becomes 6, while limit 4
                    // stays 4.
                    if (actor.state.limit > v1) {
                        actor.state.limit = v1;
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
            // Ids 7 and 10 are refused when Ability.registry gives a positive level for the
            // actor's typeId at index 2.
            if (id == 10 || id == 7) {
                if (Ability.registry.getLevel(actor.typeId, 2) > 0) {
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
        actor.state.effectIds[slot] = id;
        actor.state.effectParam1[slot] = v1;
        actor.state.effectParam2[slot] = v2;
        actor.state.effectTurns[slot] = turns;

        // Apply immediate stat deltas for specific effect types
        switch (id) {
            case 20:
                actor.state.bonus.guard = (short) v1;
                break;
            // Ids 13 and 14 add v1 here, and removeEffectAt subtracts the stored v1, so the pair
            // cancels as long as the stored value is unchanged.
            case 13:
                actor.state.bonus.accuracy += v1;
                break;
            case 14:
                actor.state.bonus.evasion += v1;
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
        actor.state.stage = 3;
        actor.state.level = 11;
        actor.state.points = 700;
        actor.state.maxPoints = 700;
    }

    /**
     * Removes the effect in the given slot and undoes its immediate stat changes.
     * Returns false if the slot is -1 or empty.
     */
    private boolean removeEffectAt(Actor actor, int slot) {
        // -1 is what findSlot returns for an absent id. Any other slot must be 0 to 2.
        if (slot == -1 || actor.state.effectIds[slot] == -1) {
            return false;
        }

        int id = actor.state.effectIds[slot];
        int v1 = actor.state.effectParam1[slot];

        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The cast requires the actor to be an Ability, or this throws ClassCastException.
                actor.state.statusType = ((Ability) actor).getBaseStatusType();
                break;
            case 20:
                actor.state.bonus.guard -= v1;
                break;
            case 13:
                actor.state.bonus.accuracy -= v1;
                break;
            case 14:
                actor.state.bonus.evasion -= v1;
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

        // Only the id is cleared. Params and turns stay until the next addEffect overwrites them.
        actor.state.effectIds[slot] = -1;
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
            if (actor.state.effectIds[i] != -1) {
                new StringBuffer("버프 턴 이상. ").append(actor.state.effectTurns[i]).append(" buff ")
                        .append(actor.state.effectIds[i]).toString();
                actor.state.effectTurns[i]--;
            }
        }
    }

    /**
     * Returns count of active effect slots.
     */
    static int countActiveSlots(Actor actor) {
        // The result is 1 to 3, and an actor with no effects still gives 1.
        int count = 1; // slot 0 always counted
        if (actor.state.effectIds[1] != -1) count++;
        if (actor.state.effectIds[2] != -1) count++;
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
            if (actor.state.effectIds[i] == id) {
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
