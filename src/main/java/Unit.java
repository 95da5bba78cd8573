/**
 * A skill entry: its id, its learned level (count), the levels items lend it (tier), its kind and
 * the area it reaches. Table 29112 holds a row per skill: kind (0 a passive skill that changes
 * stats, 15 the plain attack), then two pairs of StatUpdater action type and value a level.
 */
class Unit extends Persistent {
	static PackedTable table = new PackedTable();
	int id;
	byte count;
	byte tier;
	int extra;
	int kind;
	Condition reach = new Condition(true);

	final void init(int id, int count, int tier) {
		this.id = id;
		this.count = (byte) count;
		this.tier = (byte) tier;
		this.kind = table.hasField(id, 0) ? table.readField(id, 0) : 0;
	}

	final void raise(int levels) {
		this.count += levels;
	}

	final void gain(int amount) {
		this.tier += amount;
	}

	final void consume(int amount) {
		this.tier -= amount;
	}

	final int remaining() {
		return this.count + this.tier;
	}

	/** Whether the skill is used in battle rather than working by itself. */
	final boolean isUsable() {
		return this.kind != 0;
	}

	/** The skill's stat changes at its level, for the unit that has it. */
	final ActionParams getActions(Ability user, ActionParams params) {
		for (int i = 0; i < 2 && table.hasField(this.id, 2 + 2 * i); i++) {
			params.types[i] = table.readField(this.id, 1 + 2 * i);
			params.values[i] = table.readField(this.id, 2 + 2 * i) * this.remaining();
		}
		return params;
	}

	final int getSkill() {
		return this.id;
	}

	final int getKind() {
		return this.kind;
	}
}
