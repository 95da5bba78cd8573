/**
 * The look of a stage: the map cursor's sprite (Indicator draws it).
 */
final class Theme {
	static final int CURSOR_SPRITE = 5903;
	static Body cursorView;

	/** Loads the cursor sprite for stage level. */
	static void apply(int level) {
		if (cursorView != null) {
			cursorView.release();
		}
		cursorView = new Body();
		cursorView.load(CURSOR_SPRITE, true);
	}
}
