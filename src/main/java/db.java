/**
 * Loads the data the game reads at start.
 */
final class db {
	static db instance = new db();

	final void init() {
		TextTable.load();
		LevelTable.load();
		ImageLoader.instance.load();
		(ItemTable.fontSmall = new PackedTable()).load(29094);
		(ItemTable.fontMedium = new PackedTable()).load(29095);
		(ItemTable.fontLarge = new PackedTable()).load(29096);
		Unit.table.load(29112);
		Cell.table.load(29113);
		AbilityBook.initTable();
		StatUpdater.instance.loadTables();
	}
}
