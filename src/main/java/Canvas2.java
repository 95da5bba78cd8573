import javax.microedition.lcdui.Graphics;

/**
 * Window frames.
 */
final class Canvas2 {
	static Canvas2 instance = new Canvas2();

	static void drawBox(int x, int y, int w, int h) {
		instance.drawFrame(new Rect2(x, y, w, h));
	}

	/** The same box, for a popup that draws it once. */
	static void invalidate(int x, int y, int w, int h) {
		drawBox(x, y, w, h);
	}

	/** A rounded highlight under a selected cell; it blinks as phase counts up. */
	static void drawHighlight(int x, int y, int w, int h, int phase) {
		Graphics g = Clip.target;
		g.setColor((phase & 4) == 0 ? 0xFFFFFF : 0xF7D1B0);
		g.fillRect(x + 1, y, w - 2, h);
		g.fillRect(x, y + 1, w, h - 2);
	}

	/**
	 * A filled window with a light double border over the box.
	 */
	final void drawFrame(Rect2 box) {
		Graphics g = Clip.target;
		g.setColor(0x233042);
		g.fillRect(box.left, box.top, box.width, box.height);
		g.setColor(0xF7D1B0);
		g.drawRect(box.left, box.top, box.width - 1, box.height - 1);
		g.drawRect(box.left + 2, box.top + 2, box.width - 5, box.height - 5);
	}
}
