/**
 * The battle map's range highlight: which cell flags each mode marks and in which colours.
 * Modes: -1 off, 0 move range (0x10) with the enemies in reach (0x20), 1 the cells a skill can aim
 * at (0x1000), 2 the move left after acting, 3 deployment.
 */
final class Overlay {
	/** Per mode: the count of entries, then masks at the odd indices (TileGrid.computeBounds). */
	static final int[][] masks = { { 4, 0x20, 0, 0x10 }, { 2, 0x1000 }, { 2, 0x10 }, { 2, 0x2000 } };
	/** Per colour: [8] the outline, [9] the fill. */
	static final int[][] colors = { { 0, 0, 0, 0, 0, 0, 0, 0, 0x80C0FF, 0x2060FF },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0xFFA0A0, 0xFF2020 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0xA0FFA0, 0x20C020 } };
	private static final Overlay[] MODES = { new Overlay(new int[] { 0x20, 1, 0x10, 0 }), new Overlay(new int[] { 0x1000, 1 }),
			new Overlay(new int[] { 0x10, 0 }), new Overlay(new int[] { 0x2000, 2 }) };
	/** Draws debug markers at pixel positions. */
	static Overlay grid = new Overlay(new int[0]);
	private static int mode = -1;

	/** (mask, colour index) pairs: the first mask a cell matches picks its colour. */
	int[] pairs;
	int size;

	private Overlay(int[] pairs) {
		this.pairs = pairs;
		this.size = pairs.length;
	}

	static void reset() {
		mode = -1;
	}

	static void setMode(int newMode) {
		mode = newMode;
	}

	static boolean isEnabled() {
		return mode != -1;
	}

	static Overlay current() {
		return MODES[mode];
	}

	static void save(ByteWriter out) {
		out.writeInt(mode);
	}

	static void load(ByteReader in) {
		mode = in.readInt();
	}

	/** A small marker in colour at pixel x, y. */
	final void setCell(int x, int y, int color) {
		UiRenderer.setColor(color);
		UiRenderer.fillScreenRect(x - 1, y - 1, 2, 2);
	}
}
