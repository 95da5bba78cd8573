/**
 * A skill entry: its id, its learned level (count), the levels items lend it (tier), its kind and
 * the area it reaches. Table 29112 holds a row per skill: 0 its kind (0 a passive skill that
 * changes stats, 1 magic, 2 healing, 15 the plain attack, others a status effect), 1-4 two pairs of
 * StatUpdater action type and value a level, 5 its range in cells, 6 its power in percent, 7 its
 * magic point cost, 8 the effect it puts on its target and 9 for how many turns.
 */
class Skill extends Persistent {
	static PackedTable table = new PackedTable();
	int id;
	byte count;
	byte tier;
	int extra;
	int kind;
	Area reach = new Area(true);

	final void init(int id, int count, int tier) {
		this.id = id;
		this.count = (byte) count;
		this.tier = (byte) tier;
		this.kind = this.valueOf(0, 0);
		for (int d = 1; d <= this.valueOf(5, 0); d++) {
			this.reach.add(0, -d);
			this.reach.add(0, d);
			this.reach.add(-d, 0);
			this.reach.add(d, 0);
		}
	}

	final Skill copy() {
		Skill skill = new Skill();
		skill.init(this.id, this.count, this.tier);
		skill.extra = this.extra;
		return skill;
	}

	/** The unit level the skill needs, column 10 of its row. */
	final int requiredLevel() {
		return this.valueOf(10, 0);
	}

	/** The level the skill is used at: its learned level and what items lend it. */
	final int getLevel() {
		return this.remaining();
	}

	/** The skill's name, text 800 + id. */
	final StringBuf getName() {
		return GameData.getText(800 + this.id);
	}

	/** The skill's description, text 900 + id. */
	final StringBuf getDescription() {
		return GameData.getText(900 + this.id);
	}

	/** The name, as a list shows it. */
	StringBuf getOverlay() {
		return StringBuf.newStrBuf(this.getName());
	}

	/** The detail page: name, level and description. */
	StringBuf getMenu() {
		StringBuf text = StringBuf.newStrBuf(this.getName());
		text.append(" ");
		text.append(this.getLevel());
		text.append("\n");
		text.append(this.getDescription());
		return text;
	}

	StringBuf getPanel() {
		return this.getDescription();
	}

	/** Column of the skill's row, fallback when the row has none. */
	final int valueOf(int column, int fallback) {
		return table.hasField(this.id, column) ? table.readField(this.id, column) : fallback;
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

	/** Uses up one item of the bag that lends this skill, if the bag holds one. */
	final void consume() {
		Item item = Bag.itemFor(this.id);
		if (item != null) {
			Bag.instance.removeItem(item, 1);
		}
	}

	final int remaining() {
		return this.count + this.tier;
	}

	/** Whether the skill is used in battle rather than working by itself. */
	final boolean isUsable() {
		return this.kind != 0;
	}

	/** The skill's stat changes at its level, for the unit that has it. */
	final ActionParams getActions(Unit user, ActionParams params) {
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
