/**
 * Brings units back for a new battle.
 */
final class UnitReviver {
	static UnitReviver instance = new UnitReviver();

	final void restore(Unit unit) {
		unit.alive = true;
	}
}
