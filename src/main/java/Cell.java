/**
 * A stack of count items of one id. Table 29113 holds a row per item: its category, its code, then
 * pairs of StatUpdater cell type and value, ended by type -1.
 */
class Cell extends Persistent {
	static PackedTable table = new PackedTable();
	int id;
	int count;

	final int getCategory() {
		return table.readField(this.id, 0);
	}

	final int getCode() {
		return table.readField(this.id, 1);
	}

	/** The type of the index-th stat change, -1 past the last. */
	final int typeAt(int index) {
		return table.hasField(this.id, 2 + 2 * index) ? table.readField(this.id, 2 + 2 * index) : -1;
	}

	final int valueAt(int index) {
		return table.readField(this.id, 3 + 2 * index);
	}
}
