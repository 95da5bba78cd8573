/**
 * Turns a unit into another unit type (script command 45): it takes the new type's stats and sprite.
 */
final class TransformAction extends Task {
	private Unit unit;
	private int typeId;

	TransformAction(Unit unit, int typeId) {
		this.unit = unit;
		this.typeId = typeId;
		this.blocking = true;
	}

	final boolean update() {
		this.unit.changeClass(this.typeId);
		this.unit.load(Actor.spriteOf(this.typeId), true);
		this.unit.setAction(0);
		return true;
	}
}
