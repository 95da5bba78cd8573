/** The header box of a sprite part group. */
final class Box {
	int x;
	int y;
	int width;
	int height;
}
