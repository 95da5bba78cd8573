import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the one GameCanvas on the first startApp and shows it; a resumed
 * startApp shows the same canvas again. Pausing the MIDlet hides the game as the canvas's
 * hideNotify does: the pause screen shows until fire.
 */
public final class App_Start extends MIDlet {
	private GameCanvas canvas;

	protected final void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected final void pauseApp() {
		this.canvas.hideNotify();
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
