/*
 * Drives the game from one background thread. The constructor must run first: it reads the screen
 * metrics, sets the static singletons, shows the intro panel, loads resources and settings, and
 * then starts the thread. Each tick of run either scrolls the credits or polls keys, then advances
 * the active Panel one or more times as stageTable says, repaints, and sleeps to keep
 * frameInterval. paint hands its Graphics to the loop and draws the pause screen or the purchase
 * dialog for the dialog's status. Key presses are routed by pause, dialog and credits state, and
 * otherwise queued one at a time in Display for the loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainCanvas extends Canvas implements Runnable {
  /**
   * Set by the constructor so that key handling and other classes can reach the single canvas.
   */
  static MainCanvas instance;

  App_Start app;

  public static Graphics graphics;

  /**
   * The purchase dialog shared by keyPressed and paint; its status picks both the screen drawn and
   * the keys accepted.
   */
  static SmsPurchaseTask dialog;

  /**
   * While true, keys go to the purchase dialog and paint draws the dialog instead of leaving the
   * frame to run.
   */
  boolean inDialog;
  
  boolean paused;

  private long lastTime;

  private int delay;

  /**
   * 0 is normal play, 1 credits scrolling, 2 credits just closed by a key; run turns 2 back into 0
   * on its next tick.
   */
  public static int state;

  /**
   * Credit offset, lowered by 1 each tick until -276; keys close the credits only once it is -20
   * or lower.
   */
  public static int scrollY;

  public static Image[] images;

  /**
   * Target milliseconds per tick; 100 until setFrameRate replaces it.
   */
  private int frameInterval;

  private Panel currentStage;

  /**
   * One row per stage, each holding a single {ticks, extra} pair. ticks is how many ticks the pair
   * lasts; extra is how many additional Panel updates run on the tick it is loaded. Stage 1's
   * {2,1} gives 2 updates, then 1, alternating; stage 6's {1,15} gives 16 updates every tick.
   */
  private int[][][] stageTable;

  private int stage;

  private int step;

  private int counter;

  static int originX;

  static int screenWidth;

  static int screenHeight;

  static int centerX;

  static int centerY;

  static int focusX;

  static int focusY;

  /**
   * When false, the next tick makes a platform request, then destroys and ends the app; the
   * constructor sets it true.
   */
  boolean exitRequested;

  private boolean started;

  /**
   * Image ids whose cache slots clearUnusedImages drops, in addition to its two fixed id ranges.
   */
  private static short[] unusedImageIds;

  private boolean musicOn;
  
  private int frameCount;

  
  private Player midiPlayer;
  
  /**
   * 0 disables music; otherwise playMidi sets the player level to 25 times this, so the default 2
   * gives 50.
   */
  int volume;
  
  
  public MainCanvas(App_Start app) {		
    started = false;
    inDialog = false;
    frameInterval = 100;
    stageTable = new int[][][] { { { 1, 0 } },
        { { 2, 1 } }, { { 1, 1 } },
        { { 1, 2 } }, { { 1, 3 } },
        { { 1, 7 } }, { { 1, 15 } }};
    exitRequested = true;
    volume = 2;
    instance = this;
    this.app = app;
    
    // Full-screen mode is set before the size is read, so width and height cover the whole
    // display.
    setFullScreenMode(true);
    dialog = new SmsPurchaseTask();
    Display.width = getWidth();
    Display.height = getHeight();
    Display.font = Font.getFont(32, 0, 8);
    Display.setScreenSize(Display.width, Display.height);
    int y;
    // Empties the shared image cache, which the static initializer sized to 659 slots.
    for (y = 0; y < images.length; y++) {
      images[y] = null;
    }
    originX = 0;
    screenWidth = Display.width;
    screenHeight = Display.height;
    Display.height = screenWidth;
    Display.height = screenHeight;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    focusX = centerX;
    // The focus point is centred in the height left after 38 pixels are reserved; a 320-pixel
    // screen gives (320-38)/2 = 141.
    focusY = (screenHeight - 38) / 2;
    Intro intro = new Intro();
    Panel.show(intro);
    step = 0;
    
    // Masking to 31 bits keeps the seed non-negative.
    long time = Display.time() & 0x7fffffffL;
    Ids.instance.seed(time);
    Resources.instance.load();
    Graphics2.setup();
    Display.cache = null;


    
    // The profile, menus and Config are loaded before setFrameRate and setStage, which read Config
    // values.
    Profile.loaded = Profile.load();
    Menu.init();
    Config.instance.init();
    setFrameRate(Config.frameRate());
    setStage(Config.stageData.startStage);
    Panel.activePanel.start();
    // The loop thread starts last, after the active panel is started, so its first tick finds a
    // started panel.
    new Thread(this).start();

  }

  public final void run() {
    // Each pass is one tick: credits or panel update, repaint, the exit check, then a sleep that
    // pads the tick to frameInterval.
    while (true) {
      lastTime = Display.time();
      // Updates are skipped only while the game is paused and the dialog is open at the same time.
      if (!Session.paused || !instance.inDialog) {
        try {
          // graphics is set by paint, so no tick draws or updates before the first paint call.
          if (graphics != null) {
            // 结尾字幕滚动
            if (state == 1) {
              Display.setBackgroundColor(graphics, 0, 0, 0);
              Display.setColor(graphics, 255, 255, 255);
              // The credits are drawn inside the band y 100..200, then the clip is opened again.
              Display.setClip(graphics, 0, 100, Display.width, 100);
              // Scrolling stops at -276. The nine lines are drawn at 200+scrollY in 23-pixel
              // steps, with wider gaps before the last two, and the clip shows only those inside
              // the band.
              if (scrollY > -276) {
                scrollY--;
              }
              Display.drawText(graphics, "\u7ecf\u8fc7\u4e4b\u524d\u4e0e\u8d35\u65cf\u6d3e\u7684\u51e0\u6b21", Display.width / 2, 200 + scrollY,
                  17);
              Display.drawText(graphics, "\u6218\u5f79\u4e4b\u540e\uff0c\u52c3\u8499\u7279\u6240", Display.width / 2, 200 + scrollY + 23, 17);
              Display.drawText(graphics, "\u638c\u63e1\u7684\u519b\u4e8b\u529b\u91cf\u7a7a\u524d\u81a8\u80c0\u3002", Display.width / 2, 200
                  + scrollY + 46, 17);
              Display.drawText(graphics, "\u4ed6\u80fd\u5426\u6536\u590d\u81ea\u5df1\u7684\u56fd\u5bb6\uff1f", Display.width / 2, 200 + scrollY
                  + 69, 17);
              Display.drawText(graphics, "\u56fe\u52d2\u8fdc\u5f81\u80fd\u5426\u7ee7\u7eed\u6267\u884c\uff1f", Display.width / 2, 200 + scrollY
                  + 92, 17);
              Display.drawText(graphics, "\u52c3\u8499\u7279\u4e0e\u6590\u6b27\u62c9\u4e4b\u95f4\u7a76\u7adf", Display.width / 2, 200 + scrollY
                  + 115, 17);
              Display.drawText(graphics, "\u53d1\u751f\u4e86\u600e\u6837\u7684\u6545\u4e8b\uff1f", Display.width / 2, 200 + scrollY + 138, 17);
              Display.drawText(graphics, "\u656c\u8bf7\u671f\u5f85", Display.width / 2, 200 + scrollY + 184, 17);
              Display.drawText(graphics, "\u897f\u98ce\u72c2\u8bd7\u66f2\u6b63\u4f20II", Display.width / 2, 200 + scrollY + 230, 17);
              Display.setClip(graphics, 0, 0, Display.width, Display.height);
            } else if (state == 2) {
              // A closed credit screen costs one tick that returns to play without updating the
              // panel.
              state = 0;
            } else {
              // A key-down is handled before, and instead of, a key-up in the same tick.
              if (Display.keyDown()) {
                Sound.instance.keyDown(Display.keyCode);
              } else if (Display.keyUp()) {
                Sound.instance.keyUp(Display.keyCode);
              }
              // The panel updates below run only while Sound reports playing and the panel allows
              // an update.
              musicOn = Sound.instance.isPlaying();
              // A pending Panel cache is dropped once per tick, and garbage collection is
              // requested, before any update runs.
              if (Panel.cache != null) {
                Panel.cache = null;
                System.gc();
              }
              // A stage pair is loaded when counter runs out. With {2,1}, the loading tick sets
              // counter 1 and frameCount 1, the next tick decrements counter to 0 with frameCount
              // 0, and the tick after that reloads the pair.
              if (counter-- > 0) {
                frameCount = 0;
              } else {
                counter = stageTable[stage][step][0] - 1;
                frameCount = stageTable[stage][step][1];
                step++;
                step = 0;
              }
              // The body runs frameCount + 1 times. activePanel is re-read on every pass, so a
              // panel switched during an update is the one updated next.
              do {
                Session.hasPending = false;
                currentStage = Panel.activePanel;
                boolean shouldUpdate;
                if (musicOn && currentStage.canUpdate()) {
                  shouldUpdate = true;
                } else {
                  shouldUpdate = false;
                }
                if (shouldUpdate) {
                  Display.clearTo(graphics, 0);
                  // A reset request is consumed once, before enter and update.
                  if (currentStage.needsReset) {
                    currentStage.reset();
                    currentStage.needsReset = false;
                  }
                  // Only the tick's last pass (frameCount 0) calls enter. hasPending, cleared at
                  // the top of the pass, tells whether the panel supplied new titles; if not, the
                  // titles are cleared.
                  if (frameCount == 0) {
                    currentStage.enter();
                    if (Session.hasPending) {
                      setTitleStrings(Session.title0, Session.title1);
                    } else {
                      setTitleStrings(null, null);
                    }
                  }
                  currentStage.update();
                }
              } while (frameCount-- > 0);
            }
          }
        } catch (Exception e) {
          // An exception only ends this tick's updates; repaint, the exit check and timing still
          // run, so the loop goes on.
          e.printStackTrace();
        }
      }
      repaint(0, 0, Display.width, Display.height);
      if (!exitRequested) {
        try {
          MainCanvas.this.app
              .platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&brand=Nokia&series=E62");
        } catch (Exception e) {
        }
        exitRequested = true;
        MainCanvas.this.app.destroyApp(true);
        MainCanvas.this.app.notifyDestroyed();
      }
      // The game clock gains the full interval on each unpaused tick, whatever the real time
      // taken.
      delay = frameInterval;
      long elapsed = Display.time() - lastTime;
      if (!Session.paused) {
        Session.elapsed += delay;
      }
      try {
        // A tick that overran, or a negative elapsed time from a clock that went back, still
        // sleeps 6 ms. Otherwise the thread sleeps the remainder: an 80 ms interval with 30 ms
        // elapsed sleeps 50.
        if (elapsed >= delay || elapsed < 0L) {
          Thread.sleep(6L);
        } else {
          Thread.sleep(delay - elapsed);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

   protected final void keyPressed(int keyCode) {
    // While paused, only key -5 does anything: it resumes the game.
    if(Session.paused) {//处理暂停游戏的动作
      switch(keyCode) {
      case -5 :
        Session.paused = false;
        return;
      }
    } else if (inDialog) {
      SmsPurchaseTask d = dialog;
      int key = keyCode;
      switch (d.status) {
      case 0:
        // With a balance above 550000 at level 1, only key -7 works, closing the dialog; this
        // matches the screen paint draws for that case. Otherwise key -6 sets status 3 before the
        // send thread starts, so paint shows the waiting screen at once, and key -7 closes the
        // dialog.
        if (Wallet.balance() > 550000 && SmsPurchaseTask.currentLevel == 1) {
          if (key == -7) {
            d.freeUnlocked = false;
            instance.inDialog = false;
            return;
          }
        } else {
          if (key == -6) {
            d.freeUnlocked = false;
            d.status = 3;
            Thread thread = new Thread(d);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            return;
          }
          if (key == -7) {
            if (SmsPurchaseTask.currentLevel == 0) {
              instance.inDialog = false;
              return;
            }
            instance.inDialog = false;
            return;
          }
        }
        return;
      case 1:
        // Status 1 closes on key -6; status 2 goes back to status 0 on key -7, re-offering the
        // purchase.
        if (key == -6) {
          instance.inDialog = false;
        }
        return;
      case 2:
        if (key == -7) {
          d.status = 0;
        }
        return;
      }
    //结尾字幕滚动后按键返回
    } else if(state == 1 && scrollY <= -20) {
      if(keyCode == -7 || 
         keyCode == -5 ||
         keyCode == 103 || 
         keyCode == -6) {
        state = 2;
        Overlay.instance.dismiss();
      }
      return;
    } else if (!Display.keyPending) {
      Display.keyPending = true;
      Display.keyCode = keyCode;
    }
  }

  protected final void keyReleased(int keyCode) {
    if(!Display.keyReleasedPending) {
      // Only a flag is raised; the released key's code is not kept.
      Display.keyReleasedPending = true;
    }
  }

   public final void keyRepeated(int keyCode) { 
       
   }

   public final void showNotify() { 
   }

   public final void hideNotify() { 
       // Losing visibility pauses the game and releases the MIDI player; paint then shows the
       // resume prompt until key -5 is pressed.
       Session.paused=true;
       stopMidi();
       
   }

   public final void paint(Graphics g) {
    if (Session.paused) {
      g.setColor(0x000000);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xffffff);
      Display.drawText(g, "< \u6309\u786e\u8ba4\u952e\u7ee7\u7eed >", Display.width / 2, Display.height / 2, 3);
      return;
    } else {
      // Outside pause, paint publishes its Graphics to the static graphics and to Graphics2, which
      // run's ticks draw into. In normal play that is all paint does.
      g.setFont(Display.font);
      graphics = g;
      Graphics2.instance.target = g;
      if (inDialog) {
        SmsPurchaseTask t = dialog;
        int level = SmsPurchaseTask.currentLevel;
        Graphics g2 = g;
        switch(t.status) {
        case 0:
          // 游戏币达到上限时不能再购买游戏币
          if(Wallet.balance() > 550000 && level == 1) {
            SmsPurchaseTask.clearScreen(g2,320,240);

            g2.setColor(0xFFEA00);
            g2.drawString(t.itemNames[level], t.screenWidth / 2, 20, 0x11);
            g2.setColor(0xFFFFFF);
            g2.drawString(
                "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u7684\u6e38\u620f\u5e01", 
                t.screenWidth / 2, 
                t.screenHeight - 11 * t.retryLimit,
                0x11);
            g2.drawString(
                "\u5df2\u8fbe\u4e0a\u9650\uff0c\u65e0\u6cd5\u8d2d\u4e70\u3002", 
                t.screenWidth / 2, 
                t.screenHeight - 10 * t.retryLimit,
                0x11);
            // Anchor 40 is Graphics.RIGHT|BOTTOM and 36 is LEFT|BOTTOM, pinning the soft-key
            // labels to the lower corners; 0x11 is TOP|HCENTER.
            g2.drawString(
                "\u53d6\u6d88", 
                t.screenWidth - 3, 
                t.screenHeight - 3,  
                40);
            return;
          }
          else if (t.smsMode == 1) {
            SmsPurchaseTask.clearScreen(g2,320,240);
            
            g2.setColor(0xFFEA00);
            g2.drawString(t.itemNames[level], t.screenWidth / 2, 20, 0x11);
            g2.setColor(0xFFFFFF);
            
            t.drawPurchasePrompt(g2, 
                t.itemDescriptions[level], 13, t.screenWidth / 4 - 30, 60);

            g2.drawString("\u53d1\u9001", 3, t.screenHeight - 3, 36);
            g2.drawString("\u53d6\u6d88", t.screenWidth - 3, t.screenHeight - 3, 40);
            return;
          }
          else if (t.smsMode == 0) {
            SmsPurchaseTask.clearScreen(g2,320,240);
            
            g2.setColor(0xFFEA00);
            g2.drawString(t.itemNames[level], t.screenWidth / 2, 20, 0x11);
            g2.setColor(0xFFFFFF);
            
            t.drawPurchasePrompt(g2, 
                t.itemDescriptions[level], 13, t.screenWidth / 4 - 30, 60);
            if(level == 0) {
              if(t.freeUnlocked) {
                g2.drawString("\u5df2\u6210\u529f\u53d1\u90011\u6761\u77ed\u4fe1", 50, 200, 0);
                g2.drawString("\u8fd8\u9700\u53d1\u90011\u6761\u77ed\u4fe1", 50, 220, 0);
              }
              else {
                // The message count shown is half the item price, so a price of 4 shows 2.
                g2.drawString(new StringBuffer("\u5171\u9700\u53d1\u9001:")
                    .append(t.itemPrices[level] / 2)
                    .append("\u6761\u77ed\u4fe1").toString(), 
                    50, 200, 0);
                g2.drawString(new StringBuffer("\u5df2\u53d1\u9001:")
                    .append(t.sentCounts[level])
                    .append("\u6761\u77ed\u4fe1").toString(), 
                    50, 220, 0);
              }
            }
            g2.drawString("\u53d1\u9001", 3, t.screenHeight - 3,  36);
            g2.drawString("\u53d6\u6d88", t.screenWidth - 3, t.screenHeight - 3,  40);
            return;
          }
          // An smsMode other than 0 or 1 leaves the switch with nothing drawn.
          break;
        case 1: 
          SmsPurchaseTask.clearScreen(g2,320,240);
          g2.setColor(0xFFFC03);
          g2.drawString("\u53d1\u9001\u6210\u529f", t.screenWidth / 2,
              0, 0x11);
          g2.setColor(0xFFFFFF);
          if(level == 0) {
            g2.drawString("\u6210\u529f\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0c",
                t.screenWidth / 2,
                t.screenHeight - 12 * t.retryLimit, 0x11);
            g2.drawString("\u6ce8\u610f\u4fdd\u5b58\u6e38\u620f",
                t.screenWidth / 2,
                t.screenHeight - 11 * t.retryLimit, 0x11);
          } else if(level == 1) {
            g2.drawString("\u83b7\u5f97\u6e38\u620f\u5e0150000",
                t.screenWidth / 2,
                t.screenHeight - 12 * t.retryLimit, 0x11);
            g2.drawString("\u6ce8\u610f\u4fdd\u5b58\u6e38\u620f",
                t.screenWidth / 2,
                t.screenHeight - 11 * t.retryLimit, 0x11);
          } 
          else if(level == 2) {
            g2.drawString("\u6210\u529f\u589e\u52a0\u529b\u91cf\uff0c\u7075\u5de7\uff0c",
                t.screenWidth / 2,
                t.screenHeight - 12 * t.retryLimit, 0x11);
            g2.drawString("\u667a\u529b\u4e0e\u6280\u529b\uff0c",
                t.screenWidth / 2,
                t.screenHeight - 11 * t.retryLimit, 0x11);
            g2.drawString("\u6ce8\u610f\u4fdd\u5b58\u6e38\u620f",
                t.screenWidth / 2,
                t.screenHeight - 10 * t.retryLimit, 0x11);
          } else if(level == 3) {
            g2.drawString("\u6210\u529f\u589e\u52a0\u5e78\u8fd0\uff0c\u901f\u5ea6\uff0c",
                t.screenWidth / 2,
                t.screenHeight - 12 * t.retryLimit, 0x11);
            g2.drawString("\u9632\u5fa1\u529b\u4e0e\u9b54\u9632\uff0c",
                t.screenWidth / 2,
                t.screenHeight - 11 * t.retryLimit, 0x11);
            g2.drawString("\u6ce8\u610f\u4fdd\u5b58\u6e38\u620f",
                t.screenWidth / 2,
                t.screenHeight - 10 * t.retryLimit, 0x11);
          }
          g2.drawString("\u786e\u5b9a", 3, t.screenHeight - 3, 36);
          return;
        case 2:
          SmsPurchaseTask.clearScreen(g2,320,240);
          g2.setColor(0xFFFC03);
          g2.drawString("\u53d1\u9001\u5931\u8d25", t.screenWidth / 2,
              t.screenHeight - 12 * t.retryLimit, 0x11);
          g2.drawString("\u8fd4\u56de", t.screenWidth - 3, t.screenHeight - 3, 40);
          return;
          
        case 3:
          SmsPurchaseTask.clearScreen(g2,320,240);
          g2.setColor(0xFFFFFF);
          // The single row sits 8 times retryLimit above the bottom.
          g2.drawString("\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u7b49\u3002\u3002\u3002", t.screenWidth / 2,
              t.screenHeight - (t.retryLimit<<3), 0x11);
          return;
        }
      }

    }
  }

  public static void clearUnusedImages() {
    // Drops cached images for ids 0–856, 1311–1995 and each listed id; ids that map to a negative
    // index have no slot and are skipped.
    for (int i = 0; i < 857; i++) {
      int index;
      if ((index = Ids.indexOf(i)) >= 0) {
        images[index] = null;
      }
    }
    for (int i = 1311; i < 1996; i++) {
      int index;
      if ((index = Ids.indexOf(i)) >= 0) {
        images[index] = null;
      }
    }
    for (int i = 0; i < unusedImageIds.length; i++) {
      int index;
      if ((index = Ids.indexOf(unusedImageIds[i])) >= 0) {
        images[index] = null;
      }
    }
  }

  private static void setTitleStrings(char[] title0, char[] title1) {
    String s0;
    if (title0 != null) {
      s0 = new String(title0);
    } else {
      s0 = "";
    }
    String s1;
    if (title1 != null) {
      s1 = new String(title1);
    } else {
      s1 = "";
    }
    // Null titles become empty strings, and both titles are rewritten when either one differs.
    if (!Display.titles[0].equals(s0) || !Display.titles[1].equals(s1)) {
      Display.titles[0] = s0;
      Display.titles[1] = s1;
    }
  }

  final void setFrameRate(int frameRate) {
    final int[] variants = {90,80,70,60};
    // Rates 1–4 map to 90, 80, 70 and 60 ms per tick; 0 or below gives 250 ms. frameRate must not
    // exceed 4, the length of the table.
    if (frameRate > 0) {
      frameInterval = variants[frameRate - 1]; 
    } else {
      frameInterval = 250; 
    }
  }

  final void setStage(int stage) {
    // Stages of 7 or more become 6, the last row of stageTable. Zeroing counter makes the next
    // tick load the new stage's pair.
    if (stage >= 7) {
      stage = 6;
    }
    this.step = 0;
    this.counter = 0;
    this.stage = stage;
  }

  public static String getString(int id) {
    return Strings.table[id];
  }
  
  //---------------- 音乐相关---------------
  
  final void playMidi(int id, int loop) {
    // With volume 0 the call returns without stopping music that is already playing.
    if(volume == 0) return;
    // A started player is released before the new one replaces it. Each call builds a player from
    // the bundled MIDI resource, looping endlessly (loop count -1) at level 25 times volume.
    if (midiPlayer != null && midiPlayer.getState() == Player.STARTED) {
      stopMidi();
    }
    try {
      String resource = "/snd/8013.mid";
      midiPlayer = Manager.createPlayer(
          this.getClass().getResourceAsStream(resource),
          "audio/midi");
      midiPlayer.prefetch();
      VolumeControl vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
      vol.setLevel(25 * volume);
      midiPlayer.setLoopCount(-1);
      midiPlayer.start();

    } catch (IOException e) {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  final void stopMidi() {
    try {
      if (midiPlayer == null) {
        return;
      }
      // Stop, deallocate and close release the player in that order; clearing the field makes a
      // second call return at once. If any step throws, the field keeps its old player.
      midiPlayer.stop();
      midiPlayer.deallocate();
      midiPlayer.close();
      midiPlayer = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static {
    MainCanvas.state = 0;
    MainCanvas.scrollY = 0;
    // Every index that Ids.indexOf returns for the cache must fall below these 659 slots.
    MainCanvas.images = new Image[659];
    MainCanvas.unusedImageIds = new short[] { 1003, 1022, 1025, 1030, 1031,
        1032, 1033, 1035, 1036, 1037, 1038, 1041, 1042, 1102, 1103, 1104, 1109,
        1111, 1112, 2066, 4008, 4009, 4012, 4040, 4041, 4042, 4043, 4044, 4045,
        4049, 4050, 4067, 4068, 4069, 4070, 4081, 4082, 4083, 4084, 4086, 4087,
        4088, 4089, 4091, 4092, 4093, 4094, 4095, 4096, 4097, 4098, 4100, 4122 };
  }
}
