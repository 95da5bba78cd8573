import javax.microedition.lcdui.Graphics;

/**
 * The unit command menu of the battle: attack, skill, item, wait. Up/down choose, fire takes the
 * entry, the right soft key goes back. choice: -2 none yet, -1 back, 0 wait, 2 attack, 3 skill,
 * 4 item. A unit that has acted is offered only wait. The skill entry shows when the unit has a
 * skill to use besides its attack, the item entry when the bag holds items (category 3); each
 * opens its list (ItemMenu mode 1 or 3), and what is picked there is the skill used: an item lends
 * the skill of its stat change of type 14.
 */
final class CommandMenu extends GameState {
	static CommandMenu current;
	private static final int[] CHOICES = { 2, 3, 4, 0 };
	int cursor;
	int choice = -2;
	/** The skill the skill or item entry picked. */
	Skill picked;
	private int[] entries = new int[4];
	private int count;
	private int opened;

	/** Whether the unit has a skill to use besides its attack. */
	private static boolean hasSkill(Unit unit) {
		for (Enumerator skills = unit.stats.skillBook.allEntries(); skills.hasNext();) {
			if (((Skill) skills.next()).kind != 15) {
				return true;
			}
		}
		return false;
	}

	final void init() {
		current = this;
		this.choice = -2;
		this.opened = 0;
		Unit unit = GameStateBattle.selection.getUnit();
		this.count = 0;
		for (int i = 0; i < CHOICES.length; i++) {
			if (unit.hasActed && CHOICES[i] != 0 || CHOICES[i] == 3 && !hasSkill(unit) || CHOICES[i] == 4 && Bag.listItems(3).isEmpty()) {
				continue;
			}
			this.entries[this.count++] = CHOICES[i];
		}
		this.select(this.cursor);
	}

	/**
	 * Back from a list, the battle drawn again under the menu: a skill or an item picked there is
	 * the command; without one the menu stays.
	 */
	final void start() {
		((GameStateBattle) this.owner).refresh();
		Object result = ItemMenu.lastResult;
		if (this.opened == 0 || result.equals(new Integer(-1)) || result.equals(new Integer(-2))) {
			this.opened = 0;
			return;
		}
		if (this.opened == 3) {
			Unit unit = GameStateBattle.selection.getUnit();
			this.picked = unit.stats.skillBook.findById(((Skill) result).id);
		} else {
			Item item = (Item) Bag.instance.items.getAt(((Integer) result).intValue());
			this.picked = new Skill();
			if (item.lentSkill() >= 0) {
				this.picked.init(item.lentSkill(), 0, 1);
			}
		}
		this.choice = this.opened;
		this.close();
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
			int entry = this.entries[this.cursor];
			if (entry == 3 || entry == 4) {
				this.opened = entry;
				Unit unit = GameStateBattle.selection.getUnit();
				this.open(entry == 3 ? new ItemMenu(1, 4, GameCanvas.screenHeight - 40, unit, 0)
						: new ItemMenu(3, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 40, unit, 0));
				break;
			}
			this.choice = entry;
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
		WindowPainter.drawBox(x, 8, 76, this.count * h + 12);
		for (int i = 0; i < this.count; i++) {
			if (i == this.cursor) {
				WindowPainter.drawHighlight(x + 6, 14 + i * h, 64, h, this.step);
			}
			UiRenderer.setColor(i == this.cursor ? 0 : 0xFFFFFF);
			Draw.drawString(GameData.getText(210 + this.entries[i]), x + 38, 16 + i * h, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
