/** One image a sprite uses: its slot in GameCanvas.images and whether it is drawn mirrored. */
final class SpriteImage {
	int slot;
	int mirrored;
}
