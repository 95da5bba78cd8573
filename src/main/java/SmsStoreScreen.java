/**
 * A store menu of three categories: init builds a centred 120-wide panel and a looping cursor
 * animation, draw paints the title, labels and the cursor beside the selected row, and keyPressed
 * moves the selection, opens the SMS dialog for the chosen product or closes the screen. The count
 * of 3 in keyPressed has to match categoryNames.
 */
public final class SmsStoreScreen extends GameState
{
    private Body     menu;
    private int      selectedIndex;
    private Bounds    panel;
    private int      pageIndex;
    private String[] categoryNames;
    
    public SmsStoreScreen() {
        super();
        new Rect();
        this.pageIndex = 0;
        this.categoryNames = new String[] { "\u91d1\u94b1", "\u7279\u6b8a\u9053\u5177", "\u7279\u6b8a\u6280\u80fd" };
    }
    
    final void init() {
        (this.panel = new Bounds()).setBounds(0, 0, 120, WindowPainter.panelHeight);
        this.panel.setCenterX(GameCanvas.centerX);
        this.panel.setCenterY(GameCanvas.centerY);
        this.selectedIndex = 0;
        // The cursor from an earlier init is released before a new one is loaded, so re-entering
        // the screen keeps only one.
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = null;
        (this.menu = new Body()).load(5900, true);
        this.menu.setPosition(0, 0);
        this.menu.setAction(0);
        this.menu.setLooping(true);
    }
    
    final boolean isReady() {
        return true;
    }
    
    final void draw() {
        this.drawBackground();
        WindowPainter.instance.drawFrame(this.panel);
        final int n = this.panel.top;
        UiRenderer.setColor(65535);
        UiRenderer.drawText(GameCanvas.graphics, "[\u6e38\u620f\u5546\u5e97]", UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 50 - 30, 1);
        for (int i = 0; i < this.categoryNames.length; ++i) {
            UiRenderer.setColor(8682343);
            if (i == this.selectedIndex) {
                UiRenderer.setColor(16776960);
                final Body menu = this.menu;
                // The cursor sits 21 px per row below the panel top, e.g. row 1 at panel top + 42,
                // while the label rows are 20 px apart from 50 px above the screen middle.
                menu.setPosition(-14, n + (i + 1) * 21);
                this.menu.draw();
            }
            UiRenderer.drawText(GameCanvas.graphics, this.categoryNames[i], UiRenderer.screenWidth / 2, UiRenderer.screenHeight / 2 - 50 + i * 20 + 5, 1);
        }
        UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
    }
    
    final void keyPressed(final int n) {
        switch (n) {
            case -1: {
                // Adding 3 before subtracting keeps the result non-negative, so moving up from 0
                // wraps to 2.
                this.selectedIndex = (this.selectedIndex + 3 - 1) % 3;
                break;
            }
            case -2: {
                // Moving down from 2 wraps to 0.
                this.selectedIndex = (this.selectedIndex + 1) % 3;
                break;
            }
            case -5: {
                // Opening the dialog resets its state to 0, and the product number is the selected
                // row plus one.
                GameCanvas.instance.inDialog = true;
                GameCanvas.dialog.state = 0;
                switch (this.selectedIndex) {
                    case 0: {
                        SmsDialog.product = 1;
                        break;
                    }
                    case 1: {
                        SmsDialog.product = 2;
                        break;
                    }
                    case 2: {
                        SmsDialog.product = 3;
                        break;
                    }
                }
                break;
            }
            case -7: {
                // Key -7 leaves the store without opening a dialog.
                this.close();
                break;
            }
        }
    }
}
