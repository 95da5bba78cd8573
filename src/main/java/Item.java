/**
 * A stack of count items of one id (140 is money). Table 29113 holds a row per item: its category,
 * its code, its price, then pairs of StatUpdater stat type and value, ended by type -1. Its name is
 * text 700 + id, its description 750 + id.
 */
class Item extends Persistent {
	static PackedTable table = new PackedTable();
	int id;
	int count;
	/** Its place in the bag and the count shown, as Bag.listItems gives them. */
	int index;
	String value;

	final int getCategory() {
		return table.readField(this.id, 0);
	}

	final int getCode() {
		return table.readField(this.id, 1);
	}

	final int getPrice() {
		return table.readField(this.id, 2);
	}

	final StringBuf getName() {
		return GameData.getText(700 + this.id);
	}

	final void load(int id) {
		this.id = id;
	}

	/** The description, text 750 + id. */
	final StringBuf getDescription() {
		return GameData.getText(750 + this.id);
	}

	StringBuf getOverlay() {
		return StringBuf.newStrBuf(this.getName());
	}

	StringBuf getMenu() {
		return this.getDescription();
	}

	StringBuf getPanel() {
		return this.getDescription();
	}

	/** The same items as a new stack for the bag. */
	final Item toItem() {
		Item item = new Item();
		item.id = this.id;
		item.count = this.count;
		return item;
	}

	/** The skill the item lends (its stat change of type 14), -1 for none. */
	final int lentSkill() {
		for (int k = 0; this.typeAt(k) != -1; k++) {
			if (this.typeAt(k) == 14) {
				return this.valueAt(k);
			}
		}
		return -1;
	}

	/** The type of the index-th stat change, -1 past the last. */
	final int typeAt(int index) {
		return table.hasField(this.id, 3 + 2 * index) ? table.readField(this.id, 3 + 2 * index) : -1;
	}

	final int valueAt(int index) {
		return table.readField(this.id, 4 + 2 * index);
	}
}
