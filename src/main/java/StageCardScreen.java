/*
 * Shows the stage card for the stage held in script slot 1: its number as the title, its name with
 * a drop shadow, and its objective lines. The objectives appear one at a time, and the newest row
 * fades up through six grey levels. init reads the objective ids from table 29116 and the stage's
 * LevelTable row, and writes stage columns 3 to 5 into script slots. isReady drives the animation
 * on each call: phase 0 reveals rows, phase 1 holds with every row shown, and phase 2 closes the
 * screen. layout places the rows from heights set in init, so init must run before draw.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The stage card before a battle: the stage number and name, then its objectives (table 29116,
 * texts 82 + value) one by one. Fire, the right soft key or # shows them all, a second press
 * leaves.
 */
public final class StageCardScreen extends GameState
{
    private String title;
    private StringBuf stageName;
    private StringBuf footer;
    private Body menu;
    private int headerHeight;
    private int listTop;
    private int highlight;
    private int phase;
    private int rowsTop;
    private int visibleRows;
    private Bounds buttons;
    private int itemSpacing;
    private int topPadding;
    private int itemGap;
    private int footerOffset;
    private StringBuf[] objectiveTexts;
    private int objectiveCount;
    private int stage;
    private int stageNumber;
    private int[][] highlightColors;

    private static StringBuf loadStageName(final int stage) {
        // Column 1 of the stage's LevelTable row holds its name; column 0, read in init, holds its
        // number.
        return PackedTable.newBuffer(LevelTable.rows[stage][1]);
    }

    static StringBuf getStageName() {
        return loadStageName(Script.instance.get(1));
    }

    public StageCardScreen() {
        // Six grey levels from black to white, indexed by highlight; the newest objective row
        // steps through them as it fades in.
        this.highlightColors = new int[][] { new int[3], { 64, 64, 64 }, { 96, 96, 96 }, { 160, 160, 160 }, { 192, 192, 192 }, { 255, 255, 255 } };
        this.visibleRows = 0;
        this.itemSpacing = 9;
        this.topPadding = 18;
        this.itemGap = 8;
        this.footerOffset = 0;
    }

    final void init() {
        final PackedTable objectives = new PackedTable();
        objectives.load(29116);
        this.stage = Script.instance.get(1);
        this.stageNumber = Integer.parseInt(LevelTable.rows[this.stage][0]);
        int i;
        // Counts the objectives by reading the stage's fields from 0 upward until the first
        // missing one, so a stage with no fields gets an empty list.
        for (i = 0; objectives.hasField(this.stage, i); ++i) {}
        this.objectiveCount = i;
        this.objectiveTexts = new StringBuf[i];
        while (i-- > 0) {
            // Each stored value is an offset into the game texts from 82, so a value of 3 shows
            // text 85.
            this.objectiveTexts[i] = GameData.getText(objectives.readUnsigned(this.stage, i) + 82);
        }
        (this.buttons = new Bounds()).setBounds(0, 0, 150, 80);
        this.buttons.setCenterX(GameCanvas.centerX);
        this.buttons.setCenterY(GameCanvas.centerY);
        // Seeds script slots from the stage row: slots 5 and 0 both get column 3, slot 2 gets
        // column 4 and slot 3 gets column 5.
        Script.instance.set(5, Integer.parseInt(LevelTable.rows[this.stage][3]));
        Script.instance.set(0, Integer.parseInt(LevelTable.rows[this.stage][3]));
        Script.instance.set(2, Integer.parseInt(LevelTable.rows[this.stage][4]));
        Script.instance.set(3, Integer.parseInt(LevelTable.rows[this.stage][5]));
        // A repeated init releases the old marker body before it loads a new one.
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = null;
        (this.menu = new Body()).load(5900, true);
        this.menu.setPosition(0, 0);
        this.menu.setAction(2);
        this.menu.setLooping(true);
        this.phase = 0;
        this.highlight = -1;
        // Taller screens get more room above and between the rows; on a 320-high screen topPadding
        // becomes 24 and itemGap becomes 12.
        if (GameCanvas.screenHeight > 240) {
            this.topPadding += 6;
            this.itemGap += 4;
        }
        if (GameCanvas.screenWidth < 200) {
            this.listTop = GameCanvas.screenWidth - 16;
        }
        else {
            this.listTop = GameCanvas.screenWidth - 28;
        }
        // The header grows by 24 below 280 pixels of height and by 60 from 280 up, where the
        // footer also rises 8 pixels; layout turns the extra height into a lower start for the
        // rows.
        this.headerHeight = 30;
        if (GameCanvas.screenHeight < 280) {
            this.headerHeight += 24;
        }
        else {
            this.headerHeight += 60;
            this.footerOffset = 8;
        }
        this.layout(this.phase);
        Theme.apply(this.stage);
        this.stageName = loadStageName(this.stage);
        this.title = new StringBuffer("").append(this.stageNumber).append("").toString();
        (this.footer = new StringBuf()).assign(this.footer, "");
        // Places the looping marker 42 pixels left of the centred title, at a fixed y of 56.
        this.menu.setPosition(GameCanvas.screenWidth / 2 - UiRenderer.stringWidth(this.title) / 2 - 42, 56);
    }

    /**
     * tick and draw use menu without a null check, so neither may run after release.
     */
    final void release() {
        this.footer = null;
        this.stageName = null;
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = null;
        this.buttons = null;
        this.objectiveTexts = null;
    }

    final void keyAction(final int key) {
        if (this.phase >= 2) {
            return;
        }
        switch (key) {
            case -7:
            case -5:
            case 35: {
                // A second press once every row is shown leaves the screen; the first one reveals all rows.
                if (this.highlight == 5 && this.visibleRows == this.objectiveCount) {
                    // The next isReady call sees phase 2 and closes the screen.
                    this.layout(this.phase = 2);
                    this.step = 0;
                    return;
                }
                this.visibleRows = this.objectiveCount;
                // With all rows shown and highlight at 5, the next isReady wraps highlight and
                // pushes visibleRows past objectiveCount, which ends phase 0 at once.
                this.highlight = 5;
            }
            default: {}
        }
    }

    final boolean isReady() {
        switch (this.phase) {
            case 0: {
                // Each call advances the fade one step, and every sixth step adds a row at the
                // darkest level. From the start state (highlight -1, no rows), the first row
                // appears on the seventh call. Phase 1 begins once visibleRows would exceed
                // objectiveCount, leaving every row at full white.
                if (++this.highlight == 6) {
                    this.highlight = 0;
                    if (++this.visibleRows == this.objectiveCount + 1) {
                        this.phase = 1;
                        this.visibleRows = this.objectiveCount;
                        this.highlight = 5;
                    }
                    break;
                }
                break;
            }
            case 2: {
                this.close();
                return false;
            }
        }
        return true;
    }

    final void tick() {
        super.tick();
        this.menu.update();
    }

    final void drawBackground() {
        UiRenderer.setColor(0);
        UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    final void draw() {
        final int[] size = new int[2];
        UiRenderer.setColor(0);
        UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Draw.instance.measure(size, this.stageName, 0, this.listTop);
        size[0] += 56;
        UiRenderer.setColorComponents(GameCanvas.graphics, 255, 255, 0);
        UiRenderer.drawText(GameCanvas.graphics, this.title, GameCanvas.screenWidth / 2, 34, Graphics.HCENTER);
        final ClipState effect = Clip.create(5, 0xFFFF00);
        Clip.restoreEffect(effect);
        UiRenderer.setRgb(64, 64, 64);
        // The name is drawn twice, a dark grey copy one pixel down and right under the yellow one,
        // to give it a shadow; the rows and the footer use the same pattern.
        Draw.drawString(this.stageName, GameCanvas.screenWidth / 2 + 1, 1 + this.rowsTop + (this.itemGap + this.itemSpacing) - 10, Graphics.HCENTER);
        UiRenderer.setColor(0xFFFF00);
        Draw.drawString(this.stageName, GameCanvas.screenWidth / 2, this.rowsTop + (this.itemGap + this.itemSpacing) - 10, Graphics.HCENTER);
        this.menu.draw();
        // Rows start below the name and step down by one line height plus itemGap each.
        for (int rowY = this.rowsTop + this.itemSpacing + this.itemGap + Draw.lineHeight() + this.topPadding - 16, i = 0; i < this.visibleRows; ++i) {
            UiRenderer.setRgb(64, 64, 64);
            Draw.drawString(this.objectiveTexts[i], GameCanvas.screenWidth / 2 + 1, rowY + 1 + (Draw.lineHeight() + this.itemGap) * i, Graphics.HCENTER);
            if (i < this.visibleRows - 1) {
                UiRenderer.setColor(0xFFFFFF);
            }
            else {
                // Only the last shown row takes the current fade level; the earlier rows have
                // already finished fading.
                UiRenderer.setRgb(this.highlightColors[this.highlight][0], this.highlightColors[this.highlight][1], this.highlightColors[this.highlight][2]);
            }
            Draw.drawString(this.objectiveTexts[i], GameCanvas.screenWidth / 2, rowY + (Draw.lineHeight() + this.itemGap) * i, Graphics.HCENTER);
        }
        if (this.phase == 1) {
            UiRenderer.setRgb(64, 64, 64);
            // The footer sits one line plus 8 pixels above the bottom, raised by footerOffset on
            // tall screens, and is drawn only in phase 1.
            Draw.drawString(this.footer, GameCanvas.screenWidth / 2 + 1, 1 + GameCanvas.screenHeight - Draw.lineHeight() - 8 - this.footerOffset, Graphics.HCENTER);
            UiRenderer.setColor(0xFFFF00);
            Draw.drawString(this.footer, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - Draw.lineHeight() - 8 - this.footerOffset, Graphics.HCENTER);
        }
    }

    // Centers the block of rows between the header and the footer line.
    private void layout(final int phase) {
        switch (phase) {
            case 0: {
                this.visibleRows = 0;
                // spare is the height left after the footer line, the header and the row block
                // (itemSpacing, topPadding, one line plus gap per objective, and one more line);
                // the rows start half of it below the header. For example, on a 320-high screen
                // with a 16-pixel line and two objectives, spare is 320 - 24 - 30 - 30 - 105 =
                // 131, so rowsTop is 30 + 30 + 65 = 125, then 117 after footerOffset.
                final int spare = GameCanvas.screenHeight - Draw.lineHeight() - 8 - (this.headerHeight - 30) / 2 - 30 - (this.itemSpacing + this.topPadding + (Draw.lineHeight() + this.itemGap) * this.objectiveCount + Draw.lineHeight());
                this.rowsTop = (this.headerHeight - 30) / 2 + 30 + spare / 2;
                if (GameCanvas.screenHeight >= 280) {
                    this.rowsTop -= this.footerOffset;
                }
                break;
            }
            default: {}
        }
    }
}
