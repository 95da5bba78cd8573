/*
 * The tests work the in-game menu with key presses through small helpers that build on each other.
 * openMenu and waitForMenu wait for MenuScreen to reach state 100, menuEntry presses down a given
 * number of times and fires, and saveToSlot1 and openLoadScreen start from menuEntry. Each test
 * checks its result through GameState, BaseScene, the entity registry and the script's fields. The
 * restart tests pass "file" to the driver and clear the slots they use, so only what the test
 * saved can be loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

/**
 * The in-game menu (left soft key) in the story and in the battle: saving to a slot and loading
 * it back, in the running game and after a restart from the title; an empty slot; quitting.
 */
public class MenuSaveTest {
	/** From the game to the menu's entry: the left soft key, then down to it and fire. */
	private static void openMenu() {
		GameDriver.key(GameDriver.LEFT_SOFT);
		// The menu counts as open only when its state field reads 100, not as soon as it becomes
		// current, so key presses wait for that.
		waitForMenu();
	}

	private static void waitForMenu() {
		GameDriver.waitFor("the menu", () -> GameState.current instanceof MenuScreen
				&& (Integer) GameDriver.get(GameState.current, "state") == 100);
	}

	/**
	 * entry counts down presses from the first row: the tests use 1 for save, 3 for load and 6 for
	 * quit.
	 */
	private static void menuEntry(int entry) {
		openMenu();
		for (int i = 0; i < entry; i++) {
			GameDriver.key(GameDriver.DOWN);
		}
		GameDriver.key(GameDriver.FIRE);
	}

	/** Menu entry 1, slot 1: saves; back to the game. */
	private static void saveToSlot1() {
		menuEntry(1);
		GameDriver.waitFor("the slots", () -> GameState.current instanceof SlotScreen);
		GameDriver.key(GameDriver.FIRE);
		// The first fire saves to slot 1 straight away, with no question before the popup.
		assertEquals("存档1已保存", GameDriver.popup());
		// Fire closes the popup, then two right soft presses leave the slot screen and the menu.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.key(GameDriver.RIGHT_SOFT);
	}

	/** Menu entry 3, yes (the left soft key answers the first button): the load screen. */
	private static void openLoadScreen() {
		menuEntry(3);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the slots", () -> GameState.current instanceof SlotScreen);
	}

	private static Point at(Actor a) {
		return a.getPosition(new Point(0, 0));
	}

	@Test
	public void theMenuOpensAndClosesInTheStoryAndInTheBattle() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		final GameState story = GameState.current;
		// The load screen's back key brings back the menu.
		openLoadScreen();
		// The second right soft press returns the same story state object, not a new one.
		GameDriver.key(GameDriver.RIGHT_SOFT);
		waitForMenu();
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertSame(story, GameState.current);
		GameDriver.newGameToBattle();
		openMenu();
		// In the battle the menu's owner is the current scene, which the right soft key returns
		// to.
		assertSame(BaseScene.current, GameState.current.owner);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertTrue(GameState.current instanceof GameStateBattle);
	}

	@Test
	public void aBattleSavedLoadsBackAsItWasAndAnEmptySlotIsRefused() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit mage = GameDriver.acting();
		// Hit points are lowered by 7 before the save, so the loaded value can be told apart from
		// a fresh unit's.
		int hp = mage.stats.hp - 7;
		mage.stats.hp = hp;
		saveToSlot1();
		// Up and fire move the mage after the save, from y 12 to 11; the load below must undo this
		// move.
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		assertEquals(11, at(mage).y);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		// The wait needs another unit to be acting in state 22, so the battle has moved past the
		// saved point.
		GameDriver.waitFor("the next turn", () -> GameState.current instanceof GameStateBattle
				&& GameDriver.battleState() == 22 && GameDriver.acting() != mage);
		// Load: slot 2 (empty), then slot 1.
		openLoadScreen();
		// Down selects slot 2, which holds nothing, so loading is refused with a popup and the
		// slot screen stays.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertEquals("存档2是空的", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		// Fire closes the popup, up returns to slot 1, and fire loads it.
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the battle loaded", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 22);
		Unit loaded = GameDriver.acting();
		// Loading builds new unit objects, so the reference differs while type, place and hit
		// points match the saved state: (3,12) is where the mage stood before it moved to y 11.
		assertNotSame(mage, loaded);
		assertEquals(1, loaded.typeId);
		assertEquals(3, at(loaded).x);
		assertEquals(12, at(loaded).y);
		assertEquals(hp, loaded.stats.hp);
		// The registry is rebuilt from the save as well: the mage at its cell, a unit at (9,11)
		// and 7 objects in all.
		assertSame(loaded, EntityRegistry.instance.objectAt(3, 12));
		assertTrue(EntityRegistry.instance.objectAt(9, 11) instanceof Unit);
		assertEquals(7, EntityRegistry.instance.size());
		// The loaded battle plays on: the mage moves.
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		// Right and fire move the loaded mage from x 3 to 4, which shows that input reaches the
		// units built by the load.
		assertEquals(4, at(loaded).x);
	}

	@Test
	public void aBattleShowsItsChestAndItsSaveLoadedAfterARestartTakesTheCursorKeys() {
		GameDriver.startToTitle(false, "file");
		// Slot 1 is deleted first, so the later load can read only what this test saves.
		SaveStore.delete("slot1");
		GameDriver.newGameToBattle("file");
		GameDriver.deployAll();
		Actor chest = EntityRegistry.instance.objectAt(5, 12);
		// The chest is drawn at its cell times 16 plus an offset of 8 and 10, minus the camera;
		// cell (5,12) gives 88 and 202 before the view is subtracted.
		assertEquals(5 * 16 + 8 - TileMapManager.state.viewX, chest.pixelX);
		assertEquals(12 * 16 + 10 - TileMapManager.state.viewY, chest.pixelY);
		saveToSlot1();
		GameDriver.startToTitle(false, "file");
		// A fresh run has no map cursor sprite yet; this JVM kept the last game's.
		Theme.cursorView = null;
		// From the title, fire opens the slots, fire picks slot 1, and the left soft key answers
		// yes to load it.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the slots", () -> GameState.current instanceof SlotScreen);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the battle loaded", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 22);
		// The Point is read once and checked again after the key, so the test passes only if the
		// scene changes this same object; the half-second pause gives the key time to take effect.
		Point cursor = (Point) GameDriver.get(BaseScene.current, "cursorPos");
		int x = cursor.x;
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.pause(500);
		assertEquals(x + 1, cursor.x);
	}

	@Test
	public void withEverySlotSavedTheTitleStartsANewGameOrGoesOnAfterARestart() {
		GameDriver.startToTitle(false, "file");
		// Slots 1 to 3 are deleted only when they exist, so each run starts with none of them
		// saved.
		for (int i = 1; i <= 3; i++) {
			if (SaveStore.exists("slot" + i)) {
				SaveStore.delete("slot" + i);
			}
		}
		GameDriver.newGameToStory();
		GameDriver.waitFor("the first text", () -> GameDriver.get(GameState.current, "message") != null);
		// pc is the script's position at its first text; the game that is loaded later must be at
		// this point or past it.
		int pc = Script.instance.currentScript.pc;
		saveToSlot1();
		// SlotScreen.save is called directly, under the canvas lock, so slots 2 and 3 hold the
		// same game without going through the menu again.
		synchronized (GameCanvas.instance) {
			SlotScreen.save("slot2");
			SlotScreen.save("slot3");
		}
		// Fire on a saved slot asks: no starts a new game there, yes goes on with the saved one.
		GameDriver.startToTitle(false, "file");
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the slots", () -> GameState.current instanceof SlotScreen);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		// No on the question opens the start options in state 1, where fire starts a new game in
		// story mode 1.
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the start options", () -> GameState.current instanceof StartOptionsScreen
				&& (Integer) GameDriver.get(GameState.current, "state") == 1);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the new game's opening", () -> GameState.current instanceof GameScene && NumUtil.storyMode == 1);
		GameDriver.startToTitle(false, "file");
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the slots", () -> GameState.current instanceof SlotScreen);
		GameDriver.key(GameDriver.FIRE);
		// Yes on the same question loads slot 1 instead, and the story resumes in script 9403 on
		// map 7000 with two members.
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the story again", () -> GameState.current instanceof GameScene);
		assertEquals(9403, Script.instance.currentScriptId);
		assertTrue(Script.instance.currentScript.pc >= pc);
		assertEquals(2, Party.instance.members.size());
		assertEquals(7000, TileMapManager.state.loadedId);
	}

	@Test
	public void quittingAsksFirstAndEndsTheGame() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		// Entry 6 is quit; the first right soft press answers no and leaves the menu up, so fire
		// asks again.
		menuEntry(6);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the menu", () -> GameState.current instanceof MenuScreen);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		// The MIDlet is kept before the final key, so the wait can see the emulator's current
		// MIDlet change away from it.
		final Object midlet = GameCanvas.instance.midlet;
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
