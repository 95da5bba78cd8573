/**
 * Lets through the skill entries (Unit) of one kind.
 */
final class TypeFilter extends BaseComponent {
	int type;

	final boolean accept(Object o) {
		return ((Unit) o).kind == this.type;
	}
}
