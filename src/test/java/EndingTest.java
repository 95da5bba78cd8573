import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The end of the shipped story (script 9401 after the stage): the ending text scrolls; a key
 * before it has scrolled far enough does nothing; then the right soft key returns to the title,
 * from which a new game starts.
 */
public class EndingTest {
	@Test
	public void theEndingScrollsAndReturnsToTheTitle() {
		GameDriver.winToShop();
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the ending", () -> GameCanvas.state == 1);
		GameCanvas.instance.keyPressed(GameDriver.RIGHT_SOFT);
		GameCanvas.instance.keyReleased(GameDriver.RIGHT_SOFT);
		assertEquals(1, GameCanvas.state);
		GameDriver.waitFor("the text scrolled", () -> GameCanvas.scrollY <= -20);
		GameCanvas.instance.keyPressed(GameDriver.RIGHT_SOFT);
		GameCanvas.instance.keyReleased(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the title menu", () -> GameState.current instanceof CreditsScreen && GameCanvas.state == 0);
		GameDriver.toStartOptions();
	}
}
