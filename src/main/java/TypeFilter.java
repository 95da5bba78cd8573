/**
 * Lets through the skill entries (Skill) of one kind.
 */
final class TypeFilter extends Filter {
	int type;

	final boolean accept(Object o) {
		return ((Skill) o).kind == this.type;
	}
}
