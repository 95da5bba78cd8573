/**
 * Brings units back for a new battle.
 */
final class ItemTracker {
	static ItemTracker instance = new ItemTracker();

	final void restore(Unit unit) {
		unit.alive = true;
	}
}
