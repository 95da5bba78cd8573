import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in the emulator in this JVM (one game per test class: surefire forks a JVM for
 * each) and drives it by keys, as a player does.
 */
final class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Boots the MIDlet and answers the music question; returns on the title menu. */
	static void startToTitle(boolean music) {
		startToTitle(music, "memory");
	}

	static void startToTitle(boolean music, String rms) {
		boot(rms);
		waitFor("the music question", () -> GameState.current instanceof SplashScreen
				&& (Integer) get(GameState.current, "state") == 2);
		key(music ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("the title menu", () -> GameState.current instanceof TitleScreen);
	}

	/** From the title menu to the start options, once they take keys. */
	static void toStartOptions() {
		key(FIRE);
		key(FIRE);
		waitFor("the start options", () -> GameState.current instanceof StartOptionsScreen
				&& (Integer) get(GameState.current, "state") == 1);
	}

	/** From the title menu through a new game's slot and start options to the story scene. */
	static void newGameToStory() {
		toStartOptions();
		key(FIRE);
		waitFor("the opening scroll", () -> GameState.current instanceof GameScene && NumUtil.storyMode == 1);
		key(LEFT_SOFT);
		waitFor("the story", () -> NumUtil.storyMode == 2);
	}

	/** The battle's state number. */
	static int battleState() {
		return (Integer) get(BaseScene.current, "state");
	}

	/** The text of the popup on the screen, or null. */
	static String popup() {
		return GameState.current instanceof TextLabel ? (String) get(GameState.current, "content") : null;
	}

	/** A new game, through its story and the stage card, to the battle's conditions screen. */
	static void newGameToConditions() {
		newGameToConditions("memory");
	}

	static void newGameToConditions(String rms) {
		startToTitle(false, rms);
		newGameToStory();
		waitFor("the choice", () -> GameState.current instanceof Dialog);
		key(FIRE);
		waitFor("the stage card", () -> GameState.current instanceof StageCardScreen);
		key(FIRE);
		key(FIRE);
		waitFor("the conditions screen", () -> popup() != null && BaseScene.current instanceof GameStateBattle);
	}

	/** From a new game to the battle's line-up (state 4), past the conditions screen. */
	static void newGameToBattle() {
		newGameToBattle("memory");
	}

	static void newGameToBattle(String rms) {
		newGameToConditions(rms);
		key(FIRE);
		waitFor("the line-up", () -> GameState.current instanceof GameStateBattle && battleState() == 4);
	}

	/** From the line-up: '#' places the party, the opening text closes, the first turn waits for the player. */
	static void deployAll() {
		key('#');
		waitFor("the opening text", () -> popup() != null);
		key(FIRE);
		waitFor("the first turn", () -> GameState.current instanceof GameStateBattle && battleState() == 22);
	}

	/** From a new game, the first stage won at once (every enemy beaten) and the story on to its item shop. */
	static GameState winToShop() {
		return winToShop("memory");
	}

	static GameState winToShop(String rms) {
		newGameToBattle(rms);
		deployAll();
		for (int i = EntityRegistry.instance.size(); i-- > 0;) {
			Unit unit = ((Actor) EntityRegistry.instance.getAt(i)).getUnit();
			if (unit != null && unit.faction == 2) {
				unit.die();
			}
		}
		waitTurn();
		waitFor("the victory banner", () -> battleState() == 41);
		// Fire ends the banner once it has played.
		while (BaseScene.current instanceof GameStateBattle && battleState() == 41) {
			key(FIRE);
		}
		waitFor("the item shop", () -> GameState.current instanceof ItemShopScreen);
		return GameState.current;
	}

	/** In the command menu: the last entry, wait, ends the unit's action. */
	static void chooseWait() {
		waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		key(UP);
		key(FIRE);
	}

	/** At the start of a turn: the unit stays and waits. */
	static void waitTurn() {
		key(FIRE);
		chooseWait();
	}

	/** The unit whose turn it is. */
	static Unit acting() {
		return GameStateBattle.selection.getUnit();
	}

	static void boot() {
		boot("memory");
	}

	/**
	 * rms "file" keeps the record store in files under user.home (the build's own folder), so a
	 * second boot in the same JVM finds what the first one saved.
	 */
	static void boot(String rms) {
		if (GameCanvas.instance != null && MIDletBridge.getCurrentMIDlet() == GameCanvas.instance.midlet) {
			// The game of an earlier test in this JVM ends first, as quitting ends it.
			final App_Start old = GameCanvas.instance.midlet;
			App.instance.quit();
			waitFor("the earlier game to end", () -> MIDletBridge.getCurrentMIDlet() != old);
		}
		// The loop of an earlier game goes on after its MIDlet has ended, also one a test quit itself.
		stopLoop();
		Headless.main(new String[] { "--rms", rms, "--resizableDevice", "240", "320", "--appclassloader", "system",
				"App_Start" });
		waitFor("the canvas", () -> GameCanvas.instance != null && GameCanvas.graphics != null
				&& MIDletBridge.getCurrentMIDlet() == GameCanvas.instance.midlet && GameState.current instanceof SplashScreen);
	}

	/**
	 * Ends the loop thread of the earlier game: a phone ends the VM with the MIDlet, this JVM goes
	 * on, and two loops would step the one game.
	 */
	@SuppressWarnings("deprecation")
	private static void stopLoop() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
					e.getKey().stop();
				}
			}
		}
	}

	/** Presses and releases a key, then waits until the loop has handled both. */
	static void key(int code) {
		waitFor("the screen to be set up", () -> !GameState.current.needsInit);
		GameCanvas.instance.keyPressed(code);
		GameCanvas.instance.keyReleased(code);
		waitFor("the key to be handled", () -> !UiRenderer.keyPressPending && !UiRenderer.keyReleasePending);
		pause(400);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				pause(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of o (of its class or a superclass), private or not. */
	static Object get(Object o, String name) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
