/*
 * Shows load progress as a percentage: the constructor sets the step total and each
 * drawLoadingProgress call counts one step, blacking the whole screen on the first call, clearing
 * a band above mid-screen for the text and requesting a repaint. The counters are static, so a new
 * instance restarts the count.
 */
import javax.microedition.lcdui.Graphics;

/** The map's loading bar: a percentage drawn as each step of the load ends. */
public final class LoadingScreen {

    private static StringBuf loadingText = null;
    private static int tick;
    private static int total;
    private static int percent;

    public LoadingScreen(int steps) {
        total = steps;
        tick = 0;
        loadingText = new StringBuf();
    }

    static void drawLoadingProgress() {
        if (tick == 0) {
            UiRenderer.setColorRgb(GameCanvas.graphics, 0);
            UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
        }
        tick++;
        // Example: with a total of 8, the third call gives 300 / 8 = 37; calls past the total stay
        // at 100.
        percent = (100 * tick) / total;
        if (percent > 100) {
            percent = 100;
        }
        UiRenderer.setColorRgb(GameCanvas.graphics, 0);
        UiRenderer.fillScreenRect(0, UiRenderer.screenHeight / 2 - 30,
                UiRenderer.screenWidth, 30);
        loadingText.text = new StringBuffer("加载中...").append(percent).append("%").toString();
        UiRenderer.setColorRgb(GameCanvas.graphics, 0xFFFFFF);
        if (!GameCanvas.instance.inDialog) {
            UiRenderer.drawText(GameCanvas.graphics, loadingText.text,
                    UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        GameCanvas.instance.repaint();
    }
}
