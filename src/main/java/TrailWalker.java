public final class TrailWalker extends Enumerator {
    Area source;
    Enumerator inner = null;
    int frameCounter;

    final boolean hasNext() {
        return inner.hasNext();
    }

    /**
     * If the first point of a run is (0,0) and source has more, the next three inner points are
     * skipped. That takes frameCounter to 4, so phase() gives 3.
     */
    final Object next() {
        Point current = (Point)inner.next();

        Point snapshot = new Point(current.x, current.y);
        if (frameCounter == 0 && source.hasNext() && VectorMath.equalsVec(snapshot, VectorMath.ZERO)) {
            inner.next();
            inner.next();
            inner.next();
            frameCounter += 3;
        }
        frameCounter++;
        return current;
    }

    /**
     * Cycles 0..3 while source has points, otherwise 4.
     */
    final int phase() {
        if (source.hasNext()) {
            return (frameCounter - 1) % 4;
        }
        return 4;
    }

    final boolean isLast() {
        if (inner.isLast()) {
            frameCounter = 0;
            return true;
        }
        return false;
    }
}
