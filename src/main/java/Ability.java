/**
 * A unit: the skill it is using, the way it faces, its four item cells, and whether it is out of
 * the line-up (hidden) or beaten (broken).
 */
class Ability extends Actor {
	private static Clip markers;
	Unit unit;
	int direction;
	int facing;
	boolean hidden;
	boolean broken;
	boolean alive = true;
	private Cell[] cells = new Cell[4];

	/** The map marker icon (28 x 28 cells of image 4105) at x, y. */
	static void drawMarker(int icon, int x, int y) {
		if (markers == null) {
			markers = UiRenderer.loadEntryImage(4105);
		}
		markers.draw(x, y, icon * 28, 0, 28, 28);
	}

	/** The tier of a unit type: column 0 of its class row, 0 when it has none. */
	static int tierFor(int typeId) {
		return ItemTable.fontSmall.hasField(typeId, 0) ? ItemTable.fontSmall.readUnsigned(typeId, 0) : 0;
	}

	Ability getAbility() {
		return this;
	}

	final Cell[] getCells() {
		return this.cells;
	}

	/** The sum of the unit's skill levels. */
	final int getValue() {
		return this.stats.abilityBook.totalWeight();
	}

	/** The status shown when no effect sets one. */
	final int getBaseStatusType() {
		return 0;
	}

	/** Draws the unit's first part group in a 30 x 30 cell at x, y. */
	final void draw(int x, int y) {
		this.drawFrame(0, x + 15, y + 28);
	}

	/** Whether skill may be used on target: a unit of another faction. */
	boolean canTarget(int skill, Actor target, Unit unit) {
		return target instanceof Ability && target.faction != this.faction;
	}
}
