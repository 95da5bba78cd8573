/** One sprite part: a region of one of the sprite's images. */
final class DrawRect {
	int srcX;
	int srcY;
	int width;
	int height;
	int imageIndex;
}
