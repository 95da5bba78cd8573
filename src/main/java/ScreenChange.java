/**
 * The step between two screens: on its first pass it starts the music when the volume is on,
 * then hands over to the next screen.
 */
final class ScreenChange extends GameState {
	private GameState next;

	ScreenChange(GameState next) {
		this.next = next;
	}

	final boolean isReady() {
		GameCanvas.instance.playMusic(8013, -1);
		change(this.next);
		return false;
	}
}
