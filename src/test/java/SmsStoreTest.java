import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SMS store (menu entry 0): a product's offer, sending, the failure the billing stand-in
 * always gives, back to the store; and, from the tests alone, what a paid answer grants.
 */
public class SmsStoreTest {
	/** Billing that answers paid; only the tests use it. */
	static final class PaidBilling extends SmsBilling {
		boolean send(int product) {
			return true;
		}
	}

	private static void toStore() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the menu", () -> GameState.current instanceof MenuScreen
				&& (Integer) GameDriver.get(GameState.current, "state") == 100);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the store", () -> GameState.current instanceof SmsStoreScreen);
	}

	@Test
	public void aProductIsOfferedSentRefusedAndNothingIsGranted() {
		toStore();
		int coins = Bag.getCoins();
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameCanvas.instance.inDialog);
		assertEquals(1, SmsDialog.product);
		assertEquals(0, GameCanvas.dialog.state);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the failure page", () -> GameCanvas.dialog.state == 2);
		assertEquals(coins, Bag.getCoins());
		assertEquals(0, GameCanvas.dialog.purchaseCounts[1]);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameCanvas.dialog.state);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertFalse(GameCanvas.instance.inDialog);
		assertTrue(GameState.current instanceof SmsStoreScreen);
	}

	@Test
	public void aPaidAnswerGrantsEachProduct() {
		toStore();
		SmsBilling unpaid = SmsBilling.instance;
		SmsBilling.instance = new PaidBilling();
		try {
			int coins = Bag.getCoins();
			// The store's rows are products 1 to 3: coins, then the two stat boosts.
			for (int row = 0; row < 3; row++) {
				GameDriver.key(GameDriver.FIRE);
				GameDriver.key(GameDriver.LEFT_SOFT);
				GameDriver.waitFor("the success page", () -> GameCanvas.dialog.state == 1);
				GameDriver.key(GameDriver.LEFT_SOFT);
				assertFalse(GameCanvas.instance.inDialog);
				assertEquals(1, GameCanvas.dialog.purchaseCounts[row + 1]);
				GameDriver.key(GameDriver.DOWN);
			}
			assertEquals(coins + 50000, Bag.getCoins());
			// The boosts raise the stats of a unit of the party in a new game that uses them.
			Unit hero = (Unit) Party.instance.members.getAt(0);
			StatUpdater.instance.recalculate(hero);
			int strength = hero.stats.current.strength;
			GameCanvas.dialog.useBonus = true;
			StatUpdater.instance.recalculate(hero);
			assertEquals(strength + GameCanvas.dialog.strengthScale, hero.stats.current.strength);
		} finally {
			SmsBilling.instance = unpaid;
		}
	}
}
