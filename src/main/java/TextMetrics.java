/**
 * The size Draw.measureText gives a text.
 */
final class TextMetrics {
	int width;
}
