import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the one GameCanvas on the first startApp and shows it; a resumed
 * startApp shows the same canvas again.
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
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
