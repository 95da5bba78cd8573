/**
 * Pen position for BoxMover: x, y is where the next line starts, relative to no origin; originX,
 * originY is what offsetTo and the region calls measure from.
 */
final class Pen {
	int x;
	int y;
	int originX;
	int originY;
}
