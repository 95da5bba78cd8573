/**
 * Lets through the skill entries (Skill) of one kind.
 */
final class TypeFilter extends BaseComponent {
	int type;

	final boolean accept(Object o) {
		return ((Skill) o).kind == this.type;
	}
}
