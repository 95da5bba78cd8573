/**
 * Loads the data the game reads at start.
 */
final class db {
	static db instance = new db();

	final void init() {
		TextTable.load();
		LevelTable.load();
	}
}
