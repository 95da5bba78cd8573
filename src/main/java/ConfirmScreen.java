import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ConfirmScreen extends GameState
{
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
    
    final boolean isReady() {
        switch (this.state) {
            case 0: {
                try {
                    this.logoImages = new Image[2];
                    // Always true here, because the array was just created, so both logos load on
                    // every pass through state 0.
                    if (this.logoImages[0] == null) {
                        for (int i = 0; i < 2; ++i) {
                            // Loads /img/logo/00.png and /img/logo/01.png into slots 0 and 1.
                            this.logoImages[i] = Image.createImage(new StringBuffer("/img/logo/0").append(i).append(".png").toString());
                        }
                    }
                }
                catch (IOException ex) {}
                // Variant 0 moves to state 1 and variant 1 to state 2. Any other value stays in
                // state 0, where render draws nothing.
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
    
    final void keyPressed(final int n) {
        switch (this.state) {
            case 1: {
                final int n2 = n;
                switch (n2) {
                    case -6: {
                        GameCanvas.instance.adShown = false;
                        return;
                    }
                    // Falls through into default, which returns.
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
                final int n3 = n;
                switch (n3) {
                    case -6: {
                        ((MIDlet)GameCanvas.instance.midlet).notifyDestroyed();
                        return;
                    }
                    // Falls through into the empty default, so the handler simply ends.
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
                // 0xFFFFFF, white in RGB.
                graphics.setColor(16777215);
                // Anchor 17 is TOP|HCENTER, centring the text horizontally at its x.
                graphics.drawString("\u786e\u8ba4\u8054\u7f51", UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 10, 17);
                // Anchor 36 is BOTTOM|LEFT, so image 1 sits in the bottom-left corner. 40 is
                // BOTTOM|RIGHT, for the bottom-right corner.
                graphics.drawImage(this.logoImages[1], 0, UiRenderer.screenHeight, 36);
                graphics.drawImage(this.logoImages[0], UiRenderer.screenWidth, UiRenderer.screenHeight, 40);
                break;
            }
            case 2: {
                final Graphics graphics2 = GameCanvas.graphics;
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
                graphics2.setColor(16777215);
                graphics2.drawString("\u786e\u8ba4\u9000\u51fa", UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 10, 17);
                graphics2.drawImage(this.logoImages[1], 0, UiRenderer.screenHeight, 36);
                graphics2.drawImage(this.logoImages[0], UiRenderer.screenWidth, UiRenderer.screenHeight, 40);
                break;
            }
        }
    }
}
