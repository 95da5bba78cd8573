public final class StartOptionsScreen extends GameState
{
    private StringBuf buffer;
    private Bounds panel;
    private String[] options = MenuText.shared.options;
    private int selected;
    private int state;

    private void buildOptions()
    {
        int index = 0;
        buffer = buffer.assign(buffer, "");
        do {
            if(index == this.selected) {
                buffer.append("&c3");
            }
            else if(index > 0 && GameSaveManager.settings.totalScore == 0) {
                buffer.append("&c8");
            }
            else {
                buffer.append("&c9");
            }
            buffer.append(this.options[index]);
            buffer.append("\u0000");
        } while(++index < 2);
    }

    private boolean enterState(int action)
    {
        step = 0;
        this.state = action;
        switch(action) {
            case 1:
                buildOptions();
                break;
            case 3:
                if(this.selected > 0) {
                    StringBuf message = null;
                    if(GameSaveManager.settings.totalScore <= 0) {
                        message = GameData.getText(191);
                    }
                    else if(this.selected == 2 && GameSaveManager.settings.credits <= 0) {
                        this.enterState(1);
                        this.open(new StringBuf("\u6ca1\u6709\u94a5\u5319\uff0c\u8bf7\u5728\u6e38\u620f\u4e2d\u8d2d\u4e70\uff01"));
                        return false;
                    }

                    if(message != null) {
                        this.enterState(1);
                        this.open(message);
                        return false;
                    }

                    if(this.selected == 2) {
                        InfoPanel popup = new InfoPanel();
                        StringBuf prompt = GameData.getText(289);
                        prompt.append(new StringBuffer("\n(\u73b0\u6709").append(GameSaveManager.settings.credits).append("\u4e2a)").toString());
                        popup.setup(prompt, 2, 0, GameData.getText(16), GameData.getText(17));
                        this.enterState(4);
                        this.open(popup);
                        return false;
                    }
                }

                InfoPanel.result = 0;
                this.enterState(4);
                break;
            default:
                break;
        }

        return true;
    }

    final void init() {
        buffer = new StringBuf();
        panel = new Bounds();
        panel.setBounds(0, 0, 176, 76);
        panel.setCenterX(GameCanvas.centerX);
        panel.setCenterY(GameCanvas.centerY);
        selected = 0;
        this.state = 0;
    }

    final void release()
    {
        this.panel = null;
        this.buffer = null;
    }

    final void keyReleased() {}

    final void keyPressed(int value) {}

    final void keyAction(int key) {
        if(this.state == 1) {
            switch(key) {
                case -7:
                    this.enterState(2);
                    break;
                case -5:
                    this.enterState(3);
                    break;
                case -2:
                    if(this.selected <= 0) {
                        ++this.selected;
                    }
                    break;
                case -1:
                    if(this.selected > 0) {
                        --this.selected;
                    }
            }

            this.buildOptions();
        }

        if(this.state == 6)
        {
            switch(key)
            {
                case -7:
                    GameCanvas.dialog.useBonus = false;
                    this.enterState(5);
                    return;
                case -6:
                    GameCanvas.dialog.useBonus = true;
                    this.enterState(5);
                    break;
            }

        }
    }

    final boolean isReady() {
        switch(this.state) {
            case 0:
                this.enterState(1);
                break;
            case 2:
                close();
                return false;
            case 4:
                if(InfoPanel.result == 0) {
                    if(GameCanvas.dialog.purchaseCounts[2] == 0 && GameCanvas.dialog.purchaseCounts[3] == 0) {
                        this.enterState(5);
                    }
                    else {
                        this.enterState(6);
                    }
                }
                else {
                    this.enterState(1);
                }
                break;
            case 5:
                this.close();
                App.instance.start(this.selected, 9400);
                return false;
            default:
                break;
        }

        return true;
    }

    final void draw()
    {
        WindowPainter.drawBox(panel.left, panel.top, panel.width, panel.height);
        UiRenderer.setColor(0xFFFFFF);
        Draw.instance.drawText(buffer.text, panel.getCenterX() - 18, panel.getCenterY(), panel.width, 15, 2);
        UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
        if(this.state == 6)
        {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 240, 320);
            GameCanvas.graphics.setColor(0xFFFFFF);
            GameCanvas.graphics.drawString("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u5df2\u8d2d\u4e70:", GameCanvas.dialog.width / 2, GameCanvas.dialog.height - GameCanvas.dialog.lineHeight * 11, 17);
            GameCanvas.graphics.drawString(new StringBuffer("\u7279\u6b8a\u9053\u5177").append(GameCanvas.dialog.purchaseCounts[2]).append("\u6b21,").toString(), GameCanvas.dialog.width / 2, GameCanvas.dialog.height - GameCanvas.dialog.lineHeight * 10, 17);
            GameCanvas.graphics.drawString(new StringBuffer("\u7279\u6b8a\u6280\u80fd").append(GameCanvas.dialog.purchaseCounts[3]).append("\u6b21,").toString(), GameCanvas.dialog.width / 2, GameCanvas.dialog.height - GameCanvas.dialog.lineHeight * 9, 17);
            GameCanvas.graphics.drawString("\u662f\u5426\u4f7f\u7528\u8fd9\u4e9b\u5c5e\u6027\u5f00\u59cb", GameCanvas.dialog.width / 2, GameCanvas.dialog.height - (GameCanvas.dialog.lineHeight << 3), 17);
            GameCanvas.graphics.drawString("\u65b0\u7684\u6e38\u620f\uff1f", GameCanvas.dialog.width / 2, GameCanvas.dialog.height - GameCanvas.dialog.lineHeight * 7, 17);
            GameCanvas.graphics.drawString("\u4f7f\u7528", 3, GameCanvas.dialog.height - 3, 36);
            GameCanvas.graphics.drawString("\u4e0d\u4f7f\u7528", GameCanvas.dialog.width - 3, GameCanvas.dialog.height - 3, 40);
        }
    }
}
