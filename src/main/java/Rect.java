/**
 * A rectangle by its edges.
 */
final class Rect {
	int left;
	int top;
	int right;
	int bottom;
}
