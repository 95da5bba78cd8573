/*
 * Runs the title menu state. init loads six label texts and a Body, sizes a panel rectangle from
 * the screen size and resets the NumUtil story and play-time counters. keyPressed moves a choice
 * through 0..5 and then either opens another state with open or, for choice 4, switches mode to 1,
 * a two-page panel paged by keys. isReady moves phase 1 on to phase 2 once step reaches maxSteps,
 * and draw clears the screen and calls drawScreen. The fields that keyPressed sets for choice 4
 * (overlay, textX, cursor, page) are read by drawScreen in mode 1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The title menu: start, the portal link, settings, help, about (two pages) and exit. Left/right
 * or up/down change the label, which cross-fades; fire opens it.
 */
public final class TitleScreen extends GameState {

    /**
     * Loaded with resource 5901 in init, drawn with frame 6 at the screen centre, and released in
     * release and before each reload.
     */
    private Body window;
    /**
     * Phase 1 is a label cross-fade and phase 2 a steady label; 0 is only a reset value just
     * before setPhase(2).
     */
    private int phase;
    /**
     * Mode 0 draws and drives the label strip; mode 1 shows the paged panel.
     */
    private int mode = 0;
    private int choice;
    /**
     * The label faded out during phase 1.
     */
    private int prevChoice;
    /**
     * Indices 0..4 hold texts 170..174 and index 5 holds text 175, one per choice value.
     */
    private StringBuf[] menuLabels = new StringBuf[6];
    /**
     * Frames the current phase lasts; 0 means the phase never ends on its own.
     */
    private int maxSteps;
    private Rect bounds = new Rect();
    /**
     * Built each time mode 1 opens: 2 px wider than bounds on each side and 4 px taller.
     */
    private Bounds overlay;
    private int textX;
    private int page;
    private StringBuf title = new StringBuf("\u6e38\u620f\u5173\u4e8e");
    /**
     * Image loaded on entering mode 1 and dropped when the panel is closed with key -7.
     */
    private Clip cursor;
    /**
     * Cycles 0..99; the page arrow shows while its value mod 10 is below 5, so 5 frames on and 5
     * off.
     */
    private int blinkTimer = 0;

    private void setPhase(int phase) {
        // Every phase change restarts the step count, so each transition counts its own frames
        // from zero.
        step = 0;
        maxSteps = 0;
        this.phase = phase;
        // Only phase 1 gets a frame limit; every other phase keeps maxSteps at 0.
        switch (phase) {
        case 1:
            maxSteps = 3;
            break;
        }
    }

    final void init() {
        int index = 5;
        menuLabels[5] = GameData.getText(175);
        // The post-decrement runs the body with index 4 down to 0, which fills slots 4..0 from
        // texts 174..170.
        while (index-- > 0) {
            menuLabels[index] = GameData.getText(index + 170);
        }
        // The old Body is released before being replaced, so repeated init calls hold only one.
        if (window != null) {
            window.release();
        }
        window = null;
        window = new Body();
        window.load(5901, true);
        phase = 0;
        // Starts in phase 2 so the menu label shows at once, with no transition running.
        setPhase(2);
        mode = 0;
        choice = 0;
        // Under 200 px wide the margin is 8 px on each side, otherwise 14; for example, width 176
        // gives left 8 and right 168.
        if (GameCanvas.screenWidth < 200) {
            bounds.left = 8;
            bounds.right = bounds.left + (GameCanvas.screenWidth - 16);
        } else {
            bounds.left = 14;
            bounds.right = bounds.left + (GameCanvas.screenWidth - 28);
        }
        // Under 300 px high the top is 29 and the bottom is 5 px above the screen edge, so height
        // 208 gives bottom 203. Otherwise the top is 53 and the bottom is 18 px above the edge.
        if (GameCanvas.screenHeight < 300) {
            bounds.top = 29;
            bounds.bottom = bounds.top + (GameCanvas.screenHeight - (bounds.top + 5));
        } else {
            bounds.top = 53;
            bounds.bottom = bounds.top + (GameCanvas.screenHeight - (bounds.top + 18));
        }
        // Entering the menu clears both counters.
        NumUtil.storyMode = 0;
        NumUtil.playTime = 0;
    }

    final void release() {
        int index = 6;
        // Runs with index 5 down to 0, clearing all six labels.
        while (index-- > 0) {
            menuLabels[index] = null;
        }
        if (window != null) {
            window.release();
        }
        window = null;
        // Drops image cache entries 442, 443, 445, 446 and 485..500 and leaves entry 444 in place.
        if (GameCanvas.images[442] != null) {
            GameCanvas.images[442] = null;
        }
        if (GameCanvas.images[443] != null) {
            GameCanvas.images[443] = null;
        }
        if (GameCanvas.images[445] != null) {
            GameCanvas.images[445] = null;
        }
        if (GameCanvas.images[446] != null) {
            GameCanvas.images[446] = null;
        }
        for (int id = 485; id < 501; id++) {
            if (GameCanvas.images[id] != null) {
                GameCanvas.images[id] = null;
            }
        }
    }

    final void keyReleased() {
    }

    final void keyPressed(int key) {
        // Set to 1 only by key -7 in mode 1, to leave the panel after the switch.
        int closed = 0;
        switch (mode) {
        case 0:
            switch (key) {
            // Keys -3 and -1 step the choice back; keys -4 and -2 step it forward.
            case -3:
            case -1:
                prevChoice = choice;
                // Steps the choice back within 0..5 and restarts the phase 1 transition.
                choice = ByteCodec.cycle(0, 5, prevChoice, -1);
                setPhase(1);
                break;
            case -4:
            case -2:
                prevChoice = choice;
                // Steps the choice forward within 0..5 in the same way and restarts the
                // transition.
                choice = ByteCodec.cycle(0, 5, prevChoice, 1);
                setPhase(1);
                break;
            case -5:
                // Confirm is accepted only once a phase 1 or 2 label is on screen.
                if (phase != 2 && phase != 1) {
                    return;
                }
                // Forcing phase 2 ends any fade in progress, so the label is steady when this
                // screen shows again.
                phase = 2;
                switch (choice) {
                case 0:
                    open(new SlotScreen(0));
                    return;
                case 1:
                    // Choice 1 opens no state and only clears adShown on the canvas instance.
                    GameCanvas.instance.adShown = false;
                    return;
                case 2:
                    open(new SettingsScreen());
                    return;
                case 3:
                    open(new HelpScreen());
                    return;
                case 4:
                    page = 0;
                    overlay = new Bounds();
                    overlay.setBounds(bounds.left - 2, bounds.top, bounds.right - bounds.left + 4, bounds.bottom - bounds.top + 4);
                    // The text is drawn a further 10 px right, so it starts 22 px inside
                    // bounds.left.
                    textX = bounds.left + 12;
                    cursor = UiRenderer.loadEntryImage(4100);
                    // From here drawScreen draws the panel and key handling goes to case 1.
                    mode = 1;
                    return;
                case 5:
                    open(new ConfirmScreen(1));
                    return;
                }
                return;
            case -6:
            case -7:
            default:
                return;
            }
            return;
        case 1:
            // Mode 1 is entered only from choice 4, and the guard keeps that pairing.
            if (choice != 4) {
                return;
            }
            switch (key) {
            case -7:
                // Key -7 frees the arrow image and sets closed, which returns to mode 0 on page 0.
                cursor.image = null;
                cursor = null;
                closed = 1;
                break;
            case -5:
                // Key -5 toggles between pages 0 and 1.
                page = (page + 1) % 2;
                break;
            case -2:
                // Key -2 goes forward only from page 0, and key -1 goes back only from page 1.
                if (page > 0) {
                    return;
                }
                page++;
                break;
            case -1:
                if (page <= 0) {
                    return;
                }
                page--;
                break;
            }
            if (closed != 0) {
                mode = 0;
                page = 0;
                return;
            }
            return;
        }
    }

    final boolean isReady() {
        // Only phase 1 sets a step limit, so only it advances, once, into phase 2, which has no
        // limit and stays until setPhase is called again.
        if (maxSteps > 0 && step >= maxSteps) {
            int prev = phase;
            setPhase(prev + 1);
        }
        // Always true, so this state never reports itself as not ready.
        return true;
    }

    final void drawScreen() {
        drawBackground();
        int overlayOn = 0;
        window.drawFrame(6, GameCanvas.halfWidth, GameCanvas.halfHeight);
        UiRenderer.setColor(0x0);
        // The two black lines bound the label strip at screenHeight-40 and screenHeight-9; height
        // 208 puts them at y 168 and 199.
        UiRenderer.drawLine(GameCanvas.graphics, 0, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 40);
        UiRenderer.drawLine(GameCanvas.graphics, 0, GameCanvas.screenHeight - 40 + 31, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 40 + 31);
        Clip.setEffect(1, 60);
        UiRenderer.drawAt(0, GameCanvas.screenHeight - 39, GameCanvas.screenWidth, 31, 0, 70);
        // Resetting to effect 0 keeps level 60 from applying to the label drawing that follows.
        Clip.setEffect(0, 0);
        switch (mode) {
        case 0:
            switch (phase) {
            case 1:
                // With maxSteps 3, steps 0, 1 and 2 give 56, 33 and 10, then the second call gives
                // 10, 43 and 76; maxSteps is never 0 in phase 1.
                Clip.setEffect(1, ((maxSteps - step - 1) * 70 / maxSteps) + 10);
                UiRenderer.setColor(0xffffff);
                // The label left fades out under the new one drawn below.
                Draw.drawString(menuLabels[prevChoice], GameCanvas.halfWidth, GameCanvas.screenHeight - 40 + 15, Graphics.HCENTER | Graphics.VCENTER);
                Clip.setEffect(1, ((step * 100) / maxSteps) + 10);
                break;
            case 2:
                // The black copy is drawn 1 px right of the centre, under the two yellow copies
                // drawn after the switch.
                UiRenderer.setColor(0x0);
                Draw.drawString(menuLabels[choice], GameCanvas.halfWidth + 1, GameCanvas.screenHeight - 40 + 15, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;
        case 1:
            if (choice != 4) {
                break;
            }
            overlayOn = 1;
            break;
        }
        // The label always draws after the switch. In phase 1 it uses the level set just above, so
        // the new label fades in over the old one. In mode 1 it stays behind the panel.
        UiRenderer.setColor(0xffff00);
        Draw.drawString(menuLabels[choice], GameCanvas.halfWidth, GameCanvas.screenHeight - 40 + 15, Graphics.HCENTER | Graphics.VCENTER);
        UiRenderer.setColor(0xcccc00);
        Draw.drawString(menuLabels[choice], GameCanvas.halfWidth - 1, GameCanvas.screenHeight - 40 + 15, Graphics.HCENTER | Graphics.VCENTER);
        // The effect is cleared before the panel so the panel text draws without the fade level.
        Clip.setEffect(0, 0);
        if (overlayOn != 0) {
            WindowPainter.instance.drawFrame(overlay);
            UiRenderer.setColor(0xffff00);
            Draw.drawString(title, GameCanvas.screenWidth / 2, bounds.top + 8, Graphics.HCENTER);
            UiRenderer.setColor(0xffffff);
            if (page == 0) {
                UiRenderer.drawText(GameCanvas.graphics, "\u6e38\u620f\u540d\u79f0\uff1a", textX + 10, bounds.top + 24, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u897f\u98ce\u72c2\u8bd7\u66f2\u6b63\u4f20", textX + 10, bounds.top + 48, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u7248\u6743\u63d0\u4f9b\uff1a", textX + 10, bounds.top + 72, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u793a\u4f8b\u4e92\u52a8\u5a31\u4e50", textX + 10, bounds.top + 96, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u5de5\u4f5c\u5ba4", textX + 10, bounds.top + 120, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u56fd\u5185\u6388\u6743\uff1a", textX + 10, bounds.top + 144, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u6837\u672c\u4ee3\u7406", textX + 10, bounds.top + 168, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u4e8b\u52a1\u6240", textX + 10, bounds.top + 192, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u5ba2\u670d\u7535\u8bdd\uff1a", textX + 10, bounds.top + 216, Graphics.TOP | Graphics.LEFT);
            } else if (page == 1) {
                // After its first line, page 1 steps down from bounds.top+54 in 24 px steps.
                UiRenderer.drawText(GameCanvas.graphics, "000-000-0000", textX + 10, bounds.top + 24, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u90ae\u7bb1\uff1a", textX + 10, bounds.top + 6 + 48, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "support@publisher.example", textX + 10, bounds.top + 6 + 72, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "", textX + 10, bounds.top + 6 + 96, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u4e2d\u56fd\u5927\u9646\u5730\u533a\u7531", textX + 10, bounds.top + 6 + 120, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\u6837\u672c\u53d1\u884c\u5546", textX + 10, bounds.top + 6 + 144, Graphics.TOP | Graphics.LEFT);
                UiRenderer.drawText(GameCanvas.graphics, "\uff08SAMPLE PUB\uff09\u53d1\u884c", textX + 10, bounds.top + 6 + 168, Graphics.TOP | Graphics.LEFT);
            }
            // blinking page arrow
            if (page == 0 && blinkTimer % 10 < 5) {
                cursor.draw(bounds.left + (bounds.right - bounds.left) - 12, bounds.top + (bounds.bottom - bounds.top) - 12 + 6, 50, 49, 7, 6);
            }
            // The page 1 arrow sits 3 px higher than that corner point and uses source region
            // 50,54, a different cut of the same image.
            if (page == 1 && blinkTimer % 10 < 5) {
                cursor.draw(bounds.left + (bounds.right - bounds.left) - 12, bounds.top + (bounds.bottom - bounds.top) - 12 - 3, 50, 54, 7, 6);
            }
            // Advances only on frames that draw the panel, so the blink pauses while the menu
            // strip is shown.
            blinkTimer = (blinkTimer + 1) % 100;
            UiRenderer.drawSoftkeys(GameCanvas.getString(3412), (String) null);
        }
    }

    final void draw() {
        // The whole screen is filled with one dark colour before drawScreen paints the background
        // and menu over it.
        UiRenderer.setColor(0x181c18);
        UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawScreen();
    }
}
