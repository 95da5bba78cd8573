/*
 * The test starts with music off and drives the title menu with keys, reading its choice, mode and
 * page fields by reflection. The menu's choice wraps: up from 0 gives 5, and down from 5 gives 0
 * again. "More games" is checked by putting a proxy in the emulator's place, then the about box is
 * paged through, and the exit confirmation is first refused and then accepted, which ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The title menu: its six entries, the about box, "more games" and the exit confirmation. */
public class TitleMenuTest {
	private static int choice() {
		return (Integer) GameDriver.get(GameState.current, "choice");
	}

	@Test
	public void entriesAboutBoxMoreGamesAndExit() {
		GameDriver.startToTitle(false);
		assertEquals(0, GameCanvas.instance.volume);
		assertNull(GameDriver.get(GameCanvas.instance, "player"));
		GameState title = GameState.current;
		assertEquals(0, choice());
		GameDriver.key(GameDriver.UP);
		assertEquals(5, choice());
		GameDriver.key(GameDriver.DOWN);
		assertEquals(0, choice());

		// "more games": one platform request, recorded here in the emulator's place.
		final List<String> urls = new ArrayList<String>();
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Only platformRequest is caught and its argument recorded; every other call is passed on
		// to the saved emulator, so the game keeps running as before.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> method.getName().equals("platformRequest")
						? urls.add((String) args[0]) : method.invoke(emulator, args)));
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the request", () -> urls.size() == 1);
		// The original emulator is put back as soon as the request is seen, so the later exit goes
		// through it.
		MIDletBridge.setMicroEmulator(emulator);
		assertTrue(urls.get(0).startsWith("http://"));
		assertSame(title, GameState.current);

		// About: two pages, fire/up/down turn them, the right soft key closes the box.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(4, choice());
		GameDriver.key(GameDriver.FIRE);
		// mode 1 is the about box, shown over the same title state, and page starts at 0.
		assertEquals(1, GameDriver.get(title, "mode"));
		assertEquals(0, GameDriver.get(title, "page"));
		GameDriver.key(GameDriver.FIRE);
		assertEquals(1, GameDriver.get(title, "page"));
		GameDriver.key(GameDriver.UP);
		assertEquals(0, GameDriver.get(title, "page"));
		GameDriver.key(GameDriver.DOWN);
		assertEquals(1, GameDriver.get(title, "page"));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.get(title, "mode"));

		// Exit: the right soft key returns to the menu, the left soft key ends the MIDlet.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameState.current instanceof ConfirmScreen);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(title, GameState.current);
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameState.current instanceof ConfirmScreen);
		// Before the answer the game's MIDlet is still the current one, so the wait below detects
		// a real change.
		assertSame(GameCanvas.instance.midlet, MIDletBridge.getCurrentMIDlet());
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameCanvas.instance.midlet);
		assertNotSame(GameCanvas.instance.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(GameState.current instanceof TitleScreen);
	}
}
