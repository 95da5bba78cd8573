import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Window frames.
 */
final class WindowPainter {
	static WindowPainter instance = new WindowPainter();
	/** The height of the in-game menu's window: seven rows of 24 pixels and its margins. */
	static int panelHeight = 186;

	static void drawBox(int x, int y, int w, int h) {
		instance.drawFrame(new Bounds(x, y, w, h));
	}

	/** The same box, for a popup that draws it once. */
	static void invalidate(int x, int y, int w, int h) {
		drawBox(x, y, w, h);
	}

	/**
	 * A gauge bar of value out of max: kind 0 hit points (red), 1 magic points (blue), 2 experience
	 * (yellow).
	 */
	static void drawGauge(int kind, int x, int y, int w, int h, int value, int max) {
		Graphics g = Clip.target;
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(kind == 0 ? 0xE03020 : kind == 1 ? 0x3060E0 : 0xE0C020);
		g.fillRect(x, y, max > 0 ? w * Math.max(0, Math.min(value, max)) / max : 0, h);
	}

	/** A band of colour across the screen from y. */
	static void fillBand(Graphics g, int y, int w, int h, int color, int unused) {
		g.setColor(color);
		g.fillRect(0, y, w, h);
	}

	/** A text in a small window at x, y (y -1: the top of the screen). */
	final void drawLabel(Graphics g, int x, int y, StringBuf text, int anchor) {
		int w = UiRenderer.stringWidth(text.text) + 8;
		drawBox(x, Math.max(y, 2), w, Draw.lineHeight() + 6);
		UiRenderer.setColor(0xFFFFFF);
		Draw.drawString(text, x + 4, Math.max(y, 2) + 3, Graphics.TOP | Graphics.LEFT);
	}

	/** The shop's title band, 22 pixels high, w wide at x, y; true once drawn. */
	final boolean drawBanner(int x, int y, int w, Image image, int anchor) {
		Graphics g = Clip.target;
		g.setColor(0x233042);
		g.fillRect(x, y, w, 22);
		g.setColor(0xF7D1B0);
		g.drawRect(x, y, w - 1, 21);
		return true;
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
	final void drawFrame(Bounds box) {
		Graphics g = Clip.target;
		g.setColor(0x233042);
		g.fillRect(box.left, box.top, box.width, box.height);
		g.setColor(0xF7D1B0);
		g.drawRect(box.left, box.top, box.width - 1, box.height - 1);
		g.drawRect(box.left + 2, box.top + 2, box.width - 5, box.height - 5);
	}
}
