import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end of the shipped story (script 9401 after the stage): the ending text scrolls; a key
 * before it has scrolled far enough does nothing; then the right soft key returns to the title.
 * The game is cleared: the hard difficulty opens, also after a restart.
 */
public class EndingTest {
	@Test
	public void theEndingScrollsClearsTheGameAndANewGameStartsAfresh() {
		GameDriver.startToTitle(false, "file");
		for (int i = 1; i <= 3; i++) {
			if (SaveStore.exists("slot" + i)) {
				SaveStore.delete("slot" + i);
			}
		}
		GameDriver.winToShop("file");
		// No game cleared before this one; the game ends with money and a herb.
		GameSaveManager.settings.totalScore = 0;
		Bag.coins = 50;
		Item herb = new Item();
		herb.id = 1;
		herb.count = 1;
		Bag.instance.addItem(herb);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the ending", () -> GameCanvas.state == 1);
		GameCanvas.instance.keyPressed(GameDriver.RIGHT_SOFT);
		GameCanvas.instance.keyReleased(GameDriver.RIGHT_SOFT);
		assertEquals(1, GameCanvas.state);
		GameDriver.waitFor("the text scrolled", () -> GameCanvas.scrollY <= -20);
		GameCanvas.instance.keyPressed(GameDriver.RIGHT_SOFT);
		GameCanvas.instance.keyReleased(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the title menu", () -> GameState.current instanceof TitleScreen && GameCanvas.state == 0);
		// The hard difficulty is open now, and stays open after a restart; a new game has no money and an empty bag.
		startHard();
		assertEquals(0, Bag.coins);
		assertTrue(Bag.instance.items.isEmpty());
		GameDriver.startToTitle(false, "file");
		startHard();
	}

	private static void startHard() {
		GameDriver.toStartOptions();
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the opening scroll", () -> GameState.current instanceof GameScene && NumUtil.storyMode == 1);
		assertEquals(1, App.session.difficulty);
	}
}
