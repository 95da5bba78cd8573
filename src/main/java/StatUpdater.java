/**
 * Rebuilds an actor's current stats from two packed tables, equipment, passive skills and status
 * effects, and saves or restores the actor's stat block as bytes. One shared instance holds both
 * tables: loadTables must run before recalculate, which reads them directly, and releaseTables
 * drops them again. beginStep and updateStep both call recalculate and then settle hp and mp
 * against the new maxima through stepToward. writeState and readState move the same fields in the
 * same order and widths, so a change to one needs the same change at the same spot in the other.
 * The two modifier methods apply an item's entries to the actor's points and skill book.
 */
public final class StatUpdater {

    /**
     * Created when the class is initialized; its tables stay null until loadTables is called on
     * it.
     */
    static StatUpdater instance = new StatUpdater();
    /**
     * Rows are indexed by typeId. recalculate calls hasField on it with no null check, so calling
     * recalculate before loadTables or after releaseTables throws a NullPointerException.
     */
    private PackedTable ruleTable = null;
    /**
     * Holds twelve rows per tier of term lists; only sumBonus reads it.
     */
    private PackedTable statTable;

    /**
     * Each call builds two new tables and loads them by numeric id, replacing any tables loaded
     * earlier.
     */
    final void loadTables() {
        ruleTable = new PackedTable();
        ruleTable.load(29111);
        statTable = new PackedTable();
        statTable.load(29115);
    }

    /**
     * After this, recalculate and sumBonus cannot run until loadTables is called again.
     */
    final void releaseTables() {
        ruleTable = null;
        statTable = null;
    }

    // Evaluates the stat table row for the actor's tier and the given slot.
    // Each entry is an operand source and a factor, optionally followed by the
    // operation that combines the next term with the running total.
    private int sumBonus(Actor actor, int slot) {
        int column = 0;
        // Each tier owns a block of 12 rows, so tier 1 covers rows 0 to 11 and tier 2 covers rows
        // 12 to 23. For example, tier 2 and slot 3 give row 3 + 12 * 1 = 15. A tier of 0 would
        // give a negative row, and recalculate only calls this for tiers 1 to 3.
        int row = slot + 12 * (actor.stats.tier - 1);
        // This is the starting operation code, used to combine the first term with the zero total;
        // every later term uses the code read from the row.
        int operation = 13;
        PackedTable table = this.statTable;
        // Read once, because operand code 3 may appear in several terms of the same row.
        int level = actor.stats.base.level;
        int total = 0;

        // A term takes two columns (operand code, then factor), plus a third when another term
        // follows, so column keeps moving forward as the row is read.
        while (table.hasField(row, column)) {
            // The operand code is read with readBits and the factor with readField; the two reads
            // are not interchangeable.
            int operand = table.readBits(row, column++);
            int factor = table.readField(row, column++);
            // Codes not listed here, such as 0, 5 and 8 to 11, go to default and keep the raw code
            // itself as the operand. Code 12 turns the term into the bare factor. For example, the
            // pair (3, 4) at level 10 gives a term of 10 * 4 = 40.
            switch (operand) {
                case 1:
                    operand = actor.stats.current.intellect;
                    break;
                case 2:
                    operand = actor.stats.current.dexterity;
                    break;
                case 3:
                    operand = level;
                    break;
                case 4:
                    operand = actor.stats.current.vitality;
                    break;
                case 6:
                    operand = actor.stats.current.strength;
                    break;
                case 7:
                    operand = actor.stats.current.willpower;
                    break;
                case 12:
                    operand = 1;
                    break;
                default:
                    break;
            }

            // Using the example above, the first pass computes applyOp(13, 0, 40). Each later pass
            // folds the next product into the running total with the operation read at the end of
            // the previous pass.
            total = ByteCodec.applyOp(operation, total, operand * factor);
            // A row that ends right after a factor stops here without reading an operation. A row
            // that ends after an operation code fails the while test instead, and that last code
            // is never used.
            if (!table.hasField(row, column)) {
                break;
            }
            operation = table.readBits(row, column++);
        }

        return total;
    }

    /**
     * This rebuilds the skill book from the typeId table and zeroes the per-actor counters. Only
     * the first three slots are set to -1, meaning empty. points.total is not reset here.
     */
    static void resetActor(Actor actor, int level) {
        // The tier must be set here because recalculate and sumBonus choose rows and branches from
        // it.
        actor.stats.tier = Unit.tierFor(actor.typeId);
        // A fresh book replaces any previous one and is filled from the typeId table. readState
        // later reads saved entries into this same instance.
        actor.stats.skillBook = new SkillBook();
        actor.stats.skillBook.loadFromTable(actor.typeId);
        // Only the base level is set. Experience, hp and mp keep whatever they held before.
        actor.stats.base.level = level;
        // Clearing the bonuses makes recalculate's max hp and max mp come straight from the rule
        // table until bonuses are added again.
        actor.stats.base.maxHpBonus = 0;
        actor.stats.base.maxMpBonus = 0;
        actor.stats.turnCount = 0;
        actor.stats.points.skill = 0;
        actor.stats.points.attribute = 0;
        actor.stats.points.free = 0;

        for(int i = 0; i < 3; ++i) {
            actor.stats.slots[i] = -1;
        }

        // The state field is cleared last, after the book and counters have been rebuilt.
        actor.stats.state = 0;
    }

    /**
     * Writes a fixed header, then the four arrays, then an optional skill-book section, and
     * readState expects exactly this layout. The caller's buffer must have room for all of it,
     * because this method writes through writer.data and moves writer.position by hand.
     */
    static void writeState(Actor actor, ByteWriter writer) {
        ActorStats stats = actor.stats;
        // Each value goes at writer.position, and the position then moves by the value's width.
        // The 42 ints from tier through current.tierRank take 168 bytes.
        ByteCodec.writeInt(writer.data, writer.position, stats.tier);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.skillLevels);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.hp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.mp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.experience);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.turnCount);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.maxHp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.maxMp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.guard);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.recovery);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.strength);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.dexterity);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.intellect);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.willpower);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.vitality);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.speed);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.range);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.level);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.progress);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.maxHpBonus);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.base.maxMpBonus);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.strength);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.dexterity);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.intellect);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.willpower);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.vitality);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.speed);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.range);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.maxMp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.maxHp);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.attackMax);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.attackMin);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.shotMax);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.shotMin);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.guard);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.regeneration);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.magicAttack);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.magicDefense);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.focus);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.recovery);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.tierBonus);
        writer.position += 4;
        ByteCodec.writeInt(writer.data, writer.position, stats.current.tierRank);
        writer.position += 4;
        // The four point counters take 2 bytes each, so the fixed header ends 176 bytes after the
        // start.
        ByteCodec.writeShort(writer.data, writer.position, stats.points.total);
        writer.position += 2;
        ByteCodec.writeShort(writer.data, writer.position, stats.points.free);
        writer.position += 2;
        ByteCodec.writeShort(writer.data, writer.position, stats.points.skill);
        writer.position += 2;
        ByteCodec.writeShort(writer.data, writer.position, stats.points.attribute);
        writer.position += 2;

        int i;
        // Array lengths are not written. readState reads as many elements as its own arrays hold,
        // so both sides need arrays of the same lengths or every later field shifts.
        for(i = 0; i < stats.flags.length; ++i) {
            ByteCodec.writeInt(writer.data, writer.position, stats.flags[i]);
            writer.position += 4;
        }

        for(i = 0; i < stats.slots.length; ++i) {
            ByteCodec.writeInt(writer.data, writer.position, stats.slots[i]);
            writer.position += 4;
        }

        for(i = 0; i < stats.counters.length; ++i) {
            ByteCodec.writeInt(writer.data, writer.position, stats.counters[i]);
            writer.position += 4;
        }

        for(i = 0; i < stats.records.length; ++i) {
            ByteCodec.writeInt(writer.data, writer.position, stats.records[i]);
            writer.position += 4;
        }

        // The result of writeBoolean decides whether the entries are written. The flag it writes
        // is the same one readState checks before it reads entries.
        if (writer.writeBoolean(actor.stats.skillBook != null)) {
            actor.stats.skillBook.writeEntries(writer);
        }

    }

    /**
     * Reads the fields in exactly the order and widths that writeState writes them, advancing
     * reader.position by hand after each one.
     */
    static void readState(Actor actor, ByteReader reader) {
        // The skill book reference is taken before any field is read and put back afterwards.
        // Saved entries are read into the existing book instance and never into a new one.
        SkillBook book = actor.stats.skillBook;
        ActorStats stats = actor.stats;
        // The saved tier overwrites the one resetActor derived from typeId, so a later recalculate
        // uses the saved tier.
        stats.tier = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.skillLevels = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.hp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.mp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.experience = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.turnCount = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.maxHp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.maxMp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.guard = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.recovery = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.strength = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.dexterity = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.intellect = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.willpower = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.vitality = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.speed = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.range = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.level = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.progress = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.maxHpBonus = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.base.maxMpBonus = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.strength = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.dexterity = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.intellect = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.willpower = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.vitality = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.speed = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.range = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.maxMp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.maxHp = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.attackMax = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.attackMin = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.shotMax = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.shotMin = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.guard = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.regeneration = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.magicAttack = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.magicDefense = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.focus = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.recovery = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.tierBonus = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        stats.current.tierRank = ByteCodec.readInt(reader.data, reader.position);
        reader.position += 4;
        // readShort's result is narrowed back to short, matching the 2-byte width writeState used.
        stats.points.total = (short)ByteCodec.readShort(reader.data, reader.position);
        reader.position += 2;
        stats.points.free = (short)ByteCodec.readShort(reader.data, reader.position);
        reader.position += 2;
        stats.points.skill = (short)ByteCodec.readShort(reader.data, reader.position);
        reader.position += 2;
        stats.points.attribute = (short)ByteCodec.readShort(reader.data, reader.position);
        reader.position += 2;

        int i;
        // Fills the actor's existing arrays in place, one 4-byte int per element, using their
        // current lengths.
        for(i = 0; i < stats.flags.length; ++i) {
            stats.flags[i] = ByteCodec.readInt(reader.data, reader.position);
            reader.position += 4;
        }

        for(i = 0; i < stats.slots.length; ++i) {
            stats.slots[i] = ByteCodec.readInt(reader.data, reader.position);
            reader.position += 4;
        }

        for(i = 0; i < stats.counters.length; ++i) {
            stats.counters[i] = ByteCodec.readInt(reader.data, reader.position);
            reader.position += 4;
        }

        for(i = 0; i < stats.records.length; ++i) {
            stats.records[i] = ByteCodec.readInt(reader.data, reader.position);
            reader.position += 4;
        }

        // Puts the held reference back before the entries are read into it.
        actor.stats.skillBook = book;
        // This flag was written by writeState and says whether skill entries follow in the
        // stream.
        if (reader.readBoolean()) {
            // When the flag is true, the actor must already have a non-null skill book, for
            // example one created by resetActor. Otherwise this call throws.
            actor.stats.skillBook.readEntries(reader);
        }

    }

    /**
     * Effects are cleared before recalculate, so the status-effect pass inside it starts from the
     * cleared state. hp is then set to the freshly computed maximum. mp is set to a fixed 100
     * after recalculate's own clamping has run, so this method does not limit it to current.maxMp.
     */
    final void beginStep(Actor actor) {
        EffectManager.instance.clearAllEffects(actor);
        recalculate(actor);
        actor.stats.hp = actor.stats.current.maxHp;
        actor.hasActed = false;
        actor.stats.mp = 100;
    }

    /**
     * recalculate first settles hp and mp with a step of 0. Each is then passed to stepToward
     * again with a step taken from ByteCodec.scale of the gap between its maximum and its current
     * value, with 50.
     */
    final void updateStep(Actor actor) {
        recalculate(actor);
        smoothDefense(actor, ByteCodec.scale(actor.stats.current.maxHp - actor.stats.hp, 50));
        smoothRate(actor, ByteCodec.scale(actor.stats.current.maxMp - actor.stats.mp, 50));
    }

    /**
     * Reads the type and amount at the given index of the parallel arrays. It returns false and
     * changes nothing for types outside 4 to 12, and true for every type inside that range.
     */
    private boolean applyAction(Actor actor, ActionParams params, int index) {
        int type = params.types[index];
        int amount = params.values[index];
        if (type < 4 || type > 12) {
            return false;
        } else {
            switch(type) {
                case 4:
                    actor.stats.current.maxHp += amount;
                    // Only a negative result is raised to 1. A result of exactly 0 stays 0.
                    if (actor.stats.current.maxHp < 0) {
                        actor.stats.current.maxHp = 1;
                    }
                    break;
                case 5:
                    actor.stats.current.strength += amount;
                    break;
                case 6:
                    actor.stats.current.willpower += amount;
                    break;
                case 7:
                    actor.stats.current.intellect += amount;
                    break;
                case 8:
                    actor.stats.current.dexterity += amount;
                    break;
                case 9:
                    actor.stats.current.speed += amount;
                    break;
                case 10:
                    actor.stats.current.guard += amount;
                    // Guard is floored at 0 here, while the other stats may go negative.
                    if (actor.stats.current.guard < 0) {
                        actor.stats.current.guard = 0;
                    }
                    break;
                case 11:
                    // Recovery from passive skills and from equipment entries both pass through
                    // addRecovery.
                    addRecovery(actor, amount);
                    break;
                default:
                    break;
                case 12:
                    actor.stats.current.vitality += amount;
            }

            return true;
        }
    }

    /**
     * Adds straight onto current.recovery, which recalculate has just reset from base.recovery
     * plus any bonus.
     */
    private static void addRecovery(Actor actor, int amount) {
        actor.stats.current.recovery += amount;
    }

    /**
     * Returns the actor's own book rather than a copy, so changes made through it affect the
     * actor.
     */
    static SkillBook getState(Actor actor) {
        return actor.stats.skillBook;
    }

    /**
     * This rebuilds current stats in a fixed order. Base values come from the rule and stat
     * tables, then scaling is applied, then equipment, then skills, then status effects,
     * and finally the derived attack and defense values. The tables must have been loaded by
     * loadTables first.
     */
    final void recalculate(Actor actor) {
        // Stays null when the actor has no unit; the equipment pass below checks for this.
        Item[] equipment = null;
        Unit unit;
        if ((unit = actor.getUnit()) != null) {
            equipment = unit.getEquipment();
        }

        // Rule table row = typeId, with columns 0 max hp, 1 max mp, 2 strength, 3 intellect, 4
        // dexterity, 5 willpower, 6 vitality, 7 speed, 8 guard, 9 recovery and 10 range. With no
        // row, the base stats keep whatever they already held.
        if (this.ruleTable.hasField(actor.typeId, 0)) {
            // When purchaseCounts[0] is 0, party members at positions 0, 4 and 5 get +50 on
            // strength, intellect and dexterity respectively. The members are matched by identity
            // (==). For example, a table strength of 30 gives member 0 a base strength of 80.
            if (GameCanvas.dialog.purchaseCounts[0] == 0) {
                if (actor == Party.instance.members.getAt(0)) {
                    actor.stats.base.strength = this.ruleTable.readField(actor.typeId, 2) + 50;
                } else {
                    actor.stats.base.strength = this.ruleTable.readField(actor.typeId, 2);
                }
            } else {
                actor.stats.base.strength = this.ruleTable.readField(actor.typeId, 2);
            }

            if (GameCanvas.dialog.purchaseCounts[0] == 0) {
                if (actor == Party.instance.members.getAt(4)) {
                    actor.stats.base.intellect = this.ruleTable.readField(actor.typeId, 3) + 50;
                } else {
                    actor.stats.base.intellect = this.ruleTable.readField(actor.typeId, 3);
                }
            } else {
                actor.stats.base.intellect = this.ruleTable.readField(actor.typeId, 3);
            }

            if (GameCanvas.dialog.purchaseCounts[0] == 0) {
                if (actor == Party.instance.members.getAt(5)) {
                    actor.stats.base.dexterity = this.ruleTable.readField(actor.typeId, 4) + 50;
                } else {
                    actor.stats.base.dexterity = this.ruleTable.readField(actor.typeId, 4);
                }
            } else {
                actor.stats.base.dexterity = this.ruleTable.readField(actor.typeId, 4);
            }

            actor.stats.base.willpower = this.ruleTable.readField(actor.typeId, 5);
            actor.stats.base.vitality = this.ruleTable.readField(actor.typeId, 6);
            actor.stats.base.speed = this.ruleTable.readField(actor.typeId, 7);
            // Under the same condition, member 0 gets +150 guard and members 4 and 5 get +100.
            // Everyone else uses the table value as it is.
            if (GameCanvas.dialog.purchaseCounts[0] == 0) {
                if (actor == Party.instance.members.getAt(0)) {
                    actor.stats.base.guard = this.ruleTable.readField(actor.typeId, 8) + 150;
                } else if (actor == Party.instance.members.getAt(4)) {
                    actor.stats.base.guard = this.ruleTable.readField(actor.typeId, 8) + 100;
                } else if (actor == Party.instance.members.getAt(5)) {
                    actor.stats.base.guard = this.ruleTable.readField(actor.typeId, 8) + 100;
                } else {
                    actor.stats.base.guard = this.ruleTable.readField(actor.typeId, 8);
                }
            } else {
                actor.stats.base.guard = this.ruleTable.readField(actor.typeId, 8);
            }

            actor.stats.base.recovery = this.ruleTable.readField(actor.typeId, 9);
            actor.stats.base.range = this.ruleTable.readField(actor.typeId, 10);
            // The bonus from resetActor or from the save is added to the table value. A total of 0
            // or less becomes 1, but max mp on the next line has no such floor.
            actor.stats.base.maxHp = this.ruleTable.readField(actor.typeId, 0) + actor.stats.base.maxHpBonus;
            if (actor.stats.base.maxHp <= 0) {
                actor.stats.base.maxHp = 1;
            }

            actor.stats.base.maxMp = this.ruleTable.readField(actor.typeId, 1) + actor.stats.base.maxMpBonus;
            // Slots 0 and 2 to 8 adjust base stats here, only for tiers 1 to 3. Slots 9 to 11 are
            // used for the tier values further down.
            if (actor.stats.tier >= 1 && actor.stats.tier <= 3) {
                actor.stats.base.maxHp += this.sumBonus(actor, 0);
                actor.stats.base.strength += this.sumBonus(actor, 2);
                actor.stats.base.dexterity += this.sumBonus(actor, 3);
                actor.stats.base.intellect += this.sumBonus(actor, 4);
                actor.stats.base.willpower += this.sumBonus(actor, 5);
                actor.stats.base.vitality += this.sumBonus(actor, 6);
                actor.stats.base.guard += this.sumBonus(actor, 7);
                actor.stats.base.recovery += this.sumBonus(actor, 8);
            }
        }

        // Every derived total is zeroed so that equipment, skills and effects add onto fresh
        // values. Without this, each call to recalculate would pile onto the previous results.
        actor.stats.current.attackMax = 0;
        actor.stats.current.attackMin = 0;
        actor.stats.current.shotMax = 0;
        actor.stats.current.shotMin = 0;
        actor.stats.current.regeneration = 0;
        actor.stats.current.magicAttack = 0;
        actor.stats.current.magicDefense = 0;
        actor.stats.current.focus = 0;
        actor.stats.current.tierBonus = 0;
        actor.stats.current.tierRank = 0;
        actor.stats.current.maxHp = actor.stats.base.maxHp;
        // maxMp is narrowed to short and maxHp is not.
        actor.stats.current.maxMp = (short)actor.stats.base.maxMp;
        // When useBonus is set, actors with typeId 7 or lower add scale times purchaseCounts[2] to
        // strength, intellect, dexterity and willpower. The same rule uses purchaseCounts[3] for
        // vitality, speed, guard and recovery.
        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                // The cast narrows only base.strength, not the added bonus. For example, base 40,
                // strengthScale 2 and a count of 3 give 46.
                actor.stats.current.strength = (short)actor.stats.base.strength + GameCanvas.dialog.strengthScale * GameCanvas.dialog.purchaseCounts[2];
            } else {
                actor.stats.current.strength = (short)actor.stats.base.strength;
            }
        } else {
            actor.stats.current.strength = (short)actor.stats.base.strength;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.intellect = (short)(actor.stats.base.intellect + GameCanvas.dialog.intellectScale * GameCanvas.dialog.purchaseCounts[2]);
            } else {
                actor.stats.current.intellect = (short)actor.stats.base.intellect;
            }
        } else {
            actor.stats.current.intellect = (short)actor.stats.base.intellect;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.dexterity = (short)(actor.stats.base.dexterity + GameCanvas.dialog.dexterityScale * GameCanvas.dialog.purchaseCounts[2]);
            } else {
                actor.stats.current.dexterity = (short)actor.stats.base.dexterity;
            }
        } else {
            actor.stats.current.dexterity = (short)actor.stats.base.dexterity;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.willpower = (short)(actor.stats.base.willpower + GameCanvas.dialog.willpowerScale * GameCanvas.dialog.purchaseCounts[2]);
            } else {
                actor.stats.current.willpower = (short)actor.stats.base.willpower;
            }
        } else {
            actor.stats.current.willpower = (short)actor.stats.base.willpower;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                // As with strength, only the base value is narrowed here, while the following
                // stats narrow the whole sum.
                actor.stats.current.vitality = (short)actor.stats.base.vitality + GameCanvas.dialog.vitalityScale * GameCanvas.dialog.purchaseCounts[3];
            } else {
                actor.stats.current.vitality = (short)actor.stats.base.vitality;
            }
        } else {
            actor.stats.current.vitality = (short)actor.stats.base.vitality;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.speed = (short)(actor.stats.base.speed + GameCanvas.dialog.speedScale * GameCanvas.dialog.purchaseCounts[3]);
            } else {
                actor.stats.current.speed = (short)actor.stats.base.speed;
            }
        } else {
            actor.stats.current.speed = (short)actor.stats.base.speed;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.guard = actor.stats.base.guard + GameCanvas.dialog.guardScale * GameCanvas.dialog.purchaseCounts[3];
            } else {
                actor.stats.current.guard = actor.stats.base.guard;
            }
        } else {
            actor.stats.current.guard = actor.stats.base.guard;
        }

        if (GameCanvas.dialog.useBonus) {
            if (actor.typeId <= 7) {
                actor.stats.current.recovery = actor.stats.base.recovery + GameCanvas.dialog.recoveryScale * GameCanvas.dialog.purchaseCounts[3];
            } else {
                actor.stats.current.recovery = actor.stats.base.recovery;
            }
        } else {
            actor.stats.current.recovery = actor.stats.base.recovery;
        }

        // Range takes no purchase bonus.
        actor.stats.current.range = (short)actor.stats.base.range;

        if (unit != null) {
            // Only refreshed when a unit exists; otherwise the saved or earlier value stays.
            actor.stats.skillLevels = unit.getSkillLevels();
        }

        if (unit != null) {
            if (equipment != null) {
                // Slots are visited from 3 down to 0. Each item's entry list ends at type -1,
                // and types outside 0 to 11 are skipped.
                for(int slot = 4; slot-- > 0; ) {
                    Item item;
                    if ((item = equipment[slot]) != null) {
                        int index = 0;

                        // typeAt is read again with the advanced index on each pass, so an entry
                        // list without -1 has no other end here.
                        for(int type = item.typeAt(0); type != -1; type = item.typeAt(index)) {
                            int value = item.valueAt(index);
                            switch(type) {
                                case 0:
                                    addRecovery(actor, value);
                                    break;
                                case 1:
                                    // Equipment guard is not floored the way action type 10 is.
                                    actor.stats.current.guard += value;
                                    break;
                                case 2:
                                    actor.stats.current.intellect += value;
                                    break;
                                case 3:
                                    actor.stats.current.strength += value;
                                    break;
                                case 4:
                                    actor.stats.current.dexterity += value;
                                    break;
                                case 5:
                                    actor.stats.current.maxHp += value;
                                    if (actor.stats.current.maxHp < 0) {
                                        actor.stats.current.maxHp = 1;
                                    }
                                    break;
                                case 6:
                                    actor.stats.current.maxMp += value;
                                    break;
                                case 7:
                                    actor.stats.current.speed += value;
                                    break;
                                case 8:
                                    actor.stats.current.vitality += value;
                                    break;
                                case 9:
                                    actor.stats.current.regeneration += value;
                                    break;
                                case 10:
                                    // These sums become the starting points for the attack and
                                    // shot formulas below.
                                    actor.stats.current.attackMax += value;
                                    break;
                                case 11:
                                    actor.stats.current.shotMax += value;
                                    break;
                            }

                            ++index;
                        }
                    }
                }
            }
        }

        // The actor must have a non-null skill book here, for example one created by resetActor.
        Enumerator skills = actor.stats.skillBook.filterByType(0);

        // Each passive skill's action list is applied at indices 0 and 1 only. Types that applyAction
        // rejects are dropped without notice.
        while(skills.hasNext()) {
            Skill skill = (Skill)skills.next();
            ActionParams params = new ActionParams();
            // The actor is cast to Unit, so an actor that is not a Unit throws ClassCastException
            // here. The returned params replace the fresh object.
            params = skill.getActions((Unit)actor, params);
            this.applyAction(actor, params, 0);
            this.applyAction(actor, params, 1);
        }

        // Status effects are applied after equipment and skills and before the derived values, so
        // any stat they change feeds into the formulas below.
        EffectManager.applyStatusEffects(actor);
        // This block runs for tier 0 as well, but the tier values inside it need a tier above 0
        // because sumBonus needs a positive tier.
        if (actor.stats.tier >= 0 && actor.stats.tier <= 3) {
            // attackMin must be computed first, while attackMax still holds only the equipment
            // sum. For example, with equipment 10 and scale results of 5 and 8, min is 15 and max
            // is 18. Swapping the lines would base min on the new max. The shot pair follows the
            // same rule.
            actor.stats.current.attackMin = actor.stats.current.attackMax + ByteCodec.scale(actor.stats.current.strength, GameData.instance.getValue(0));
            actor.stats.current.attackMax = actor.stats.current.attackMax + ByteCodec.scale(actor.stats.current.strength, GameData.instance.getValue(1));
            actor.stats.current.shotMin = actor.stats.current.shotMax + ByteCodec.scale(actor.stats.current.dexterity, GameData.instance.getValue(2));
            actor.stats.current.shotMax = actor.stats.current.shotMax + ByteCodec.scale(actor.stats.current.dexterity, GameData.instance.getValue(3));
            actor.stats.current.magicAttack += ByteCodec.scale(actor.stats.current.intellect, GameData.instance.getValue(4));
            actor.stats.current.magicDefense += ByteCodec.scale(actor.stats.current.intellect, GameData.instance.getValue(5));
            actor.stats.current.focus += ByteCodec.scale(actor.stats.current.willpower, GameData.instance.getValue(6));
            actor.stats.current.regeneration += ByteCodec.scale(actor.stats.current.vitality, GameData.instance.getValue(7));
            if (actor.stats.tier > 0) {
                // Slots 11 and 10 of the tier's block are combined into tierBonus, and slot 9
                // becomes tierRank, narrowed to short.
                actor.stats.current.tierBonus += ByteCodec.calc.combine(this.sumBonus(actor, 11), this.sumBonus(actor, 10));
                actor.stats.current.tierRank = (short)this.sumBonus(actor, 9);
            }
        }

        // Passes the new maxima to stepToward with a step of 0, so hp and mp are refitted to the
        // bounds of this calculation.
        smoothDefense(actor, 0);
        smoothRate(actor, 0);
    }

    static void smoothDefense(Actor actor, int step) {
        // Works on hp, bounded from 0 to current.maxHp, with the current hp and the given step
        // passed to stepToward.
        actor.stats.hp = ByteCodec.stepToward(0, actor.stats.current.maxHp, actor.stats.hp, step);
    }

    static void smoothRate(Actor actor, int step) {
        // Does the same for mp, bounded from 0 to current.maxMp.
        actor.stats.mp = ByteCodec.stepToward(0, actor.stats.current.maxMp, actor.stats.mp, step);
    }

    /**
     * This adds one of the item to the book, and itemId comes straight from the entry value.
     */
    private static void applyFlag(Actor actor, int itemId) {
        actor.stats.skillBook.addItem(itemId, 1);
    }

    /**
     * Walks the item's entries until type -1 and returns true if at least one entry was applied.
     * Types 12 and 13 add to attribute and skill points, and type 14 adds an item to the book with
     * no condition. Types 15, 16 and 20 add one only while the book holds a given id, and other
     * types are ignored. For example, entries (12, 3) and (15, x) with no id 80 in the book give
     * attribute +3 and a result of true.
     */
    final boolean applyAddModifiers(Actor actor, Item item) {
        boolean changed = false;

        int index;
        int type;
        for(index = 0; (type = item.typeAt(index)) != -1; ++index) {
            int value = item.valueAt(index);
            boolean applied = false;
            switch(type) {
                case 12:
                    actor.stats.points.attribute += value;
                    applied = true;
                    break;
                case 13:
                    actor.stats.points.skill += value;
                    applied = true;
                    break;
                case 14:
                    applied = true;
                    applyFlag(actor, value);
                    break;
                case 15:
                    // Type 15 depends on id 80, type 16 on id 84 and type 20 on id 81. A missing
                    // id skips the entry without stopping the walk.
                    if (actor.stats.skillBook.findById(80) == null) {
                        applied = false;
                    } else {
                        applyFlag(actor, value);
                        applied = true;
                    }
                    break;
                case 16:
                    if (actor.stats.skillBook.findById(84) == null) {
                        applied = false;
                    } else {
                        applyFlag(actor, value);
                        applied = true;
                    }
                    break;
                case 20:
                    if (actor.stats.skillBook.findById(81) == null) {
                        applied = false;
                    } else {
                        applyFlag(actor, value);
                        applied = true;
                    }
            }

            if (applied) {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Walks the entries the same way and reverses types 12 and 13. Types 14, 15, 16 and 20 each
     * remove one of the value's item without the ownership check that applyAddModifiers uses.
     * Point counters may drop below 0.
     */
    final boolean applyRemoveModifiers(Actor actor, Item item) {
        boolean changed = false;

        int index;
        int type;
        for(index = 0; (type = item.typeAt(index)) != -1; ++index) {
            int value = item.valueAt(index);
            boolean applied = false;
            switch(type) {
                case 12:
                    actor.stats.points.attribute -= value;
                    applied = true;
                    break;
                case 13:
                    actor.stats.points.skill -= value;
                    applied = true;
                    break;
                case 14:
                case 15:
                case 16:
                case 20:
                    // The value from the entry is used as the item id, as in applyFlag.
                    actor.stats.skillBook.removeItem(value, 1);
                    applied = true;
            }

            if (applied) {
                changed = true;
            }
        }

        // True if any entry had type 12, 13, 14, 15, 16 or 20, whatever removeItem did.
        return changed;
    }
}
