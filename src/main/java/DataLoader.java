/**
 * Loads the data the game reads at start.
 */
final class DataLoader {
	static DataLoader instance = new DataLoader();

	final void init() {
		TextTable.load();
		LevelTable.load();
		GameData.instance.load();
		(ItemTable.classChanges = new PackedTable()).load(29094);
		(ItemTable.changeRequirements = new PackedTable()).load(29095);
		(ItemTable.learnableSkills = new PackedTable()).load(29096);
		Skill.table.load(29112);
		Item.table.load(29113);
		SkillBook.initTable();
		StatUpdater.instance.loadTables();
	}
}
