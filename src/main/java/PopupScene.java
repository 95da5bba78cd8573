/**
 * Blocking task that plays one action of a Body centered on the screen over a filled band, and
 * counts as done only once finished is set and that animation has ended; dispose releases the
 * Body.
 */
public final class PopupScene extends Task {
	private Body scene;
        
	boolean finished;

	PopupScene(int sceneIndex) {super();
		this.active = false;
		if (this.scene != null) {
			this.scene.release();
		}

		this.scene = null;
		this.scene = new Body();
		this.scene.load(5912, true);
		this.scene.setPosition(GameCanvas.centerX, GameCanvas.centerY);
		this.finished = false;
		this.scene.setAction(sceneIndex);
	}

	final void dispose() {
		if (this.scene != null) {
			this.scene.release();
		}

		this.scene = null;
	}

	final boolean isBlocking() {
		return true;
	}

	final boolean isDone() {
		return (this.finished && this.scene.animationEnded);
	}

	final void draw() {
		UiRenderer.setColor(0);
		// The band spans 28 pixels above and below the Body's y.
		UiRenderer.fillScreenRect(0, this.scene.posY - 28,
				GameCanvas.screenWidth, 56);
		this.scene.draw();
		this.scene.update();
	}
}
