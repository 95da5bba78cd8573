import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Hiding the game pauses it; fire resumes it and restarts the music. */
public class PauseTest {
	@Test
	public void hidingPausesAndFireResumesWithMusic() {
		GameDriver.startToTitle(true);
		GameState title = GameState.current;
		GameCanvas.instance.hideNotify();
		assertTrue(NumUtil.active);
		Player before = (Player) GameDriver.get(GameCanvas.instance, "player");
		assertEquals(Player.PREFETCHED, before.getState());
		// Other keys leave the pause screen up.
		GameDriver.key(GameDriver.DOWN);
		assertTrue(NumUtil.active);
		assertEquals(0, GameDriver.get(title, "choice"));
		GameDriver.key(GameDriver.FIRE);
		assertFalse(NumUtil.active);
		assertSame(title, GameState.current);
		Player after = (Player) GameDriver.get(GameCanvas.instance, "player");
		assertEquals(Player.STARTED, after.getState());
	}
}
