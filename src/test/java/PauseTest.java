import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Hiding the game (the emulator pauses the MIDlet when its window is iconified, and starts it
 * again when it comes back) shows the pause screen; fire resumes it and restarts the music.
 */
public class PauseTest {
	@Test
	public void hidingPausesAndFireResumesWithMusic() throws Exception {
		GameDriver.startToTitle(true);
		GameState title = GameState.current;
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(GameCanvas.instance.midlet);
		midlet.pauseApp();
		midlet.startApp();
		assertTrue(NumUtil.paused);
		Player before = (Player) GameDriver.get(GameCanvas.instance, "player");
		assertEquals(Player.PREFETCHED, before.getState());
		// Other keys leave the pause screen up.
		GameDriver.key(GameDriver.DOWN);
		assertTrue(NumUtil.paused);
		assertEquals(0, GameDriver.get(title, "choice"));
		GameDriver.key(GameDriver.FIRE);
		assertFalse(NumUtil.paused);
		assertSame(title, GameState.current);
		Player after = (Player) GameDriver.get(GameCanvas.instance, "player");
		assertEquals(Player.STARTED, after.getState());
		// The stopped player is released, not left behind.
		assertEquals(Player.CLOSED, before.getState());
	}
}
