import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game: title -> start -> save slot -> the start options -> the opening scroll -> the
 * story scene with its text, actor move, wait, fade and choice, each choice taking its branch.
 */
public class NewGameTest {
	private static String message() {
		StringBuf text = (StringBuf) GameDriver.get(GameState.current, "message");
		return text == null ? null : text.text;
	}

	private static void waitForMessage(final int textId) {
		GameDriver.waitFor("text " + textId, () -> GameState.current instanceof GameScene
				&& GameData.getText(textId).text.equals(message()));
	}

	/** From the title menu to the opening scroll, checking the refused hard option on the way. */
	private static void startNewGame() {
		GameDriver.toStartOptions();
		assertTrue(GameState.current.owner instanceof SlotScreen);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameState.current instanceof TextLabel);
		assertEquals(GameData.getText(191).text, GameDriver.get(GameState.current, "content"));
		GameDriver.key(GameDriver.FIRE);
		assertTrue(GameState.current instanceof StartOptionsScreen);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the opening scroll", () -> GameState.current instanceof GameScene && NumUtil.storyMode == 1);
		assertEquals(0, App.session.difficulty);
	}

	/** The story up to its choice: text, the actor's walk, the wait and the fade. */
	private static void playToChoice() {
		GameDriver.key(GameDriver.LEFT_SOFT);
		waitForMessage(400);
		// The walk's target is map x 160, drawn where the scrolled camera puts it.
		GameDriver.waitFor("the actor's walk", () -> GameScene.actors[0] != null
				&& GameScene.actors[0].x == 160 - TileMapManager.state.viewX);
		// The fade-out runs its ten passes, then the fade-in, before the next text.
		final WaitAction fade = (WaitAction) GameDriver.get(GameState.current, "waitAction");
		GameDriver.waitFor("the fade-out", () -> fade.x == 1 && fade.y == 0 && fade.elapsed == 10);
		waitForMessage(401);
		assertEquals(1, fade.y);
		assertEquals(10, fade.elapsed);
		GameDriver.waitFor("the choice", () -> GameState.current instanceof Dialog);
	}

	@Test
	public void newGamePlaysTheStoryAndEachChoiceTakesItsBranch() {
		GameDriver.startToTitle(false);
		startNewGame();
		playToChoice();
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertEquals(2, Script.instance.get(10));
		waitForMessage(405);
		GameDriver.waitFor("the stage card", () -> GameState.current instanceof StageCardScreen);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the battle", () -> BaseScene.current instanceof GameStateBattle);

		GameDriver.startToTitle(false);
		startNewGame();
		playToChoice();
		GameDriver.key(GameDriver.FIRE);
		assertEquals(1, Script.instance.get(10));
		waitForMessage(404);
	}
}
