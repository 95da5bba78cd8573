/*
 * Runs the in-game menu as a small state machine in state. init sets state 0, and isReady turns 0
 * into 100, the interactive list; keyPressed only acts in states 100 and 300. Choosing load (row
 * 3) or quit (row 6) opens a two-button InfoPanel and moves to 400 or 500. On the next isReady
 * call InfoPanel.result is read: 0 opens SlotScreen(4) for load or moves quit to 510, which closes
 * the menu and quits the app. Any other result goes back through 0 to 100. draw paints the panel
 * frame on every call and the list only in state 100.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu: the SMS store, save, the stage's conditions, load, help, settings and quit.
 * Up/down pick a row, fire opens it, the right soft key closes the menu.
 */
public final class MenuScreen extends GameState
{
    /**
     * Row i is drawn at buttons.top + 9 + i * 24, so the last row (6) sits at top + 153.
     */
    private static int lineHeight = 24;
    private int selection;
    private int state;
    /**
     * Five labels back seven rows: rows 0 to 2 use labels 0 to 2, rows 5 and 6 use labels 3 and 4,
     * and rows 3 and 4 are drawn as empty strings.
     */
    private StringBuf[] labels;
    private int itemCount;
    private Bounds buttons;

    public MenuScreen() {
        this.labels = new StringBuf[5];
    }

    final void init() {
        this.state = 0;
        this.labels[0] = GameData.getText(18);
        this.labels[1] = GameData.getText(19);
        this.labels[2] = GameData.getText(20);
        this.labels[3] = GameData.getText(21);
        this.labels[4] = GameData.getText(22);
        // Seven is both the selection range used by the up/down keys and the number of rows drawn.
        this.itemCount = 7;
        this.buttons = new Bounds();
        // A 120-pixel-wide panel, with height taken from WindowPainter, centred on the canvas.
        this.buttons.setBounds(0, 0, 120, WindowPainter.panelHeight);
        this.buttons.setCenterX(GameCanvas.centerX);
        this.buttons.setCenterY(GameCanvas.centerY);
        this.selection = 0;
    }

    /**
     * Drops the panel bounds and labels, so init must run again before the next draw.
     */
    final void release() {
        this.buttons = null;
        this.labels[4] = null;
        this.labels[3] = null;
        this.labels[2] = null;
        this.labels[1] = null;
        this.labels[0] = null;
    }

    final void keyPressed(final int key) {
        switch (this.state) {
            case 100: {
                switch (key) {
                    case -5: {
                        switch (this.selection) {
                            case 0: {
                                this.open(new SmsStoreScreen());
                                return;
                            }
                            case 1: {
                                this.open(new SlotScreen(1));
                                return;
                            }
                            case 2: {
                                // Inside a battle the menu closes and the battle shows its own
                                // conditions screen; elsewhere a text panel is assembled below.
                                if (this.owner instanceof GameStateBattle) {
                                    this.close();
                                    GameStateBattle.showConditions();
                                    return;
                                }
                                final StringBuf info = new StringBuf();
                                final StringBuf stageName = StageCardScreen.getStageName();
                                // Script slot 1 is used as the stage index into LevelTable, and
                                // column 6 of that row is turned into the objective text.
                                final int stage = Script.instance.get(1);
                                final StringBuf objective = PackedTable.newBuffer(LevelTable.rows[stage][6]);
                                // The message starts as a single space. Then string 3343, the
                                // stage number, the stage name, the objective, string 3344, and
                                // Script values 0 and 5 are appended with no separators.
                                info.text = " ";
                                info.text = new StringBuffer(String.valueOf(info.text)).append(GameCanvas.getString(3343)).append(Script.instance.get(1)).toString();
                                info.text = new StringBuffer(String.valueOf(info.text)).append(stageName.text).toString();
                                info.text = new StringBuffer(String.valueOf(info.text)).append(objective.text).toString();
                                info.text = new StringBuffer(String.valueOf(info.text)).append(GameCanvas.getString(3344)).toString();
                                info.text = new StringBuffer(String.valueOf(info.text)).append(Script.instance.get(0)).toString();
                                info.text = new StringBuffer(String.valueOf(info.text)).append(Script.instance.get(5)).toString();
                                // The buffer's length field is kept separately from its text and
                                // must be refreshed after building.
                                info.length = info.text.length();
                                this.open(TextLabel.newDisabled(info));
                                return;
                            }
                            case 3: {
                                // The state is set before the panel opens so that isReady knows
                                // which confirmation it is resolving when it runs again.
                                this.state = 400;
                                final InfoPanel infoPanel = new InfoPanel();
                                infoPanel.setup(GameData.getText(14), 2, 1, GameData.getText(16), GameData.getText(17));
                                this.open(infoPanel);
                                return;
                            }
                            case 4: {
                                this.open(new HelpScreen());
                                return;
                            }
                            case 5: {
                                this.open(new SettingsScreen());
                                return;
                            }
                            case 6: {
                                this.state = 500;
                                final InfoPanel infoPanel = new InfoPanel();
                                infoPanel.setup(GameData.getText(15), 2, 1, GameData.getText(16), GameData.getText(17));
                                this.open(infoPanel);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                    case -7: {
                        this.close();
                        return;
                    }
                    case -1: {
                        // Moves the selection by one within 0..itemCount-1 using ByteCodec.cycle;
                        // the key below does the same in the other direction.
                        this.selection = ByteCodec.cycle(0, this.itemCount - 1, this.selection, -1);
                        return;
                    }
                    case -2: {
                        this.selection = ByteCodec.cycle(0, this.itemCount - 1, this.selection, 1);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 300: {
                switch (key) {
                    case -5:
                    case -6:
                    case -7: {
                        // Any of these three keys returns to state 0, which isReady turns back
                        // into 100.
                        this.state = 0;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {}
        }
    }

    final void keyAction(final int key) {
    }

    /**
     * The first switch resolves a pending confirmation and the second advances the state. Quit
     * confirmed: 500 becomes 510, then the menu closes, the app quits and false is returned. Quit
     * declined: 500 becomes 0, then 100, and true is returned. Load confirmed: 400 becomes 0,
     * SlotScreen(4) opens and false is returned, so 0 only becomes 100 on a later call.
     */
    final boolean isReady() {
        switch (this.state) {
            case 500: {
                if (InfoPanel.result == 0) {
                    this.state = 510;
                    break;
                }
                this.state = 0;
                break;
            }
            case 400: {
                this.state = 0;
                if (InfoPanel.result == 0) {
                    this.open(new SlotScreen(4));
                    return false;
                }
                break;
            }
        }
        switch (this.state) {
            case 0: {
                this.state = 100;
                break;
            }
            case 510: {
                this.close();
                App.instance.quit();
                return false;
            }
        }
        return true;
    }

    final void draw() {
        WindowPainter.instance.drawFrame(this.buttons);
        switch (this.state) {
            case 100: {
                int i = this.itemCount;
                // Rows are painted from the last up to the first; the selected row is white and
                // the others use 0x847B67.
                while (i-- > 0) {
                    int color;
                    if (this.selection == i) {
                        color = 0xFFFFFF;
                    }
                    else {
                        color = 0x847B67;
                    }
                    if (i < 3) {
                        UiRenderer.setColor(color);
                        UiRenderer.drawText(GameCanvas.graphics, this.labels[i].text, this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, Graphics.HCENTER);
                    }
                    else if (i == 3) {
                        UiRenderer.setColor(color);
                        UiRenderer.drawText(GameCanvas.graphics, "", this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, Graphics.HCENTER);
                    }
                    else if (i == 4) {
                        UiRenderer.setColor(color);
                        UiRenderer.drawText(GameCanvas.graphics, "", this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, Graphics.HCENTER);
                    }
                    else {
                        UiRenderer.setColor(color);
                        UiRenderer.drawText(GameCanvas.graphics, this.labels[i - 2].text, this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, Graphics.HCENTER);
                    }
                }
                // Only the first soft-key label is given; the second is null.
                UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
            }
            case 0: {}
        }
    }
}
