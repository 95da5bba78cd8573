public final class PopupScene extends Scene {
	private Body scene;
        
	boolean finished;

	PopupScene(int sceneIndex) {super();
		this.enabled = false;
		if (this.scene != null) {
			this.scene.reset();
		}

		this.scene = null;
		this.scene = new Body();
		this.scene.setAnimation(5912, true);
		this.scene.setPosition(GameCanvas.centerX, GameCanvas.centerY);
		this.finished = false;
		this.scene.setAction(sceneIndex);
	}

	final void dispose() {
		if (this.scene != null) {
			this.scene.reset();
		}

		this.scene = null;
	}

	final boolean isBlocking() {
		return true;
	}

	final boolean isDone() {
		// The body must finish too. finished is only cleared here, so it is set elsewhere.
		return (this.finished && this.scene.isFinished());
	}

	final void draw() {
		Screen.setColor(0);
		// Black band 56 px tall, 28 px above and below the body's posY.
		Screen.fillRect(0, this.scene.posY - 28,
				GameCanvas.screenWidth, 56);
		this.scene.render();
		this.scene.update();
	}
}
