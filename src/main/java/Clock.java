/**
 * The player's money and items.
 */
final class Clock {
	static Clock instance = new Clock();
	static int coins;
	ObjectList items = new ObjectList();

	/** The items of category in the bag. */
	static ObjectList listItems(int category) {
		ObjectList list = new ObjectList();
		for (int i = 0; i < instance.items.size(); i++) {
			Cell item = (Cell) instance.items.getAt(i);
			if (item.getCategory() == category) {
				item.index = i;
				item.value = String.valueOf(item.count);
				list.add(item);
			}
		}
		return list;
	}

	/** The bag's item that lends skill (its stat change of type 14), or null. */
	static Cell itemFor(int skill) {
		for (int i = 0; i < instance.items.size(); i++) {
			Cell item = (Cell) instance.items.getAt(i);
			for (int k = 0; item.typeAt(k) != -1; k++) {
				if (item.typeAt(k) == 14 && item.valueAt(k) == skill) {
					return item;
				}
			}
		}
		return null;
	}

	/** Takes count of the stack out of the bag; an empty stack goes. */
	final void removeItem(Cell item, int count) {
		item.count -= count;
		if (item.count <= 0) {
			this.items.remove(item);
		}
	}

	final void addGold(int amount) {
		coins += amount;
	}

	/** Puts the items in the bag, on a stack of the same id if there is one. */
	final void addItem(Cell item) {
		for (int i = 0; i < this.items.size(); i++) {
			Cell stack = (Cell) this.items.getAt(i);
			if (stack.id == item.id) {
				stack.count += item.count;
				return;
			}
		}
		this.items.add(item);
	}

	static int getCoins() {
		return coins;
	}
}
