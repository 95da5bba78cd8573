public final class BoxMover
{
    static BoxMover      instance;
    static Cursor        cursor;
    
    static {
        BoxMover.instance = new BoxMover();
    }
    
    static Cursor newCursor() {
        final Cursor cursor = new Cursor();
        cursor.x = 0;
        cursor.y = 0;
        cursor.originX = 0;
        cursor.originY = 0;
        return cursor;
    }
    
    /**
     * Position is relative to the origin, while shiftBy is relative to the current position.
     */
    static Cursor offsetTo(final Cursor cursor, final int n, final int n2) {
        cursor.x = cursor.originX + n;
        cursor.y = cursor.originY + n2;
        return cursor;
    }
    
    private static Cursor shiftBy(final Cursor cursor, final int n, final int n2) {
        cursor.x += n;
        cursor.y += n2;
        return cursor;
    }
    
    // Draws a line from the cursor and moves it; the line stops one pixel short of the target
    final Cursor moveVertical(final Cursor cursor, final int n) {
        int endY = cursor.y + n;
        if (n > 0) {
            --endY;
        }
        else if (n < 0) {
            ++endY;
        }
        else {
            return cursor;
        }
        UiRenderer.drawLine(GameCanvas.graphics, cursor.x, cursor.y, cursor.x, endY);
        return shiftBy(cursor, 0, n);
    }
    
    final Cursor moveHorizontal(final Cursor cursor, final int n) {
        int endX = cursor.x + n;
        if (n > 0) {
            --endX;
        }
        else if (n < 0) {
            ++endX;
        }
        else {
            return cursor;
        }
        UiRenderer.drawLine(GameCanvas.graphics, cursor.x, cursor.y, endX, cursor.y);
        return shiftBy(cursor, n, 0);
    }
    
    static void fillRegion(final Cursor cursor, final int n, final int n2, final int n3, final int n4) {
        UiRenderer.fillScreenRect(cursor.originX + n, cursor.originY + n2, n3, n4);
    }
    
    static void drawRegion(final Cursor cursor, final int n, final int n2, final int n3, final int n4) {
        // Width and height are reduced by one before drawing the outline, unlike fillRegion, which
        // passes them unchanged.
        UiRenderer.drawRectOutline(GameCanvas.graphics, cursor.originX + n, cursor.originY + n2, n3 - 1, n4 - 1);
    }
    
    static Cursor resetOrigin(final Cursor cursor) {
        cursor.originX = 0;
        cursor.originY = 0;
        return cursor;
    }
    
    /**
     * Moves the cursor onto the new origin.
     */
    final Cursor setOrigin(final Cursor cursor, final int originX, final int originY, final int n, final int n2) {
        cursor.originX = originX;
        cursor.originY = originY;
        return offsetTo(cursor, 0, 0);
    }
}
