import javax.microedition.lcdui.Graphics;

/**
 * The story scene's choice box: one row per Choice. Up/down pick a row; fire sets the
 * picked row's script variable to its value, empties the choices and returns to the scene.
 */
final class Dialog extends GameState {
	ObjectList items = new ObjectList();
	ObjectList choices = new ObjectList();
	private int mode;
	private int choice;

	final void setMode(int mode) {
		this.mode = mode;
	}

	final void init() {
		this.choice = 0;
	}

	final void keyAction(int key) {
		switch (key) {
		case -1:
			this.choice = ByteCodec.cycle(0, this.choices.size() - 1, this.choice, -1);
			break;
		case -2:
			this.choice = ByteCodec.cycle(0, this.choices.size() - 1, this.choice, 1);
			break;
		case -5:
			Choice picked = (Choice) this.choices.getAt(this.choice);
			Script.instance.set(picked.variable, picked.value);
			this.choices.clear();
			this.close();
			break;
		}
	}

	final void draw() {
		int rows = this.choices.size();
		Bounds box = new Bounds(20, GameCanvas.screenHeight - 60 - rows * 24, GameCanvas.screenWidth - 40, rows * 24 + 16);
		WindowPainter.instance.drawFrame(box);
		for (int i = 0; i < rows; i++) {
			UiRenderer.setColor(i == this.choice ? 0xffff00 : 0xffffff);
			Draw.drawString(((Choice) this.choices.getAt(i)).text, GameCanvas.halfWidth, box.top + 8 + i * 24, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
