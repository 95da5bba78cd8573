/**
 * The cutscene bars: black bands that close in from the top and the bottom of the screen over
 * FRAMES passes, and stay until the scene is left.
 */
final class Cutscene extends Task {
	static Cutscene instance = new Cutscene();
	static final int FRAMES = 16;
	private int frame;
	private boolean playing;

	final void start(int kind) {
		this.frame = 0;
		this.playing = kind != 0;
		this.active = this.playing;
		if (this.playing) {
			tasks.add(this);
		}
	}

	final boolean isActive() {
		return this.playing;
	}

	final boolean update() {
		this.frame++;
		return true;
	}

	final boolean isDone() {
		return this.frame >= FRAMES;
	}

	final void draw() {
		int band = 30 * Math.min(this.frame, FRAMES) / FRAMES;
		UiRenderer.setColor(0);
		UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, band);
		UiRenderer.fillScreenRect(0, GameCanvas.screenHeight - 38 - band, GameCanvas.screenWidth, band);
	}
}
