/**
 * The stages, from /res_data/29001: one line a stage, its columns separated by tabs: the
 * number shown, the name, (unused), the values of script variables 0 and 5, 2 and 3, and the
 * objective text.
 */
final class LevelTable {
	static final int RESOURCE_ID = 29001;
	static String[][] rows;

	static void load() {
		String[] lines = TextTable.split(TextTable.read(RESOURCE_ID), '\n');
		rows = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			rows[i] = TextTable.split(lines[i], '\t');
		}
	}
}
