/*
 * Runs a menu that shows one of six labels at a time in a bar near the bottom of the screen, plus
 * an about panel with two pages of text. onEnter loads the labels and sizes a layout from the
 * screen size. handleKey moves the selection, starts a short cross-fade, launches other screens or
 * opens the panel. advance ends the fade once tick reaches stepLimit, and render clears the screen
 * and then calls paint, which draws according to the static screenState, subState and phase.
 * onExit drops the labels, the menu and a group of canvas image slots.
 */
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Panel {

    private Menu menu;
    /**
     * 1 while the label cross-fade runs and 2 once it has settled; advance is the only place that
     * moves phase 1 on to 2.
     */
    private int phase;
    /**
     * 0 means the label bar takes the keys, 1 means the about panel is open.
     */
    private int subState = 0;
    private int selected;
    private int lastSelected;
    /**
     * One label per menu entry, indexed by selected from 0 to 5.
     */
    private TextString[] images = new TextString[6];
    /**
     * Number of ticks the current phase lasts; 0 means advance never changes phase.
     */
    private int stepLimit;
    /**
     * Static, so the value carries over between instances; 0 shows the blinking prompt and 1 shows
     * the menu.
     */
    static int screenState = 1;
    private Layout layout = new Layout();
    private Rect panel;
    private int textX;
    /**
     * Page of the about panel, always 0 or 1.
     */
    private int tab;
    private TextString title = new TextString("游戏关于");
    private Image background;
    private Image overlay;
    private int frame;
    private int width = 320;
    private int height = 240;
    /**
     * Drives the cursor flash and wraps at 100.
     */
    private int blink = 0;
    private Graphics2 cursor;

    /**
     * tick is reset so each new fade counts from zero; only phase 1 gets a limit, of 3 ticks.
     */
    private void setPhase(final int phase) {
        tick = 0;
        stepLimit = 0;
        this.phase = phase;
        switch (phase) {
            case 0:
            case 2:
            default: {
                break;
            }
            case 1: {
                stepLimit = 3;
                break;
            }
        }
    }

    final void onEnter() {
        MainCanvas.instance.playMidi(8013, -1);
        images[5] = Resources.loadText(175);
        // Post-decrement makes the body see i = 4 down to 0, so slots 4..0 get texts 174..170.
        int i = 5;
        while (i-- > 0) {
            images[i] = Resources.loadText(i + 170);
        }
        // Releases a menu left from an earlier onEnter before a new one replaces it.
        if (menu != null) {
            menu.release();
        }
        menu = null;
        menu = new Menu();
        phase = 0;
        // Settles straight into phase 2 with tick and stepLimit at 0, so no fade plays on entry.
        setPhase(2);
        subState = 0;
        selected = 0;
        // Horizontal margins are 8 on narrow screens and 14 otherwise; e.g. width 176 gives left 8
        // and right 168, and width 240 gives 14 and 226.
        if (MainCanvas.screenWidth < 200) {
            layout.left = 8;
            layout.right = layout.left + (MainCanvas.screenWidth - 16);
        } else {
            layout.left = 14;
            layout.right = layout.left + (MainCanvas.screenWidth - 28);
        }
        // e.g. height 208 gives top 29 and bottom 203, and height 320 gives top 53 and bottom 302.
        if (MainCanvas.screenHeight < 300) {
            layout.top = 29;
            layout.bottom = layout.top + (MainCanvas.screenHeight - (layout.top + 5));
        } else {
            layout.top = 53;
            layout.bottom = layout.top + (MainCanvas.screenHeight - (layout.top + 18));
        }
        GameFlags.mode = 0;
        PlayerState.instance.counter = 0;
    }

    /**
     * Clears all six labels, then releases the menu.
     */
    final void onExit() {
        int i = 6;
        while (i-- > 0) {
            images[i] = null;
        }
        if (menu != null) {
            menu.release();
        }
        menu = null;
        // Drops the canvas's references to these image slots.
        if (MainCanvas.images[442] != null) {
            MainCanvas.images[442] = null;
        }
        if (MainCanvas.images[443] != null) {
            MainCanvas.images[443] = null;
        }
        if (MainCanvas.images[445] != null) {
            MainCanvas.images[445] = null;
        }
        if (MainCanvas.images[446] != null) {
            MainCanvas.images[446] = null;
        }
        // Covers slots 485 to 500 inclusive.
        for (int j = 485; j < 501; ++j) {
            if (MainCanvas.images[j] != null) {
                MainCanvas.images[j] = null;
            }
        }
    }

    final void onResume() {
    }

    /**
     * Keys are read only for the current screenState and subState, so the same code can mean
     * different things in each.
     */
    final void handleKey(final int key) {
        switch (AboutScreen.screenState) {
            case 1: {
                switch (subState) {
                    case 0: {
                        // Steps back through 0..5 via MathUtil.cycle. The old index is kept in
                        // lastSelected so paint can fade that label out while the new one fades
                        // in.
                        if (key == -3 || key == -1 || key == 116 || key == 102) {
                            lastSelected = selected;
                            selected = MathUtil.cycle(0, 5, lastSelected, -1);
                            setPhase(1); // 滚动
                            return;
                        }
                        if (key == -4 || key == -2 || key == 104 || key == 98) {
                            lastSelected = selected;
                            selected = MathUtil.cycle(0, 5, lastSelected, 1);
                            setPhase(1);
                            return;
                        }
                        // Confirm acts on whichever entry is currently selected.
                        if ((key == -5 || key == 103) && (phase == 2 || phase == 1)) {
                            phase = 2;
                            switch (selected) {
                                case 0: {
                                    this.changeScreen(new GameStartScreen(0));
                                    break;
                                }
                                case 1: {
                                    MainCanvas.instance.exitRequested = false;
                                    break;
                                }
                                case 2: {
                                    this.changeScreen(new OptionsScreen());
                                    break;
                                }
                                case 3: {
                                    this.changeScreen(new HelpScreen());
                                    break;
                                }
                                case 4: {
                                    tab = 0;
                                    panel = new Rect();
                                    // The frame extends the layout by 2 on each side and by 20
                                    // above; e.g. layout 14,53 to 226,302 gives a rect at 12,33 of
                                    // size 216 by 263.
                                    panel.set(layout.left - 2, layout.top - 20, layout.right - layout.left + 4, layout.bottom - layout.top + 14);
                                    textX = layout.left + 8;
                                    cursor = Display.loadSprite(4100);
                                    subState = 1; // 关于详情
                                    break;
                                }
                                case 5: {
                                    this.changeScreen(new ExitScreen(1));
                                    break;
                                }
                            }
                            return;
                        }
                        break;
                    }
                    case 1: {
                        // Panel keys apply only when the panel was opened from entry 4.
                        if (selected == 4) { // 关于子菜单
                            switch (key) {
                                case -5: // 确认
                                case 103: {
                                    // Toggles the page, so 0 becomes 1 and 1 becomes 0.
                                    tab = (tab + 1) % 2;
                                    return;
                                }
                                case -2: // 向下
                                case 98: {
                                    // Down only moves from page 0, and up only moves from page 1,
                                    // so tab stays within 0..1.
                                    if (tab <= 0) {
                                        ++tab;
                                        return;
                                    }
                                    break;
                                }
                                case -1: // 向上
                                case 116: {
                                    if (tab > 0) {
                                        --tab;
                                        return;
                                    }
                                    break;
                                }
                                case -7: { // 返回
                                    // Returns to the label bar without reloading anything.
                                    subState = 0;
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // In the prompt state only key -5 does anything, and it switches to the menu.
            case 0: {
                switch (key) {
                    case -5: {
                        AboutScreen.screenState = 1; // 主菜单
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * With stepLimit 3, the fade ends on the first call with tick at 3 or more; setPhase(2) then
     * zeroes stepLimit, so later calls do nothing.
     */
    final boolean advance() {
        if (stepLimit > 0 && tick >= stepLimit) {
            setPhase(phase + 1);
            return true;
        }
        return true;
    }

    final void paint() {
        // The result is stored and passed back on the next paint, so the same image field is
        // reused each frame.
        background = Menu.drawCached(background, 4051, 0, 0, 0, 0, width, height, 20);
        switch (AboutScreen.screenState) {
            case 0: {
                overlay = Menu.drawCached(overlay, 4003, width / 2 + 50, height / 2 + 60, 0, 0, width, height, 3);
                // Keeps the counter bounded; the prompt is drawn only when frame is a multiple of
                // 3, so it shows one frame in three.
                if (frame > 10000) {
                    frame = 0;
                }
                ++frame;
                if (frame % 3 == 0) {
                    Display.setGraphicsColor(MainCanvas.graphics, 16777215);
                    Display.drawString(MainCanvas.graphics, "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", MainCanvas.centerX, MainCanvas.screenHeight - 45, 33);
                    return;
                }
                break;
            }
            case 1: {
                // Set only when the panel is open for entry 4; it decides whether the panel is
                // drawn after the bar.
                int showDetails = 0; // 显示详情标志
                Display.setColor(0);
                // Borders the bar at screenHeight-40 and screenHeight-9; on a 320-high screen
                // these are 280 and 311, with the shaded fill covering the 31 rows from 281.
                Display.drawLine(MainCanvas.graphics, 0, MainCanvas.screenHeight - 40, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 40);
                Display.drawLine(MainCanvas.graphics, 0, MainCanvas.screenHeight - 40 + 31, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 40 + 31);
                Graphics2.setEffect(1, 60);
                Display.fillShadedRect(0, MainCanvas.screenHeight - 39, MainCanvas.screenWidth, 31, 0, 0, 0);
                Graphics2.setEffect(0, 0);
                switch (subState) {
                    case 0: {
                        switch (phase) {
                            case 1: {
                                // With stepLimit 3, the outgoing label gets 56, 33 and then 10 at
                                // ticks 0, 1 and 2. The effect set on the next lines gives the
                                // incoming label 10, 43 and 76.
                                Graphics2.setEffect(1, (stepLimit - tick - 1) * 70 / stepLimit + 10);
                                Display.setColor(16777215);
                                // The label left fades out under the new one drawn below.
                                TextUtil.drawText(images[lastSelected], MainCanvas.centerX, MainCanvas.screenHeight - 40 + 15, 3);
                                Graphics2.setEffect(1, tick * 100 / stepLimit + 10);
                                break;
                            }
                            case 2: {
                                Display.setColor(0);
                                // Once settled, a dark copy drawn one pixel to the right acts as a
                                // shadow under the label.
                                TextUtil.drawText(images[selected], MainCanvas.centerX + 1, MainCanvas.screenHeight - 40 + 15, 3);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (selected == 4) {
                            showDetails = 1;
                        }
                        break;
                    }
                }
                // The label is drawn twice, the second copy one pixel left in another colour.
                // During a fade both copies use the effect set above.
                Display.setColor(16776960);
                TextUtil.drawText(images[selected], MainCanvas.centerX, MainCanvas.screenHeight - 40 + 15, 3);
                Display.setColor(13421568);
                TextUtil.drawText(images[selected], MainCanvas.centerX - 1, MainCanvas.screenHeight - 40 + 15, 3);
                // Resets the effect so the panel is not drawn faded.
                Graphics2.setEffect(0, 0);
                if (showDetails != 0) {
                    Painter.instance.drawFrame(panel);
                    Display.setColor(16776960);
                    TextUtil.drawText(title, MainCanvas.screenWidth / 2, layout.top - 10, 1);
                    Display.setColor(16777215);
                    if (tab == 0) { // 关于详情标签
                        Display.drawString(MainCanvas.graphics, "\u6e38\u620f\u540d\u79f0\uff1a", textX + 10, layout.top + 22, 20);
                        Display.drawString(MainCanvas.graphics, "\u897f\u98ce\u72c2\u8bd7\u66f2\u6b63\u4f20", textX + 10, layout.top + 44, 20);
                        Display.drawString(MainCanvas.graphics, "\u7248\u6743\u63d0\u4f9b\uff1a", textX + 10, layout.top + 66, 20);
                        Display.drawString(MainCanvas.graphics, "\u793a\u4f8b\u8f6f\u4ef6\u6709\u9650\u516c\u53f8", textX + 10, layout.top + 88, 20);
                        Display.drawString(MainCanvas.graphics, "\u56fd\u5185\u6388\u6743\uff1a", textX + 10, layout.top + 110, 20);
                        Display.drawString(MainCanvas.graphics, "\u6837\u672c\u6388\u6743\u6709\u9650\u516c\u53f8", textX + 10, layout.top + 132, 20);
                        Display.drawString(MainCanvas.graphics, "\u5ba2\u670d\u7535\u8bdd\uff1a", textX + 10, layout.top + 154, 20);
                        Display.drawString(MainCanvas.graphics, "400-000-0000", textX + 10, layout.top + 176, 20);
                    }
                    else if (tab == 1) { // 邮箱标签
                        Display.drawString(MainCanvas.graphics, "\u90ae\u7bb1\uff1a", textX + 10, layout.top + 22, 20);
                        Display.drawString(MainCanvas.graphics, "service@publisher.example", textX + 10, layout.top + 44, 20);
                        Display.drawString(MainCanvas.graphics, "\u4e2d\u56fd\u5927\u9646\u5730\u533a\u7531", textX + 10, layout.top + 66, 20);
                        Display.drawString(MainCanvas.graphics, "\u6f14\u793a\u53d1\u884c\u516c\u53f8", textX + 10, layout.top + 88, 20);
                        Display.drawString(MainCanvas.graphics, "\uff08DEMO PUB\uff09\u53d1\u884c", textX + 10, layout.top + 110, 20);
                    }
                    // Cursor near the panel bottom at bottom-16 on page 0, drawn for 5 of every 10
                    // frames.
                    if (tab == 0 && blink % 10 < 5) {
                        cursor.drawRegion(textX + 2, layout.top + (layout.bottom - layout.top) - 12 + 6 - 10, 50, 49, 7, 6);
                    }
                    if (tab == 1 && blink % 10 < 5) {
                        // On page 1 the cursor sits 9 pixels higher, at bottom-25.
                        cursor.drawRegion(textX + 2, layout.top + (layout.bottom - layout.top) - 12 - 3 - 10, 50, 54, 7, 6);
                    }
                    blink = (blink + 1) % 100;
                    Display.drawSoftKeys(MainCanvas.getString(3412), null);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Fills the whole screen first so that paint draws over a clean background each frame.
     */
    final void render() {
        Display.setColor(1580056);
        Display.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        this.paint();
    }
}
