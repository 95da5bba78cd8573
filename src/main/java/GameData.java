/**
 * Texts by id as StringBufs, and the game's numbers (table 29114, one per row): 0-7 the percentages
 * of strength, dexterity, intellect, willpower and vitality that make the derived stats.
 */
final class GameData {
	static GameData instance = new GameData();
	private PackedTable values = new PackedTable();

	final void load() {
		this.values.load(29114);
	}

	final int getValue(int id) {
		return this.values.readField(id, 0);
	}

	static StringBuf getText(int id) {
		return ClassTable.textAt(id);
	}
}
