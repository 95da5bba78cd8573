/** Text broken into lines (Draw.wrap). */
final class TextLayout {
	int lineCount;
	StringBuf[] lines;
}
