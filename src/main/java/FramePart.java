/** One extra value record of an animation frame. */
final class FramePart {
	int lowNibble;
	int highNibble;
	int byteValue;
	int shortValue;
}
