/**
 * Gives a Menu a sprite, a lifetime countdown and a kind, and routes the commands the Menu base
 * does not consume. Type 5 commands set the up and down flags, dismiss it, or move it: action 4
 * centres it on the screen, and action 5 puts it at the current frame's point plus (8,10) and then
 * dismisses it. Every other command goes to the sprite's current frame. Kind 2 turns type 2 action
 * 0 into actions 3 then 2. readState and writeTo keep the same field order after the Menu fields.
 */
public final class Actor extends Menu {
    Sprite sprite;

    int lifeTime;

    int kind;

    int param;

    private Point2 pos;
    
    int state;

    boolean upPressed;

    boolean downPressed;

    
    public Actor() {
        pos = new Point2(0,0);
        
        sprite = null;
        upPressed = false;
        downPressed = false;
        
    }

    final void release() {
        // do nothing here
    }

    /**
     * Fields are read in exactly the order writeTo writes them: Menu fields, lifeTime, param,
     * sprite, kind. Reordering either side shifts every later field.
     */
    final void readState(DataReader in) {
        super.readFrom(in);
        lifeTime = in.readShort();
        param = in.readShort();
        sprite = Sprite.read(in);
        kind = in.readShort();
    }

    final boolean isAlive() {
        // A lifetime of 8388607 is never decremented, so the actor stays alive. Otherwise each
        // call consumes one unit; lifeTime 3 gives true, true, then false on the third call.
        if (lifeTime != 8388607) {
            lifeTime--;
        }
        if (lifeTime > 0) {
            return true;
        } else {
            return false;
        }
    }

    final boolean advance() {
        return super.advance();
    }

    final boolean handleCommand(int type, int action, int x, int y) {

        Frame frame;
        // Commands the Menu base handles stop here and never reach the switch.
        if (super.handleCommand(type, action, x, y))
            return true;

        switch (type) {
        case 5:
            Point2 point;
            switch (action) {
            case 0:
                upPressed = true;
                return true;
            case 1:
                downPressed = true;
                return true;
            case 2:
                dismiss();
                return true;
            case 3:
                return true;
            case 4:
                state = 1;
                setPosition(MainCanvas.screenWidth / 2,
                        MainCanvas.screenHeight / 2);
                return true;
            case 5:
                point = new Point2(0, 0);
                state = 2;
                frame = sprite.current();
                // A type 1 frame computes the point from the previous pos; any other frame's fixed
                // origin is copied into pos.
                if (frame.frameType == 1) {
                    pos = frame.resolve(pos);
                } else {
                    pos.x = frame.origin.x;
                    pos.y = frame.origin.y;
                }

                point = Points.add(point, pos);
                // The (8,10) offset is added after the frame point, so the new position is that
                // point shifted 8 right and 10 down.
                point.x += 8;
                point.y += 10;
                setPosition(point.x, point.y);
                dismiss();
                return true;
            default:
                return false;
            }

        default:
            Menu menu = sprite.current();
            // Here the original action 0 never reaches the frame; two recursive calls replace it.
            // Each call passes through super first and then, not matching action 0, reaches the
            // current frame.
            if (kind == 2 && type == 2
                    && action == 0) {
                handleCommand(2, 3, x, y);
                handleCommand(2, 2, x, y);
            } else {
                menu.handleCommand(type, action, x, y);
            }
            return true;
        }
    }

    final void writeTo(DataWriter out) {
        super.writeTo(out);
        out.writeShort(lifeTime);
        out.writeShort(param);
        Sprite.write(sprite, out);
        out.writeShort(kind);
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // The box is rebuilt only when an anchor is set (anchorIndex not -1): it is placed at the
        // anchor plus the offsets, with the base size. Otherwise only posX and posY change.
        if (anchorIndex != -1) {
            this.x = x + offsetX;
            this.y = y + offsetY;
            width = baseWidth;
            height = baseHeight;
        }
    }
}
