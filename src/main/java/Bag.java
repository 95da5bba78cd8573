/**
 * The player's money and items: a stack holds at most 99, and the item shop sells and buys the
 * items of category 3 (primary: things to use) and 1 (secondary: things to wear).
 */
final class Bag {
	static Bag instance = new Bag();
	static int coins;
	ObjectList items = new ObjectList();

	/** The items of category in the bag. */
	static ObjectList listItems(int category) {
		ObjectList list = new ObjectList();
		for (int i = 0; i < instance.items.size(); i++) {
			Item item = (Item) instance.items.getAt(i);
			if (item.getCategory() == category) {
				item.index = i;
				item.value = String.valueOf(item.count);
				list.add(item);
			}
		}
		return list;
	}

	/** The bag's item that lends skill, or null. */
	static Item itemFor(int skill) {
		for (int i = 0; i < instance.items.size(); i++) {
			Item item = (Item) instance.items.getAt(i);
			if (item.lentSkill() == skill) {
				return item;
			}
		}
		return null;
	}

	/** Takes count of the stack out of the bag; an empty stack goes. */
	final void removeItem(Item item, int count) {
		item.count -= count;
		if (item.count <= 0) {
			this.items.remove(item);
		}
	}

	/** The number of stacks in the bag. */
	static int count() {
		return instance.items.size();
	}

	static Item findItem(int id) {
		for (int i = 0; i < instance.items.size(); i++) {
			Item item = (Item) instance.items.getAt(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	final ObjectList primaryItems() {
		return listItems(3);
	}

	final ObjectList secondaryItems() {
		return listItems(1);
	}

	/** Adds amount (less than 0 to pay); false, and nothing paid, when the money is short. */
	final boolean addMoney(int amount) {
		if (coins + amount < 0) {
			return false;
		}
		coins += amount;
		return true;
	}

	/** Puts amount of item id in the bag; false, and nothing added, past 99 on the stack. */
	final boolean addItem(int id, int amount) {
		Item stack = findItem(id);
		if (stack != null && stack.count + amount > 99) {
			return false;
		}
		Item item = new Item();
		item.load(id);
		item.count = amount;
		this.addItem(item);
		return true;
	}

	/** amount + step, kept from 1 to what the money pays for and the stack holds; 0 when not even one. */
	final int clampBuyAmount(Item item, int amount, int step) {
		Item stack = findItem(item.id);
		int most = Math.min(coins / Math.max(1, item.getPrice()), 99 - (stack == null ? 0 : stack.count));
		return most < 1 ? 0 : ByteCodec.stepToward(1, most, amount, step);
	}

	/** amount + step, kept from 1 to the number held. */
	final int clampSellAmount(Item item, int amount, int step) {
		return ByteCodec.stepToward(1, item.count, amount, step);
	}

	final void addGold(int amount) {
		coins += amount;
	}

	/** Puts the items in the bag, on a stack of the same id if there is one. */
	final void addItem(Item item) {
		for (int i = 0; i < this.items.size(); i++) {
			Item stack = (Item) this.items.getAt(i);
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
