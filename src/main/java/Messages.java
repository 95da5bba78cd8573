/**
 * Texts of the battle's line-up questions: 195 no free cell left, 196 the line-up is full, 197
 * their caption.
 */
final class Messages {
	static Messages instance = new Messages();
	StringBuf noSpaceText = ImageLoader.getText(195);
	StringBuf fullText = ImageLoader.getText(196);
	StringBuf captionText = ImageLoader.getText(197);
}
