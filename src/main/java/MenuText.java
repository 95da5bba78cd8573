/** Menu labels read from the texts. */
final class MenuText {
	static MenuText shared = new MenuText();
	/** The start options: normal (300) and hard (301). */
	String[] options = { ImageLoader.getText(300).text, ImageLoader.getText(301).text };
}
