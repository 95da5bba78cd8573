import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The item shop the story opens after the first stage (script command 214, shop 0): buying a
 * herb, a purchase beyond the money refused, selling it, an exchange refused and then made: two
 * herbs for the book that lends the slow skill.
 */
public class ItemShopTest {
	private static int state(GameState shop) {
		return (Integer) GameDriver.get(shop, "state");
	}

	/** From the shop's first menu: entry 0 (things to use) or 2 (exchanges), then buy (0) or sell (1). */
	private static void openList(final GameState shop, int entry, int sell) {
		GameDriver.waitFor("the shop's menu", () -> GameState.current == shop && state(shop) == 0
				&& (Integer) GameDriver.get(shop, "tab") == 0);
		// Down moves from the first row to the second: entry 0 to 2.
		if (entry == 2) {
			GameDriver.key(GameDriver.DOWN);
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("buy or sell", () -> (Integer) GameDriver.get(shop, "tab") == 1 && state(shop) == 0);
		if (sell == 1) {
			GameDriver.key(GameDriver.RIGHT);
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the list", () -> state(shop) == 4);
	}

	/** From a list back to the shop's first menu. */
	private static void back(final GameState shop) {
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("buy or sell", () -> (Integer) GameDriver.get(shop, "tab") == 1 && state(shop) == 0);
		GameDriver.key(GameDriver.RIGHT_SOFT);
	}

	/** Fire, fire to confirm, fire on yes; returns the message. */
	private static String trade() {
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the message", () -> GameDriver.popup() != null);
		String text = GameDriver.popup();
		GameDriver.key(GameDriver.FIRE);
		return text;
	}

	@Test
	public void buySellAndExchange() {
		final GameState shop = GameDriver.winToShop();
		Bag.coins = 30;
		int herbs = Bag.findItem(1) == null ? 0 : Bag.findItem(1).count;
		openList(shop, 0, 0);
		assertEquals("药草1个\u0000购买成功！", trade());
		assertEquals(10, Bag.getCoins());
		assertEquals(herbs + 1, Bag.findItem(1).count);
		// 10 left: a herb costs 20.
		GameDriver.key(GameDriver.FIRE);
		assertEquals("金钱不足", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		back(shop);
		openList(shop, 0, 1);
		assertEquals("药草1个\u0000出售成功！", trade());
		assertEquals(30, Bag.getCoins());
		// The exchange wants two herbs.
		Item held = Bag.findItem(1);
		if (held != null) {
			Bag.instance.removeItem(held, held.count);
		}
		back(shop);
		openList(shop, 2, 0);
		// Fire shows the exchange's description, then makes it.
		GameDriver.key(GameDriver.FIRE);
		assertEquals("两个药草换一本迟缓之书。", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the refusal", () -> GameDriver.popup() != null);
		assertEquals("需要药草2个", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		Bag.instance.addItem(1, 2);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the exchange", () -> GameDriver.popup() != null);
		assertEquals("获得了迟缓之书!", GameDriver.popup());
		assertNull(Bag.findItem(1));
		assertEquals(1, Bag.findItem(2).count);
		assertTrue(Script.instance.getFlag(1) == 1);
	}
}
