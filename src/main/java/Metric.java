/** Distances on the cell grid: steps along the axes. */
final class Metric {
	static Metric instance = new Metric();

	final int distance(Point a, Point b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}

	final int length(Point p) {
		return Math.abs(p.x) + Math.abs(p.y);
	}
}
