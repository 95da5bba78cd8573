/**
 * A filter for FilteredIterator; this one lets every entry through.
 */
class BaseComponent {
	boolean accept(Object o) {
		return true;
	}
}
