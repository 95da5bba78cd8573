import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The right soft key on the save-slot screen or the start options goes back one screen. */
public class SlotScreenBackTest {
	@Test
	public void rightSoftKeyGoesBackOneScreen() {
		GameDriver.startToTitle(false);
		GameState title = GameState.current;
		GameDriver.toStartOptions();
		GameState slots = GameState.current.owner;
		assertTrue(slots instanceof SlotScreen);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(slots, GameState.current);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(title, GameState.current);
	}
}
