/**
 * The save-slot screen. Mode 0 comes from the title: fire on a slot starts a new game (the
 * start options, ShopScreen3). Modes 1 (save) and 4 (load) come from the in-game menu.
 * Up/down pick a slot; the right soft key goes back.
 */
final class MainMenuScreen extends GameState {
	static final int SLOTS = 3;
	private static final String[] TITLES = { "开始游戏", "保存进度", "", "", "读取进度" };
	private int mode;
	private int choice;
	private Rect2 frame;

	MainMenuScreen(int mode) {
		this.mode = mode;
	}

	final void init() {
		this.frame = new Rect2(12, 53, GameCanvas.screenWidth - 24, 150);
		this.choice = 0;
	}

	final void keyAction(int key) {
		switch (key) {
		case -1:
			this.choice = ByteCodec.cycle(0, SLOTS - 1, this.choice, -1);
			break;
		case -2:
			this.choice = ByteCodec.cycle(0, SLOTS - 1, this.choice, 1);
			break;
		case -5:
			if (this.mode == 0) {
				this.open(new ShopScreen3());
			}
			break;
		case -7:
			this.close();
			break;
		}
	}

	final void draw() {
		this.drawBackground();
		Canvas2.instance.drawFrame(this.frame);
		UiRenderer.setPaintIndex(0xffff00);
		Draw.drawString(new StringBuf(TITLES[this.mode]), GameCanvas.halfWidth, this.frame.top + 8, 1);
		for (int i = 0; i < SLOTS; i++) {
			UiRenderer.setPaintIndex(i == this.choice ? 0xffff00 : 0xffffff);
			Draw.drawString(new StringBuf("存档" + (i + 1)), GameCanvas.halfWidth, this.frame.top + 40 + i * 30, 1);
		}
		UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
	}
}
