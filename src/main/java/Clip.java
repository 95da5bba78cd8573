import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image entry (UiRenderer.loadEntryImage) and the shared drawing state: the target the
 * helpers draw on, its clip, and the blend and option settings set around a group of draws.
 */
final class Clip {
	static Graphics target;
	/** Copies into blank go to the target. */
	static Clip blank = new Clip();
	/** Blend mode (0 none) and its amount in percent, as the last setEffect left them. */
	static int alphaMode;
	static int alpha;
	static int[] options = new int[4];

	Image image;
	int width;
	int height;
	int id;
	private int originX;
	private int originY;

	static void setEffect(int mode, int amount) {
		alphaMode = mode;
		alpha = amount;
	}

	static ClipState saveEffect() {
		return create(alphaMode, alpha);
	}

	/** A blend setting to apply later with restoreEffect. */
	static ClipState create(int mode, int amount) {
		ClipState state = new ClipState();
		state.mode = mode;
		state.amount = amount;
		return state;
	}

	/** Sets the blend and returns the one it replaces, for restoreEffect. */
	static ClipState setBlend(int mode, int amount) {
		ClipState previous = saveEffect();
		setEffect(mode, amount);
		return previous;
	}

	static void restoreEffect(ClipState state) {
		setEffect(state.mode, state.amount);
	}

	static void setOption(int option, int value) {
		options[option] = value;
	}

	/**
	 * Clips the target to the given box and returns the clip it had before.
	 */
	static Rect clipTo(int x, int y, int w, int h) {
		Rect previous = new Rect();
		previous.left = target.getClipX();
		previous.top = target.getClipY();
		previous.right = previous.left + target.getClipWidth();
		previous.bottom = previous.top + target.getClipHeight();
		UiRenderer.setClipRect(target, x, y, w, h);
		return previous;
	}

	static int widthOf(Rect r) {
		return r.right - r.left;
	}

	static int heightOf(Rect r) {
		return r.bottom - r.top;
	}

	static int centerXOf(Rect r) {
		return (r.left + r.right) / 2;
	}

	/**
	 * Fills the box with rows going from colour top to colour bottom.
	 */
	static void paint(Graphics g, int x, int y, int w, int h, int top, int bottom, int step) {
		for (int row = 0; row < h; row += step) {
			int r = mix(top >> 16 & 255, bottom >> 16 & 255, row, h);
			int gr = mix(top >> 8 & 255, bottom >> 8 & 255, row, h);
			int b = mix(top & 255, bottom & 255, row, h);
			g.setColor(r, gr, b);
			g.fillRect(x, y + row, w, step);
		}
	}

	private static int mix(int a, int b, int row, int rows) {
		return a + (b - a) * row / rows;
	}

	static void paintAt(Graphics g, int x, int y) {
		g.drawLine(x, y, x, y);
	}

	/** Makes the clip a blank w x h image to copy into. */
	final void setSize(int w, int h) {
		this.image = Image.createImage(w, h);
		this.width = w;
		this.height = h;
	}

	final void loadFromId(int id) {
		Clip loaded = UiRenderer.loadEntryImage(id);
		this.image = loaded.image;
		this.width = loaded.width;
		this.height = loaded.height;
		this.id = loaded.id;
	}

	final void release() {
		this.image = null;
	}

	/** Where copies into this clip are placed from. */
	final void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	/**
	 * Copies the w x h region at sx, sy of src to dx, dy of dst (the target when dst is blank).
	 */
	static void copyRegion(Clip src, Clip dst, int dx, int dy, int w, int h, int sx, int sy) {
		Graphics g = dst == blank ? target : dst.image.getGraphics();
		g.drawRegion(src.image, sx, sy, w, h, 0, dx + dst.originX, dy + dst.originY, Graphics.TOP | Graphics.LEFT);
	}

	final void draw(int x, int y, int anchor) {
		if (this.image != null) {
			target.drawImage(this.image, x, y, anchor);
		}
	}

	/**
	 * Draws the w x h region at sx, sy of the image with its top-left corner at dx, dy.
	 */
	final void draw(int dx, int dy, int sx, int sy, int w, int h) {
		UiRenderer.drawEntry(target, dx, dy, this, sx, sy, w, h, 0);
	}
}
