import javax.microedition.lcdui.Image;

/**
 * The back buffer every screen draws into; GameCanvas.paint copies it to the display.
 */
final class FrameBuffer {
	static FrameBuffer instance;
	Image image;

	static void create() {
		instance = new FrameBuffer();
		instance.image = Image.createImage(UiRenderer.screenWidth, UiRenderer.screenHeight);
		GameCanvas.graphics = instance.image.getGraphics();
		Clip.target = GameCanvas.graphics;
	}
}
