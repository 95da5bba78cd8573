/**
 * A skill entry: its id, its kind and the area it reaches.
 */
class Unit extends Persistent {
	int id;
	int kind;
	Condition reach = new Condition(true);

	final int getSkill() {
		return this.id;
	}

	final int getKind() {
		return this.kind;
	}
}
