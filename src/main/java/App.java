/**
 * The game as a whole: starting a new game and leaving the MIDlet.
 */
final class App {
	static App instance = new App();
	static GameSession session = new GameSession();
	/** The story script that goes on when the battle ends. */
	static Integer pending;

	/**
	 * A new game with difficulty mode: fresh session, party, money, bag and script state, then
	 * the story scene running method 0 of script.
	 */
	final void start(int mode, int script) {
		session = new GameSession();
		session.difficulty = mode;
		Party.instance.releaseAll();
		Bag.coins = 0;
		Bag.instance.items.clear();
		Script.instance = new Script();
		NumUtil.storyMode = 0;
		GameState.change(new GameScene());
		Script.instance.runScript(script, 0);
	}

	/**
	 * The battle is won: the settings count it (a record of stage and difficulty), and the story
	 * scene runs the script the stage named.
	 */
	final void finishBattle() {
		GameSaveManager.instance.updateRecord(session.stage, session.difficulty, 1);
		int script = pending.intValue();
		NumUtil.storyMode = 2;
		GameState.change(new GameScene());
		Script.instance.runScript(script, 0);
	}

	/** Ends the MIDlet. */
	final void quit() {
		GameCanvas.instance.midlet.notifyDestroyed();
	}
}
