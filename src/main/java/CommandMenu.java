/**
 * The unit command menu of the battle: attack, skill, item, wait. Up/down choose, fire takes the
 * entry, the right soft key goes back. choice: -2 none yet, -1 back, 0 wait, 2 attack, 3 skill,
 * 4 item. The skill and item entries show only when the unit has one: a learned skill used in
 * battle, or one an item lends it (used up when used).
 */
final class CommandMenu extends GameState {
	static CommandMenu current;
	private static final int[] CHOICES = { 2, 3, 4, 0 };
	int cursor;
	int choice = -2;
	private int[] entries = new int[4];
	private int count;

	/** The skill (or, with item, the item skill) the unit uses for the skill and item entries. */
	static Unit skillFor(Ability unit, boolean item) {
		Enumerator skills = unit.stats.abilityBook.allEntries();
		while (skills.hasNext()) {
			Unit skill = (Unit) skills.next();
			if (skill.kind != 15 && (item ? skill.count == 0 : skill.count > 0)) {
				return skill;
			}
		}
		return null;
	}

	final void init() {
		current = this;
		this.choice = -2;
		Ability unit = GameStateBattle.selection.getUnit();
		this.count = 0;
		for (int i = 0; i < CHOICES.length; i++) {
			if (CHOICES[i] == 3 && skillFor(unit, false) == null || CHOICES[i] == 4 && skillFor(unit, true) == null) {
				continue;
			}
			this.entries[this.count++] = CHOICES[i];
		}
		this.select(this.cursor);
	}

	/** Puts the cursor on entry index, or on the last entry. */
	final void select(int index) {
		this.cursor = Math.min(index, this.count - 1);
	}

	final void keyAction(int key) {
		switch (key) {
		case -1:
			this.cursor = ByteCodec.cycle(0, this.count - 1, this.cursor, -1);
			break;
		case -2:
			this.cursor = ByteCodec.cycle(0, this.count - 1, this.cursor, 1);
			break;
		case -5:
			this.choice = this.entries[this.cursor];
			this.close();
			break;
		case -7:
			this.choice = -1;
			this.close();
			break;
		}
	}

	/** The entries in a window at the top right, the chosen one highlighted; texts 210 + choice. */
	final void draw() {
		int h = Draw.lineHeight() + 4;
		int x = GameCanvas.screenWidth - 84;
		Canvas2.drawBox(x, 8, 76, this.count * h + 12);
		for (int i = 0; i < this.count; i++) {
			if (i == this.cursor) {
				Canvas2.drawHighlight(x + 6, 14 + i * h, 64, h, this.step);
			}
			UiRenderer.setPaintIndex(i == this.cursor ? 0 : 0xFFFFFF);
			Draw.drawString(ImageLoader.getText(210 + this.entries[i]), x + 38, 16 + i * h, 17);
		}
	}
}
