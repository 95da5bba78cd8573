/** Walks the offsets of an Area; phase() tells the direction of the run the last one belongs to. */
public final class TrailWalker extends Enumerator {
    Area source;
    Enumerator inner = null;
    int walked;

    final boolean hasNext() {
        return inner.hasNext();
    }

    /**
     * If the first point of a run is (0,0) and source has more, the next three inner points are
     * skipped. That takes walked to 4, so phase() gives 3.
     */
    final Object next() {
        Point current = (Point)inner.next();

        Point snapshot = new Point(current.x, current.y);
        if (walked == 0 && source.hasNext() && VectorMath.equalsVec(snapshot, VectorMath.ZERO)) {
            inner.next();
            inner.next();
            inner.next();
            walked += 3;
        }
        walked++;
        return current;
    }

    /**
     * Cycles 0..3 while source has points, otherwise 4.
     */
    final int phase() {
        if (source.hasNext()) {
            return (walked - 1) % 4;
        }
        return 4;
    }

    final boolean isLast() {
        if (inner.isLast()) {
            walked = 0;
            return true;
        }
        return false;
    }
}
