/*
 * Runs a startup sequence driven by draw's frame counter: 20 frames of the first logo on an orange
 * background, 20 of the second on black, then a music prompt that waits for a key. In the prompt
 * state, keyPressed sets GameCanvas volume to 2 for -6 or to 0 for -7 and jumps the counter to 90.
 * The next draw then shows the wait text and sets state 4. isReady loads the logos while the state
 * is 0 and, in state 4, changes to a ScreenChange of a new TitleScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameState
{
  private int state;
  private int width = 240;
  private int height = 320;
  private int counter = 0;
  private boolean skippable = true;

  private int textX = 120; private int textY = 160;

  /**
   * keyPressed drops this array once the prompt is answered, and from then on draw only takes
   * branches that do not read it.
   */
  private Image[] logos = new Image[3];

  final void start() {
    this.state = 0;
  }

  final void release() {
  }

  final void keyPressed(int key)
  {
    switch (this.state) {
    case 2:
      // Only state 2, which draw sets while the prompt is shown, reacts to keys; codes other than
      // -6 and -7 are ignored.
      if (this.skippable)
        if (key == -6)
        {
          GameCanvas.instance.volume = 2;

          this.logos = null;

          this.counter = 90;
        }
        else if (key == -7)
        {
          GameCanvas.instance.volume = 0;

          this.logos = null;
          this.counter = 90;
        }
      break;
    default:
      break;
    }
  }

  final boolean isReady()
  {
    switch (this.state) {
    case 0:
      try {
        // Loading runs on every isReady call while the first slot is null, so a missing first
        // image is tried again; an exception leaves the remaining slots as they are.
        if (this.logos[0] == null) {
          for (int i = 0; i < 3; i++) {
            // Names come out as logo_000, logo_001 and logo_002; loadLogo adds the /img/logo/
            // folder and the .png ending.
            this.logos[i] = loadLogo(new StringBuffer("logo_00").append(i).toString());
          }
        }
      } catch (Exception e) {
      }
      break;
    case 1:
      this.state = 2;
      break;
    case 4:
      change(new ScreenChange(new TitleScreen()));
      break;
    default:
      break;
    }
    return true;
  }

  final void draw()
  {
    Graphics graphics = GameCanvas.graphics;
    NumUtil.paused = false;
    // The counter advances only in the two logo phases; from 40 on it stays put until keyPressed
    // sets it to 90.
    if (this.counter < 20)
    {
      this.counter += 1;
      graphics.setColor(0xFF8F00);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.drawImage(this.logos[0], this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    else if (this.counter < 40)
    {
      this.counter += 1;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.drawImage(this.logos[1], this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    else if (this.counter < 60)
    {
      // ask whether music should be enabled
      this.state = 2;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);

      graphics.setColor(0xFFFFFF);
      graphics.drawString("是否开启音乐", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);

      UiRenderer.drawText(graphics, "是", 0, this.height - graphics.getFont().getHeight(), 0);

      // The right label is placed at the right edge, moved left by the width of the left label's
      // text.
      UiRenderer.drawText(graphics, "否", this.width - graphics.getFont().stringWidth("是"), this.height - graphics.getFont().getHeight(), 0);
    }
    else
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.setColor(0xFFFFFF);
      graphics.drawString("请稍后...", this.textX, this.textY, Graphics.BASELINE | Graphics.HCENTER);

      this.state = 4;
    }
  }

  final void keyReleased() {
  }

  private static Image loadLogo(String name)
  {
    try {
      return Image.createImage(new StringBuffer("/img/logo/").append(name).append(".png").toString());
    }
    catch (Exception e) {
    }
    return null;
  }
}
