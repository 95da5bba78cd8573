public final class MenuScreen extends GameState
{
    private static int lineHeight;
    private int selection;
    private int state;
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
        this.itemCount = 7;
        this.buttons = new Bounds();
        this.buttons.setBounds(0, 0, 120, WindowPainter.panelHeight);
        this.buttons.setCenterX(GameCanvas.centerX);
        this.buttons.setCenterY(GameCanvas.centerY);
        this.selection = 0;
    }

    final void release() {
        this.buttons = null;
        this.labels[4] = null;
        this.labels[3] = null;
        this.labels[2] = null;
        this.labels[1] = null;
        this.labels[0] = null;
    }

    final void keyPressed(final int n) {
        switch (this.state) {
            case 100: {
                switch (n) {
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
                                if (this.owner instanceof GameStateBattle) {
                                    this.close();
                                    GameStateBattle.sendResult();
                                    return;
                                }
                                final StringBuf obj = new StringBuf();
                                final StringBuf i = StageCardScreen.getStageName();
                                final int a = Script.instance.get(1);
                                final StringBuf load = PackedTable.newBuffer(LevelTable.rows[a][6]);
                                obj.text = " ";
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append(GameCanvas.getString(3343)).append(Script.instance.get(1)).toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").append(i.text).append("").toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append(load.text).toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").append(GameCanvas.getString(3344)).toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append(Script.instance.get(0)).toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append(Script.instance.get(5)).toString();
                                obj.text = new StringBuffer(String.valueOf(obj.text)).append("").toString();
                                obj.length = obj.text.length();
                                this.open(TextLabel.newDisabled(obj));
                                return;
                            }
                            case 3: {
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
                                final InfoPanel infoPanel2 = new InfoPanel();
                                infoPanel2.setup(GameData.getText(15), 2, 1, GameData.getText(16), GameData.getText(17));
                                this.open(infoPanel2);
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
                switch (n) {
                    case -5:
                    case -6:
                    case -7: {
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

    final void keyAction(final int n) {
    }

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
                if (InfoPanel.result == 0) {
                    this.open(new SlotScreen(4));
                    return false;
                }
                this.state = 0;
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
                while (i-- > 0) {
                    int n;
                    if (this.selection == i) {
                        n = 16777215;
                    }
                    else {
                        n = 8682343;
                    }
                    if (i < 3) {
                        final String text = this.labels[i].text;
                        UiRenderer.setColor(n);
                        UiRenderer.drawText(GameCanvas.graphics, text, this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, 1);
                    }
                    else if (i == 3) {
                        UiRenderer.setColor(n);
                        UiRenderer.drawText(GameCanvas.graphics, "", this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, 1);
                    }
                    else if (i == 4) {
                        UiRenderer.setColor(n);
                        UiRenderer.drawText(GameCanvas.graphics, "", this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, 1);
                    }
                    else {
                        final String text2 = this.labels[i - 2].text;
                        UiRenderer.setColor(n);
                        UiRenderer.drawText(GameCanvas.graphics, text2, this.buttons.getCenterX(), this.buttons.top + 9 + i * MenuScreen.lineHeight, 1);
                    }
                }
                UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
            }
            case 0: {}
        }
    }

    static {
        MenuScreen.lineHeight = 24;
    }
}
