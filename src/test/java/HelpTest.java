import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Title menu -> help: the topics, a topic's pages, back, and closing the help. */
public class HelpTest {
	private static Object help(String field) {
		return GameDriver.get(GameState.current, field);
	}

	@Test
	public void topicsPagesBackAndClose() {
		GameDriver.startToTitle(false);
		GameState title = GameState.current;
		for (int i = 0; i < 3; i++) {
			GameDriver.key(GameDriver.DOWN);
		}
		GameDriver.key(GameDriver.FIRE);
		GameState helpScreen = GameState.current;
		assertTrue(helpScreen instanceof HelpScreen);
		assertEquals(0, help("selectedIndex"));
		GameDriver.key(GameDriver.UP);
		assertEquals(6, help("selectedIndex"));
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(1, help("selectedIndex"));

		// Topic 1's text runs over more than one page.
		GameDriver.key(GameDriver.FIRE);
		assertEquals(1, help("mode"));
		int lastPage = (Integer) help("pageCount");
		assertTrue(lastPage >= 1);
		for (int i = 0; i < lastPage + 2; i++) {
			GameDriver.key(GameDriver.DOWN);
		}
		assertEquals(lastPage, help("pageIndex"));
		GameDriver.key(GameDriver.UP);
		assertEquals(lastPage - 1, help("pageIndex"));

		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertEquals(0, help("mode"));
		assertEquals(0, help("pageIndex"));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(title, GameState.current);
		// Closing the help releases the menu it loaded.
		assertNull(GameDriver.get(helpScreen, "menu"));
	}
}
