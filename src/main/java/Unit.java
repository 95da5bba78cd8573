/**
 * A unit: the skill it is using, the way it faces, its four equipment slots, whether it is out of the
 * line-up (hidden) or beaten (broken), and what BattleLogic needs for its actions: the cells of
 * the path it walks and the cell it aims at. Its name is text 500 + id, its class text 600 +
 * typeId.
 */
class Unit extends Actor {
	private static Clip markers;
	/** The shop's sprite over the exchange list. */
	static Body overlayBody;
	Skill skill;
	int direction;
	int facing;
	boolean hidden;
	boolean broken;
	private Item[] equipment = new Item[4];
	int targetIndex;
	/** The trigger area the unit stepped on, -1 for none. */
	int eventArea = -1;
	int sight;
	/** The unit its experience goes to, or null. */
	EntityRef link;
	boolean maxLevel;
	ObjectList path = new ObjectList();
	Point target;
	/** The cell its last move started from, where a step back returns it. */
	Point start;
	/** Frames left of the attack being shown. */
	int actionTime;
	/** Set when the unit's classes have no skill left to learn. */
	boolean noNewSkills;

	/** Whether side holds faction: the player's units and their allies are one side. */
	static boolean isFaction(int side, int faction) {
		return side == faction || side + faction == 4 && side != 2;
	}

	/** The map marker icon (28 x 28 cells of image 4105) at x, y. */
	static void drawMarker(int icon, int x, int y) {
		if (markers == null) {
			markers = UiRenderer.loadEntryImage(4105);
		}
		markers.draw(x, y, icon * 28, 0, 28, 28);
	}

	/** Places icon in a grid of cols icons w x h apart, gap pixels between rows. */
	static IconSlot layoutIcon(IconSlot slot, int w, int h, int cols, int gap, int icon) {
		slot.x = icon % cols * w;
		slot.y = icon / cols * (h + gap);
		return slot;
	}

	/** The tier of a unit type: column 0 of its class row, 0 when it has none. */
	static int tierFor(int typeId) {
		return ClassTable.classChanges.hasField(typeId, 0) ? ClassTable.classChanges.readUnsigned(typeId, 0) : 0;
	}

	Unit getUnit() {
		return this;
	}

	final StringBuf getName() {
		return GameData.getText(500 + this.id);
	}

	final StringBuf getClassName() {
		return GameData.getText(600 + this.typeId);
	}

	/** Becomes unit type typeId, keeping its level. */
	final void changeClass(int typeId) {
		this.typeId = typeId;
		this.stats.tier = tierFor(typeId);
		StatUpdater.instance.recalculate(this);
	}

	/** The rows of the learnable-skill table (ClassTable.learnableSkills) open to the unit, ended by -1: its class. */
	final byte[] classIds() {
		return new byte[] { (byte) this.typeId, -1 };
	}

	final void setLevel(int level) {
		this.stats.base.level = level;
	}

	/** Whether the unit has both acted and moved this turn. */
	final boolean hasFinished() {
		return this.hasActed && this.moved;
	}

	/** Whether the unit has used its move this turn. */
	final boolean isExhausted() {
		return this.moved;
	}

	/** Drops the action being prepared. */
	final void cancel() {
		BattleLogic.clearMarks(this);
		this.path.clear();
		this.animState = 0;
	}

	/**
	 * The unit is beaten and the battle hears of it. A party member stays on its cell, where a revive
	 * finds it; any other unit leaves the map, and the registry after the units' pass.
	 */
	final void die() {
		this.alive = false;
		this.stats.hp = 0;
		if (this.faction != 1) {
			TileGrid.instance.removeActor(this);
		}
		((GameStateBattle) BaseScene.current).queueUnitEvent(this.id);
	}

	/** Whether the unit's skill can reach an entity it may aim at on cell; that cell becomes its target. */
	final boolean canTarget(Point cell) {
		Actor other = EntityRegistry.instance.objectAt(cell.x, cell.y);
		this.target = new Point(cell.x, cell.y);
		return other != null && this.canTarget(this.skill.id, other, this.skill);
	}

	boolean update() {
		BattleLogic.instance.step(this);
		return super.update();
	}

	final Item[] getEquipment() {
		return this.equipment;
	}

	/** Puts item in the unit's equipment slot; its stat changes count from the next recalculation. */
	final void equip(int slot, int item) {
		this.equipment[slot] = new Item();
		this.equipment[slot].load(item);
		this.equipment[slot].count = 1;
	}

	final void unequip(int slot, int item) {
		this.equipment[slot] = null;
	}

	/** The unit's skills of kind. */
	final ObjectList listFor(int kind) {
		return ObjectList.collect(this.stats.skillBook.filterByType(kind));
	}

	/** The sum of the unit's skill levels. */
	final int getSkillLevels() {
		return this.stats.skillBook.totalWeight();
	}

	/** The status shown when no effect sets one. */
	final int getBaseStatusType() {
		return 0;
	}

	/** Draws the unit's first part group in a 30 x 30 cell at x, y. */
	final void draw(int x, int y) {
		this.drawFrame(0, x + 15, y + 28);
	}

	/**
	 * Whether skill (id skillId) may be used on target: a healing skill on a unit of its side, any
	 * other on an enemy; a beaten unit only by a revive (132-134).
	 */
	boolean canTarget(int skillId, Actor target, Skill skill) {
		return target instanceof Unit && (target.alive || skillId >= 132 && skillId <= 134) && (skill.kind == 2 ? target.isAllyOf(this.faction) : target.isEnemyOf(this.faction));
	}
}
