/**
 * Wrapped text popup that closes once dismissed or when its target id becomes current.
 */
public final class TextLabel extends GameState {
    private int textWidth;
    private int type;
    int targetId;
    private int timer = 0;
    private int width = 195;
    private int padding = 20;
    private int lineSpacing = 9;
    private int fontStyle = 2;
    private String content = null;
    private Bounds box = new Bounds();
    private Bounds textBox = new Bounds();
    private boolean ready;
    private static int[] colors= {
    	16178311, 16711680, 16777215, 16777215
    };
    
    private boolean drawn;

    public TextLabel() {
        this.targetId = 0;
        this.drawn = false;
    }

    private void setText(StringBuf stringBuf) {
        this.content = stringBuf.text.replace('\n', '\u0000');
    }

    static TextLabel newPlain(StringBuf stringBuf) {
        TextLabel dialogPopup = new TextLabel();
        dialogPopup.setText(stringBuf);
        dialogPopup.type = 0;
        return dialogPopup;
    }

    static TextLabel newSelected(StringBuf stringBuf) {
        TextLabel dialogPopup = new TextLabel();
        dialogPopup.setText(stringBuf);
        dialogPopup.type = 1;
        return dialogPopup;
    }

    static TextLabel newDisabled(StringBuf stringBuf) {
        TextLabel dialogPopup = new TextLabel();
        dialogPopup.setText(stringBuf);
        dialogPopup.type = 2;
        return dialogPopup;
    }

    final void init() {
        if (this.type == 3) {
            this.padding = 5;
            this.lineSpacing = 0xF;
        }
        this.textBox.width = this.width - (this.padding << 1);
        this.textWidth = Draw.instance.countLines(new StringBuf(this.content), this.textBox.width);
        this.textBox.height = this.textWidth * (Draw.lineHeight() + this.fontStyle);
        this.box.setSize(this.textBox.width + (this.padding << 1), this.textBox.height + (this.lineSpacing << 1));
        if (this.type == 3) {
            this.box.setCenterX(GameCanvas.halfWidth);
            this.box.setCenterY(GameCanvas.halfHeight);
        } else {
            this.box.setCenterX(GameCanvas.centerX);
            this.box.setCenterY(GameCanvas.centerY);
        }
        if (this.box.left < 0) {
            this.box.left = 0;
        }
        if (this.box.top < 0) {
            this.box.top = 0;
        }
        if (this.box.getRight() > GameCanvas.screenWidth) {
            this.box.setRight(GameCanvas.screenWidth);
        }
        if (this.box.getBottom() > GameCanvas.screenHeight) {
            this.box.setBottom(GameCanvas.screenHeight);
        }
        this.textBox.setCenterX(this.box.getCenterX());
        this.textBox.setCenterY(this.box.getCenterY());
        this.ready = false;
    }

    final void release() {
    }

    final void draw() {
        UiRenderer.setColor(colors[this.type]);
       
        Draw.instance.drawWrapped(new StringBuf(this.content), this.textBox.getCenterX(), this.textBox.top, this.textBox.width, 1, this.fontStyle);
        if (!this.drawn) {
        	WindowPainter.invalidate(this.box.left, this.box.top, this.box.width, this.box.height);
            this.drawn = true;
        }
        if (this.type == 3) {
            UiRenderer.setColor(colors[this.type]);
            
            Draw.instance.drawWrapped(new StringBuf(this.content), this.textBox.left, this.textBox.top, this.textBox.width, 4, this.fontStyle);
            return;
        }
        if (this.type != 2) {
            UiRenderer.setColor(0);
         
            Draw.instance.drawWrapped(new StringBuf(this.content), this.textBox.getCenterX() + 1, this.textBox.top, this.textBox.width, 1, this.fontStyle);
        }
        UiRenderer.setColor(colors[this.type]);
      
        Draw.instance.drawWrapped(new StringBuf(this.content), this.textBox.getCenterX(), this.textBox.top, this.textBox.width, 1, this.fontStyle);
    }

    final void keyPressed(int time) {
        if (this.timer <= 0) {
            this.ready = true;
        }
    }

    final void keyReleased() {
        if (!this.ready || this.owner == null) {
            return;
        }
        this.drawn = false;
        this.close();
    }

    final boolean isReady() {
        if (this.targetId != 0 && this.targetId == this.step && this.owner != null) {
            this.close();
            return false;
        }
        if (this.timer > 0) {
            --this.timer;
        }
        return true;
    }
}
;
