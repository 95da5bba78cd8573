/**
 * Texts of the battle's line-up questions: 185 no free cell left, 186 the line-up is full, 187
 * their caption.
 */
final class Messages {
	static Messages instance = new Messages();
	StringBuf noSpaceText = GameData.getText(185);
	StringBuf fullText = GameData.getText(186);
	StringBuf captionText = GameData.getText(187);
}
