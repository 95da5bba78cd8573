/**
 * A map cell or offset.
 */
final class Point {
	short x;
	short y;

	Point(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}
}
