/**
 * A unit: the skill it is using and the way it faces.
 */
class Ability extends Actor {
	private static Clip markers;
	Unit unit;
	int direction;
	int facing;

	/** The map marker icon (28 x 28 cells of image 4105) at x, y. */
	static void drawMarker(int icon, int x, int y) {
		if (markers == null) {
			markers = UiRenderer.loadEntryImage(4105);
		}
		markers.draw(x, y, icon * 28, 0, 28, 28);
	}

	/** Whether skill may be used on target: a unit of another faction. */
	boolean canTarget(int skill, Actor target, Unit unit) {
		return target instanceof Ability && target.faction != this.faction;
	}
}
