import javax.microedition.lcdui.Graphics;

/**
 * The yes/no box. Left/right pick a button, fire takes it; the left soft key answers the first
 * button and the right soft key the second. The answer stays in result (0 the first button).
 */
final class InfoPanel extends GameState {
	static int result;
	private StringBuf text;
	private StringBuf[] buttons;
	private int choice;
	private Bounds box;

	final void setup(StringBuf text, int buttons, int defaultChoice, StringBuf yes, StringBuf no) {
		this.text = text;
		this.buttons = buttons == 2 ? new StringBuf[] { yes, no } : new StringBuf[] { yes };
		this.choice = defaultChoice;
	}

	/** A yes/no question under a caption. */
	final void setup(StringBuf text, StringBuf caption, int defaultChoice) {
		StringBuf both = new StringBuf(caption.text + "\n");
		both.append(text);
		this.setup(both, 2, defaultChoice, GameData.getText(16), GameData.getText(17));
	}

	final void init() {
		int lines = Draw.instance.countLines(this.text, 180);
		this.box = new Bounds(20, 0, GameCanvas.screenWidth - 40, lines * Draw.lineHeight() + 56);
		this.box.setCenterY(GameCanvas.centerY);
	}

	final void keyAction(int key) {
		switch (key) {
		case -3:
		case -4:
			this.choice = ByteCodec.cycle(0, this.buttons.length - 1, this.choice, 1);
			break;
		case -5:
			this.answer(this.choice);
			break;
		case -6:
			this.answer(0);
			break;
		case -7:
			this.answer(this.buttons.length - 1);
			break;
		}
	}

	private void answer(int button) {
		result = button;
		this.close();
	}

	final void draw() {
		WindowPainter.instance.drawFrame(this.box);
		UiRenderer.setColor(0xffffff);
		Draw.instance.drawWrapped(this.text, GameCanvas.halfWidth, this.box.top + 10, 180, 17, 2);
		for (int i = 0; i < this.buttons.length; i++) {
			UiRenderer.setColor(i == this.choice ? 0xffff00 : 0x808080);
			int x = this.buttons.length == 1 ? GameCanvas.halfWidth : this.box.left + this.box.width * (1 + 2 * i) / 4;
			Draw.drawString(this.buttons[i], x, this.box.getBottom() - 24, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
