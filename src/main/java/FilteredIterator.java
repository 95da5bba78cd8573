/**
 * Yields only the source items that the filter accepts, keeping the next accepted one looked ahead
 * in nextValue; start must run before any other call, and an accepted null item ends iteration
 * early because hasNext only tests nextValue for null.
 */
public final class FilteredIterator extends Enumerator {

    private Enumerator source;
    private Filter filter;
    private Object nextValue;

    public FilteredIterator() {
        super();
        source = null;
        filter = null;
    }

    final boolean hasNext() {
        if (nextValue != null) {
            return true;
        }
        return false;
    }

    final Object next() {
        hasNext();
        Object that = nextValue;
        advance();
        return that;
    }

    final void start(Enumerator src, Filter fltr) {
        source = src;
        filter = fltr;
        advance();
    }

    private void advance() {
        while (source.hasNext()) {
            Object item = source.next();
            if (filter.accept(item)) {
                nextValue = item;
                return;
            }
        }
        nextValue = null;
    }
}
