/** One animation frame: the part group drawn at an offset for duration ticks. */
final class Frame {
	int offsetX;
	int offsetY;
	int groupIndex;
	int duration;
	int partCount;
	FramePart[] parts;
}
