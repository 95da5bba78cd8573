/**
 * What the item shop of a story sells: table 29117 holds a row per shop, its title text, then
 * the items it sells; table 29118 a row per exchange: the shop it belongs to, the script flag
 * that marks it done, the item and count it costs, the item and count it gives, its icon, its
 * rate in percent and its three texts (name, description, description once done).
 */
final class ShopStock {
	static ShopStock instance = new ShopStock();
	private static StringBuf title;
	private static ObjectList items = new ObjectList();
	private static ObjectList exchanges = new ObjectList();

	/** Stocks shop. */
	static void load(int shop) {
		clear();
		PackedTable table = new PackedTable();
		table.load(29117);
		title = GameData.getText(table.readField(shop, 0));
		for (int col = 1; table.hasField(shop, col) && table.readField(shop, col) > 0; col++) {
			Item item = new Item();
			item.load(table.readField(shop, col));
			items.add(item);
		}
		table.load(29118);
		for (int row = 0; table.hasField(row, 0); row++) {
			if (table.readField(row, 0) == shop) {
				Exchange exchange = new Exchange();
				exchange.flagId = table.readField(row, 1);
				exchange.costItemId = table.readField(row, 2);
				exchange.costCount = table.readField(row, 3);
				exchange.rewardItemId = table.readField(row, 4);
				exchange.rewardCount = table.readField(row, 5);
				exchange.iconId = table.readField(row, 6);
				exchange.percent = table.readField(row, 7);
				exchange.tilesA = GameData.getText(table.readField(row, 8));
				exchange.tilesB = GameData.getText(table.readField(row, 9));
				exchange.tilesC = GameData.getText(table.readField(row, 10));
				exchanges.add(exchange);
			}
		}
	}

	static StringBuf getTitle() {
		return title;
	}

	static void clear() {
		items.clear();
		exchanges.clear();
	}

	/** The items on sale of category 3. */
	final ObjectList primaryItems() {
		return this.ofCategory(3);
	}

	/** The items on sale of category 1. */
	final ObjectList secondaryItems() {
		return this.ofCategory(1);
	}

	private ObjectList ofCategory(int category) {
		ObjectList list = new ObjectList();
		for (int i = 0; i < items.size(); i++) {
			if (((Item) items.getAt(i)).getCategory() == category) {
				list.add(items.getAt(i));
			}
		}
		return list;
	}

	static ObjectList skillList() {
		return exchanges;
	}
}
