/**
 * Loads the data the game reads at start.
 */
final class DataLoader {
	static DataLoader instance = new DataLoader();

	final void init() {
		// Text, level and game data load first, then the tables from resources 29094–29096 and
		// 29112–29113, then the skill book and stat tables.
		TextTable.load();
		LevelTable.load();
		GameData.instance.load();
		(ClassTable.classChanges = new PackedTable()).load(29094);
		(ClassTable.changeRequirements = new PackedTable()).load(29095);
		(ClassTable.learnableSkills = new PackedTable()).load(29096);
		Skill.table.load(29112);
		Item.table.load(29113);
		SkillBook.initTable();
		StatUpdater.instance.loadTables();
	}
}
