/** Menu labels read from the texts. */
final class MenuText {
	static MenuText shared = new MenuText();
	/** The start options: normal (300) and hard (301). */
	String[] options = { ImageLoader.getText(300).text, ImageLoader.getText(301).text };
	/** The item shop: buying and selling (302, 303), yes and no (16, 17), and the choices of each of its lists. */
	String[] modeNames = { ImageLoader.getText(302).text, ImageLoader.getText(303).text };
	String[] buttonLabels = { ImageLoader.getText(16).text, ImageLoader.getText(17).text };
	String[][] modeOptions = { this.modeNames, this.modeNames, { ImageLoader.getText(304).text, ImageLoader.getText(305).text } };
}
