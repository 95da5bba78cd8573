/** Menu labels read from the texts. */
final class MenuText {
	static MenuText shared = new MenuText();
	/** The start options: normal (300) and hard (301). */
	String[] options = { GameData.getText(300).text, GameData.getText(301).text };
	/** The item shop: buying and selling (302, 303), yes and no (16, 17), and the choices of each of its lists. */
	String[] modeNames = { GameData.getText(302).text, GameData.getText(303).text };
	String[] buttonLabels = { GameData.getText(16).text, GameData.getText(17).text };
	String[][] modeOptions = { this.modeNames, this.modeNames, { GameData.getText(304).text, GameData.getText(305).text } };
}
