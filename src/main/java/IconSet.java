/**
 * The 13 x 13 icons of image 1003, stacked from the top.
 */
final class IconSet {
	static IconSet instance = new IconSet();
	private Clip icons;

	final void drawIcon(int icon, int x, int y) {
		if (this.icons == null) {
			this.icons = UiRenderer.loadEntryImage(1003);
		}
		this.icons.draw(x, y, 0, icon * 13, 13, 13);
	}
}
