/*
 * GameDriver.boot starts the MIDlet from scratch, and the test waits for the splash screen's state
 * 2, the music question. A left soft press then leads to the title with volume 2, a started player
 * and a 240 by 320 screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Start: logos, the music question, "please wait", the title menu. */
public class StartTest {
	@Test
	public void leftSoftKeyTurnsTheMusicOnAndTheTitleMenuFollows() {
		GameDriver.boot();
		GameDriver.waitFor("the music question", () -> GameState.current instanceof SplashScreen
				&& (Integer) GameDriver.get(GameState.current, "state") == 2);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the title menu", () -> GameState.current instanceof TitleScreen);
		assertEquals(2, GameCanvas.instance.volume);
		Player player = (Player) GameDriver.get(GameCanvas.instance, "player");
		assertEquals(Player.STARTED, player.getState());
		assertTrue(UiRenderer.screenWidth == 240 && UiRenderer.screenHeight == 320);
	}
}
