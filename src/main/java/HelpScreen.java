/*
 * Shows a help screen with two modes: a list of seven topics, and a paged reader for the chosen
 * topic's text. init loads the animated bodies, the topic titles and texts, and the arrow image,
 * then works out the frame, the centred dialog box and how many text rows fit on a page from the
 * screen size. keyPressed uses mode, selectedIndex, pageIndex and pageCount to move the selection,
 * open a topic, turn pages or go back, and draw reads the same fields. init must run before tick,
 * draw or release, since those use the bodies and the image without null checks.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameState {
    /**
     * Body loaded from resource 5901; released and reloaded on each init.
     */
    private Body menu;
    private Rect layout = new Rect();
    private Bounds frame;
    private StringBuf title;
    private int textLeft;
    private int textTop;
    private int mode;
    private int selectedIndex;
    private int pageCount;
    private int pageIndex;
    private int rowsPerPage;
    private int leftPad;
    /**
     * Topic titles and their texts share an index, so selectedIndex picks both.
     */
    private StringBuf[] items = new StringBuf[7];
    private StringBuf[] itemTexts = new StringBuf[7];
    /**
     * Counts 0..99 and drives the blinking of the page arrows.
     */
    private int frameCounter = 0;
    private Clip scrollBar;
    static final int titleHeight = 19;
    private Bounds dialog;
    /**
     * Looping animated cursor drawn beside the selected topic and advanced in tick.
     */
    private Body optionMenu;

    @Override
    final void init() {
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = new Body();
        this.menu.load(5901, true);
        this.title = GameData.getText(23);
        this.items[0] = GameData.getText(28);
        this.items[1] = GameData.getText(29);
        this.items[2] = GameData.getText(30);
        this.items[3] = GameData.getText(31);
        this.items[4] = GameData.getText(32);
        this.items[5] = GameData.getText(33);
        this.items[6] = GameData.getText(35);
        // Newlines become NUL characters before the text is stored.
        this.itemTexts[0] = new StringBuf(GameData.getText(37).text.replace('\n', '\0'));
        this.itemTexts[1] = new StringBuf(GameData.getText(38).text.replace('\n', '\0'));
        this.itemTexts[2] = new StringBuf(GameData.getText(39).text.replace('\n', '\0'));
        this.itemTexts[3] = new StringBuf(GameData.getText(40).text.replace('\n', '\0'));
        this.itemTexts[4] = new StringBuf(GameData.getText(41).text.replace('\n', '\0'));
        this.itemTexts[5] = new StringBuf(GameData.getText(42).text.replace('\n', '\0'));
        this.itemTexts[6] = new StringBuf(GameData.getText(44).text.replace('\n', '\0'));
        this.scrollBar = UiRenderer.loadEntryImage(4100);
        if (this.optionMenu != null) {
            this.optionMenu.release();
        }
        this.optionMenu = null;
        this.optionMenu = new Body();
        this.optionMenu.load(5900, true);
        this.optionMenu.setPosition(0, 0);
        this.optionMenu.setAction(0);
        this.optionMenu.setLooping(true);
        if (GameCanvas.screenHeight <= 240) {
            this.layout.top = 0;
            this.layout.bottom = this.layout.top + GameCanvas.screenHeight - 4;
        }
        if (GameCanvas.screenWidth < 200) {
            this.layout.left = 8;
            this.layout.right = this.layout.left + (GameCanvas.screenWidth - 16);
        }
        else {
            this.layout.left = 14;
            this.layout.right = this.layout.left + (GameCanvas.screenWidth - 28);
        }
        // This block sets top and bottom for every screen height. For a 240x320 screen, left is
        // 14, right 226, top 53 and bottom 302.
        if (GameCanvas.screenHeight < 300) {
            this.layout.top = 29;
            this.layout.bottom = this.layout.top + (GameCanvas.screenHeight - (this.layout.top + 5));
        }
        else {
            this.layout.top = 53;
            this.layout.bottom = this.layout.top + (GameCanvas.screenHeight - (this.layout.top + 18));
        }
        this.frame = new Bounds();
        // Frame is 2 px wider on each side and 4 px taller than the layout: 12, 53, 216, 253 for
        // the screen above.
        this.frame.setBounds(this.layout.left - 2, this.layout.top, this.layout.right - this.layout.left + 4, this.layout.bottom - this.layout.top + 4);
        // 19 + 8 + 161 + 10 = 198 px tall; the 140 px box is centred, so its top is (320 - 198) /
        // 2 = 61 on a 320 px screen.
        final int dialogHeight = HelpScreen.titleHeight + 8 + 161 + 10;
        
        System.out.println("11111111111111111111111111111111");
        this.dialog = new Bounds();
        this.dialog.setBounds((GameCanvas.screenWidth - 140) / 2, (GameCanvas.screenHeight - dialogHeight) / 2, 140, dialogHeight);
        // The 12 px left inset is mirrored on the right when the wrap width is computed.
        this.textLeft = this.layout.left + 12;
        this.textTop = this.layout.top + HelpScreen.titleHeight + 8 + 6;
        this.mode = 0;
        this.selectedIndex = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        // Space below the title band (19 + 8 + 8 = 35 px) divided by the row pitch. With 249 px of
        // layout height and a line height of 12, that gives (249 - 35) / 14 = 15 rows.
        this.rowsPerPage = (this.layout.bottom - this.layout.top - (HelpScreen.titleHeight + 8 + 8)) / (Draw.lineHeight() + 2);
        // centre the text rows vertically in the remaining space
        this.leftPad = (this.layout.bottom - this.layout.top - (HelpScreen.titleHeight + 8 + 8) - this.rowsPerPage * (Draw.lineHeight() + 2)) / 2;
        this.textTop += this.leftPad;
    }

    @Override
    final void release() {
        if (this.optionMenu != null) {
            this.optionMenu.release();
        }
        this.optionMenu = null;
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = null;
        for (int i = 0; i < 7; ++i) {
            this.items[i] = null;
        }
        for (int j = 0; j < 7; ++j) {
            this.itemTexts[j] = null;
        }
        this.title = null;
        // Relies on init having set scrollBar; it is cleared here, so release cannot run twice
        // without another init.
        this.scrollBar.image = null;
        this.scrollBar = null;
    }

    @Override
    final void keyPressed(final int key) {
        boolean openItem = false;
        boolean closeItem = false;
        if (this.mode == 0) {
            switch (key) {
                default:
                    break;
                case -1:
                case 116: {
                    // Adding 7 before the modulo keeps the result non-negative, so Up on topic 0
                    // wraps to topic 6.
                    this.selectedIndex = (this.selectedIndex + 7 - 1) % 7;
                    break;
                }
                case -2:
                case 98: {
                    this.selectedIndex = (this.selectedIndex + 1) % 7;
                    break;
                }
                case -5:
                case 103:
                    openItem = true;
                    // Mode becomes 1 after this switch; pageCount is then worked out for the new
                    // topic.
                    ++this.mode;
                    break;
                case -7:
                    // Back in the list leaves the screen; return skips the rest of the handler.
                    this.close();
                    return;
            }
            if (openItem) {
                // number of extra pages needed for the selected item's text
                this.pageCount = Draw.instance.countLines(this.itemTexts[this.selectedIndex], this.layout.right - this.layout.left - (this.textLeft - this.layout.left << 1));
                // This is ceil(lines / rowsPerPage) - 1, the index of the last page. For 23 lines
                // and 10 rows, 23 / 10 = 2, plus 1 for the remainder, minus 1, gives 2, so pages 0
                // to 2.
                this.pageCount = this.pageCount / this.rowsPerPage + ((this.pageCount % this.rowsPerPage > 0) ? 1 : 0) - 1;
            }
        }
        else if (this.mode == 1) {
            switch (key) {
                case -1:
                case 116: {
                    // Paging stops at the first page rather than wrapping.
                    if (this.pageIndex > 0) {
                        --this.pageIndex;
                        break;
                    }
                    break;
                }
                case -2:
                case 98:
                    // pageIndex stays within 0..pageCount.
                    if (this.pageIndex < this.pageCount) {
                        ++this.pageIndex;
                    }
                    break;
                case -7:
                    closeItem = true;
                    break;
            }
            if (closeItem) {
                // Back returns to the list with the same topic still selected, and the next topic
                // opens on page 0.
                --this.mode;
                this.pageIndex = 0;
            }
        }
    }

    @Override
    final boolean isReady() {
        return true;
    }

    @Override
    final void tick() {
        super.tick();
        this.optionMenu.update();
    }

    @Override
    final void draw() {
        // Receives width and height from measure; only the width is used to centre each title.
        final int[] size = new int[2];
        this.drawBackground();
        if (this.mode == 0) {
            WindowPainter.instance.drawFrame(this.frame);
            int y = this.dialog.top;
            // The text effect is saved and restored so the yellow effect applies only to the
            // title.
            final ClipState previousMode = Clip.saveEffect();
            Clip.setEffect(5, 16776960);
            UiRenderer.setColorComponents(GameCanvas.graphics, 0, 255, 0);
            UiRenderer.drawText(GameCanvas.graphics, this.title.text, GameCanvas.screenWidth / 2, y + 8 + 5, Graphics.HCENTER);
            Clip.restoreEffect(previousMode);
            // Topic rows start 39 px below the dialog top and are 21 px apart.
            y = this.dialog.top + HelpScreen.titleHeight + 8 + 12;
            for (int i = 0; i < 7; ++i) {
                Draw.instance.measure(size, this.items[i], 0, 100);
                final int x = (GameCanvas.screenWidth - size[0]) / 2;
                UiRenderer.setColor(0xFFFFFF);
                if (i == this.selectedIndex) {
                    UiRenderer.setColor(0xFFFF00);
                    // The cursor sits 19 px left of the row text and one 21 px step below the
                    // row's own y.
                    this.optionMenu.setPosition(x - 16 - 3, y + (i + 1) * (22 - 1));
                    this.optionMenu.draw();
                }
                // Anchor 4 with x - 6 draws each row 6 px left of the measured centred position.
                Draw.drawString(this.items[i], x - 6, y + i * 21, 4);
            }
        }
        else if (this.mode == 1) {
            WindowPainter.instance.drawFrame(this.frame);
            UiRenderer.setColor(0xFFFF00);
            Draw.drawString(this.items[this.selectedIndex], GameCanvas.screenWidth / 2, this.layout.top + 8, Graphics.HCENTER);
            UiRenderer.setColor(0xFFFFFF);
            // The stored text is wrapped again on every frame at the same width used for
            // pageCount, so page boundaries match the count.
            final StringBuf textString = new StringBuf(this.itemTexts[this.selectedIndex].text.replace('\n', '\0'));
            final int textLeft = this.textLeft;
            final int textTop = this.textTop;
            final int textWidth = this.layout.right - this.layout.left - (this.textLeft - this.layout.left << 1);
            // Only one page of wrapped lines is drawn. For 10 rows on page 2 of 23 lines,
            // firstLine is 20 and lastLine is clamped from 30 to 23.
            final int firstLine = this.rowsPerPage * this.pageIndex;
            final String text = textString.text;
            text.length();
            int lastLine = firstLine + this.rowsPerPage;
            final TextLayout textLines = Draw.instance.wrap(new TextLayout(), textWidth, 2, text);
            final int lineCount = textLines.lineCount;
            if (lastLine > lineCount) {
                lastLine = lineCount;
            }
            for (int j = firstLine; j < lastLine; ++j) {
                Draw.drawString(textLines.lines[j], textLeft, textTop + (j - firstLine) * (Draw.lineHeight() + 2), Graphics.TOP | Graphics.LEFT);
            }
            final int arrowX = this.textLeft - 10;
            // Both arrows are placed 22 px above the layout bottom; the up arrow is 3 px higher
            // and the down arrow 6 px lower.
            final int arrowY = this.layout.top + (this.layout.bottom - this.layout.top) - 12 - 10;
            final int pageIndex = this.pageIndex;
            final int pageTotal = this.pageCount + 1;
            // frameCounter advances only while a topic is open.
            this.frameCounter = (this.frameCounter + 1) % 100;
            // up arrow, blinking while earlier pages exist
            Clip.setEffect(1, 100);
            if (pageIndex == 0) {
                Clip.setEffect(1, 50);
            }
            else if (this.frameCounter % 10 < 5) {
                this.scrollBar.draw(arrowX, arrowY - 3, 50, 54, 7, 6);
            }
            // down arrow, blinking while later pages exist
            Clip.setEffect(1, 100);
            // pageTotal - 1 equals pageCount, the last page.
            if (pageIndex == pageTotal - 1) {
                Clip.setEffect(1, 50);
            }
            else if (this.frameCounter % 10 < 5) {
                this.scrollBar.draw(arrowX, arrowY + 6, 50, 49, 7, 6);
            }
        }
        // Softkeys are drawn last so they sit over both modes.
        UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
    }
}
