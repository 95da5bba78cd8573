/**
 * A filter for FilteredIterator; this one lets every entry through.
 */
class Filter {
	boolean accept(Object o) {
		return true;
	}
}
