/**
 * A map cell or offset.
 */
final class Point2 {
	short x;
	short y;

	Point2(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}
}
