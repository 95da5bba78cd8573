/*
 * The test clears the emulator's stored data and then drives the settings screen with keys,
 * reading GameCanvas fields by reflection through canvas(). It checks that music and both speeds
 * change as soon as their key is pressed. It then quits from the title menu and starts again to
 * see which values were kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Title menu -> settings: music off and on, the two speeds take effect at once, and after quitting
 * and starting again the speeds are as they were left.
 */
public class SettingsTest {
	private static Object canvas(String field) {
		return GameDriver.get(GameCanvas.instance, field);
	}

	@Test
	public void musicAndSpeedsChangeAtOnceAndTheSpeedsOutliveARestart() {
		// Deleting the emulator's folder in the home directory removes settings from earlier runs,
		// so 60 and 0 below are the starting values.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		GameDriver.startToTitle(true, "file");
		GameState title = GameState.current;
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameState.current instanceof SettingsScreen);

		// The first right press turns music off and drops the player; the second turns it on again
		// with a started player.
		GameDriver.key(GameDriver.RIGHT);
		assertEquals(0, GameCanvas.instance.volume);
		assertNull(canvas("player"));
		GameDriver.key(GameDriver.RIGHT);
		assertEquals(2, GameCanvas.instance.volume);
		assertEquals(Player.STARTED, ((Player) canvas("player")).getState());

		assertEquals(60, canvas("frameInterval"));
		// Down moves to the frame interval, and left raises it from 60 to 70.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.LEFT);
		assertEquals(70, canvas("frameInterval"));
		assertEquals(0, canvas("animationSpeed"));
		// On the next row, two right presses take the animation speed from 0 to 2.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		assertEquals(2, canvas("animationSpeed"));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(title, GameState.current);

		// Quit from the title menu and start again.
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameCanvas.instance.midlet);
		GameDriver.startToTitle(false, "file");
		// The speeds come back as they were left, while the volume reads 0 after a start with
		// false, although it was left at 2.
		assertEquals(70, canvas("frameInterval"));
		assertEquals(2, canvas("animationSpeed"));
		assertEquals(0, GameCanvas.instance.volume);
	}

	/**
	 * Children are deleted before their folder, because File.delete does not remove a folder that
	 * still has content; listFiles gives null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}
}
