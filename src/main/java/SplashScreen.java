import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The counter rises once per paint: 0–19 shows the first logo, 20–39 the second, and 40–59 the
 * music prompt. After that, the wait screen sets state 4 so the next update opens the menu.
 */
public final class SplashScreen extends GameState
{
  private int state;
  private int width = 240;
  private int height = 320;
  private int counter = 0;
  private boolean skippable = true;

  private int textX = 120; private int textY = 160;

  private Image[] displayBuffer = new Image[3];

  final void start() {
    this.state = 0;
  }

  final void release() {
  }

  final void keyPressed(int key)
  {
    switch (this.state) {
    case 2:
      if (this.skippable)
        if (key == -6)
        {
          // -6 answers yes and sets volume 2; -7 answers no and sets volume 0.
          GameCanvas.instance.volume = 2;

          this.displayBuffer = null;

          // A counter of 90 skips straight to the wait screen.
          this.counter = 90;
        }
        else if (key == -7)
        {
          GameCanvas.instance.volume = 0;

          this.displayBuffer = null;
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
        // Loads logo_000 to logo_002. A failed image leaves null in its slot.
        if (this.displayBuffer[0] == null) {
          for (int i = 0; i < 3; i++) {
            this.displayBuffer[i] = loadLogo(new StringBuffer("logo_00").append(i).toString());
          }
        }
      } catch (Exception localException) {
      }
      break;
    case 1:
      this.state = 2;
      break;
    case 4:
      TitleScreen menu = new TitleScreen();

      change(new ScreenChange(menu));
      break;
    default:
      break;
    }
    return true;
  }

  final void draw()
  {
    Graphics localGraphics = GameCanvas.graphics;
    NumUtil.paused = false;
    if (this.counter < 20)
    {
      this.counter += 1;
      localGraphics.setColor(0xFF8F00);
      localGraphics.fillRect(0, 0, this.width, this.height);
      // Anchor 3 centres the image both horizontally and vertically.
      localGraphics.drawImage(this.displayBuffer[0], this.width / 2, this.height / 2, 3);
    }
    else if (this.counter < 40)
    {
      this.counter += 1;
      localGraphics.setColor(0);
      localGraphics.fillRect(0, 0, this.width, this.height);
      localGraphics.drawImage(this.displayBuffer[1], this.width / 2, this.height / 2, 3);
    }
    else if (this.counter < 60)
    {
      // ask whether music should be enabled
      this.state = 2;
      localGraphics.setColor(0);
      localGraphics.fillRect(0, 0, this.width, this.height);

      localGraphics.setColor(0xFFFFFF);
      localGraphics.drawString("是否开启音乐", this.width / 2, this.height / 2, 17);

      UiRenderer.drawText(localGraphics, "是", 0, this.height - localGraphics.getFont().getHeight(), 0);

      UiRenderer.drawText(localGraphics, "否", this.width - localGraphics.getFont().stringWidth("是"), this.height - localGraphics.getFont().getHeight(), 0);
    }
    else
    {
      localGraphics.setColor(0);
      localGraphics.fillRect(0, 0, this.width, this.height);
      localGraphics.setColor(0xFFFFFF);
      localGraphics.drawString("请稍后...", this.textX, this.textY, 65);

      this.state = 4;
    }
  }

  final void keyReleased() {
  }

  /**
   * Returns null on any load failure.
   */
  private static Image loadLogo(String name)
  {
    try {
      return Image.createImage(new StringBuffer("/img/logo/").append(name).append(".png").toString());
    }
    catch (Exception localException) {
    }
    return null;
  }
}
