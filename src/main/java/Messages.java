/**
 * Texts of the battle's line-up questions: 185 no free cell left, 186 the line-up is full, 187
 * their caption.
 */
final class Messages {
	static Messages instance = new Messages();
	StringBuf noSpaceText = ImageLoader.getText(185);
	StringBuf fullText = ImageLoader.getText(186);
	StringBuf captionText = ImageLoader.getText(187);
}
