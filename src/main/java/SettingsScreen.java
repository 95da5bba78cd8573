/*
 * Holds a highlighted row index that keyAction moves or applies changes to, and that draw reads to
 * colour the rows. Each change goes straight to GameCanvas and GameSaveManager settings. Nothing
 * is written to storage until the right soft key is pressed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The settings screen: music on/off, the frame speed (settings.frameSpeed) and the animation speed
 * (settings.animationSpeed). Up/down pick a row, left/right change it at once, the right soft key
 * saves and leaves.
 */
final class SettingsScreen extends GameState {
	private int choice;
	private Bounds frame;
	/** Title (24), the row names (25-27), on and off (34, 36). */
	private StringBuf[] texts = new StringBuf[6];

	final void init() {
		// Order matches the texts slots: 0 is the title, 1 to 3 are the row names, 4 is on and 5
		// is off. draw chooses slot 4 or 5.
		int[] ids = { 24, 25, 26, 27, 34, 36 };
		for (int i = 0; i < ids.length; i++) {
			this.texts[i] = GameData.getText(ids[i]);
		}
		this.frame = new Bounds(12, 53, GameCanvas.screenWidth - 24, 150);
		this.choice = 0;
	}

	final void keyAction(int key) {
		switch (key) {
		case -1:
			// The up and down keys step the highlight within rows 0 to 2 through ByteCodec.cycle.
			this.choice = ByteCodec.cycle(0, 2, this.choice, -1);
			break;
		case -2:
			this.choice = ByteCodec.cycle(0, 2, this.choice, 1);
			break;
		case -3:
			this.adjust(-1);
			break;
		case -4:
			this.adjust(1);
			break;
		case -7:
			GameSaveManager.instance.saveGame();
			this.close();
			break;
		}
	}

	private void adjust(int delta) {
		GameCanvas canvas = GameCanvas.instance;
		switch (this.choice) {
		case 0:
			// delta is ignored for this row, so either direction flips the music. A volume of 0
			// means off, and turning it on restores volume 2 and restarts track 8013.
			boolean on = canvas.volume == 0;
			GameSaveManager.instance.musicOn = on;
			if (on) {
				canvas.volume = 2;
				canvas.playMusic(8013, -1);
			} else {
				canvas.stopMusic();
				canvas.volume = 0;
			}
			break;
		case 1:
			// Frame speed steps within 1 to 4, and animation speed below within 0 to 6.
			// setAnimationSpeed then applies the new row immediately.
			GameSaveManager.setFrameSpeed(ByteCodec.cycle(1, 4, GameSaveManager.getFrameSpeed(), delta));
			break;
		case 2:
			GameSaveManager.settings.animationSpeed = (byte) ByteCodec.cycle(0, 6, GameSaveManager.settings.animationSpeed, delta);
			canvas.setAnimationSpeed(GameSaveManager.settings.animationSpeed);
			break;
		}
	}

	final void draw() {
		this.drawBackground();
		WindowPainter.instance.drawFrame(this.frame);
		UiRenderer.setColor(0xffff00);
		Draw.drawString(this.texts[0], GameCanvas.halfWidth, this.frame.top + 8, Graphics.HCENTER);
		// Indexed like the rows, so values[i] belongs next to texts[1 + i].
		String[] values = { this.texts[GameCanvas.instance.volume != 0 ? 4 : 5].text, String.valueOf(GameSaveManager.getFrameSpeed()),
				String.valueOf(GameSaveManager.settings.animationSpeed) };
		for (int i = 0; i < 3; i++) {
			UiRenderer.setColor(i == this.choice ? 0xffff00 : 0xffffff);
			// Rows sit 30 pixels apart starting 40 below the frame top; row 2, for example, is
			// drawn at top + 100.
			int y = this.frame.top + 40 + i * 30;
			Draw.drawString(this.texts[1 + i], this.frame.left + 16, y, Graphics.TOP | Graphics.LEFT);
			Draw.drawString(new StringBuf("< " + values[i] + " >"), this.frame.getRight() - 16, y, Graphics.TOP | Graphics.RIGHT);
		}
		UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
	}
}
