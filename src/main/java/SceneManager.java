/**
 * Ends the ending text: the screens are dropped and the title menu comes back.
 */
final class SceneManager {
	static SceneManager instance = new SceneManager();

	final void finish() {
		GameState.change(new ScreenChange(new TitleScreen()));
	}
}
