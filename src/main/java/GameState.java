import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens. GameCanvas drives the current one: isReady() each pass (false skips the
 * rest of the pass), init() once before its first ready pass (a screen opened over another is
 * set up when it opens), draw() on the last pass of a frame
 * and tick() on every pass. KeyMapper hands it keyPressed once per press, keyAction on the press
 * and on auto-repeat, and keyReleased. A screen opened with open(GameState) returns to its owner
 * when it closes. Every switch drops the key press being handled, so the new screen does not get
 * it too.
 */
class GameState {
	static GameState current;
	static GameState discarded;
	private static Clip background;

	GameState owner;
	boolean needsInit = true;
	int inputMode;
	/** Frames since the screen last reset it; tick() advances it. */
	int step;
	boolean changed;

	/**
	 * Makes next the current screen with no owner; the screen it replaces and the screens under
	 * it are released.
	 */
	static void change(GameState next) {
		for (GameState s = current; s != null; s = s.owner) {
			s.release();
		}
		discarded = current;
		show(next);
	}

	private static void show(GameState next) {
		next.needsInit = true;
		current = next;
		KeyMapper.instance.reset();
	}

	/**
	 * True while state is still the current screen, that is, nothing switched screens during its
	 * handler.
	 */
	static boolean isReady(GameState state) {
		return current == state;
	}

	/**
	 * Opens child over this screen, set up at once; this screen stays as it is and becomes
	 * current again when the child closes.
	 */
	final void open(GameState child) {
		child.owner = this;
		show(child);
		child.init();
		child.needsInit = false;
	}

	/** Opens a text popup over this screen; a key press and release closes it. */
	final void open(StringBuf text) {
		this.open(TextLabel.newPlain(text));
	}

	/** Opens the conditions screen of a stage over this screen. */
	final void showConditions(StageConditions conditions) {
		StringBuf text = new StringBuf(conditions.title + "\n\n");
		text.append(conditions.winCaption);
		text.append("\n");
		text.append(conditions.winText);
		text.append("\n\n");
		text.append(conditions.loseCaption);
		text.append("\n");
		text.append(conditions.loseText);
		this.open(text);
	}

	/**
	 * Releases this screen and returns to its owner, which is started again.
	 */
	void close() {
		this.release();
		discarded = this;
		if (this.owner != null) {
			current = this.owner;
			KeyMapper.instance.reset();
			this.owner.start();
		}
	}

	/** Lazy set-up, called by the loop before the first ready pass. */
	void init() {
	}

	/** Frees what init loaded; called when the screen closes or is replaced. */
	void release() {
	}

	/** Called when the screen is first shown and when a screen opened over it closes. */
	void start() {
	}

	void keyPressed(int key) {
	}

	void keyAction(int key) {
	}

	void keyReleased() {
	}

	/** Per-pass logic; false skips drawing and ticking for this pass. */
	boolean isReady() {
		return true;
	}

	void draw() {
	}

	void tick() {
		this.step++;
	}

	/** The standard full-screen background. */
	void drawBackground() {
		if (background == null) {
			background = UiRenderer.loadEntryImage(4051);
		}
		background.draw(0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
