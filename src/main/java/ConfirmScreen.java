/*
 * Runs as a small state machine: init sets state 0, the first isReady call loads the two logo
 * images and moves to state 1 or 2 by variant, and keyPressed and draw act only in states 1 and 2.
 * Closing the screen drops the image array, and in state 0 nothing is drawn and every key is
 * ignored.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A question over the two logos: variant 0 "confirm network" (the left soft key opens the portal
 * link), variant 1 "confirm exit" (the left soft key quits). The right soft key goes back.
 */
public final class ConfirmScreen extends GameState
{
    /**
     * 0 until the logos are loaded, then 1 for variant 0 and 2 for variant 1.
     */
    private int    state;
    private int    variant;
    private Image[] logoImages;
    
    public ConfirmScreen() {
        super();
    }
    
    public ConfirmScreen(final int variant) {
        super();
        this.variant = variant;
    }
    
    final void init() {
        this.state = 0;
    }
    
    final void keyReleased() {
    }
    
    /**
     * Always returns true, so the caller never waits here; all loading happens in this single
     * call.
     */
    final boolean isReady() {
        switch (this.state) {
            case 0: {
                try {
                    // The array is new on each call, so the null test always passes and both
                    // images load from /img/logo/00.png and /img/logo/01.png.
                    this.logoImages = new Image[2];
                    if (this.logoImages[0] == null) {
                        for (int i = 0; i < 2; ++i) {
                            this.logoImages[i] = Image.createImage(new StringBuffer("/img/logo/0").append(i).append(".png").toString());
                        }
                    }
                }
                catch (IOException ex) {}
                // A variant other than 0 or 1 leaves the state at 0.
                if (this.variant == 0) {
                    this.state = 1;
                }
                if (this.variant == 1) {
                    this.state = 2;
                    break;
                }
                break;
            }
        }
        return true;
    }
    
    final void keyPressed(final int key) {
        switch (this.state) {
            case 1: {
                switch (key) {
                    // In state 1, key -6 only clears the canvas's adShown flag and the screen
                    // stays open.
                    case -6: {
                        GameCanvas.instance.adShown = false;
                        return;
                    }
                    // Key -7 releases the images and closes, then falls through to the default
                    // return.
                    case -7: {
                        this.logoImages = null;
                        this.close();
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                switch (key) {
                    case -6: {
                        // In state 2, key -6 ends the MIDlet instead of closing the screen.
                        GameCanvas.instance.midlet.notifyDestroyed();
                        return;
                    }
                    case -7: {
                        this.logoImages = null;
                        this.close();
                    }
                    default: {}
                }
            }
        }
    }
    
    final void draw() {
        switch (this.state) {
            case 1: {
                final Graphics graphics = GameCanvas.graphics;
                graphics.setColor(0);
                graphics.fillRect(0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
                graphics.setColor(0xFFFFFF);
                // The prompt is centred horizontally, its top 10 px above the screen middle; logo
                // 1 sits bottom-left and logo 0 bottom-right.
                graphics.drawString("\u786e\u8ba4\u8054\u7f51", UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.logoImages[1], 0, UiRenderer.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.logoImages[0], UiRenderer.screenWidth, UiRenderer.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 2: {
                final Graphics graphics = GameCanvas.graphics;
                graphics.setColor(0);
                graphics.fillRect(0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u786e\u8ba4\u9000\u51fa", UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.logoImages[1], 0, UiRenderer.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.logoImages[0], UiRenderer.screenWidth, UiRenderer.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
        }
    }
}
