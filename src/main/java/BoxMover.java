/**
 * Draws box edges with a Pen that keeps an origin and a current position: offsetTo places the pen
 * relative to the origin, moveVertical and moveHorizontal draw a line from the pen and then
 * advance it, and the region helpers fill or outline rectangles given relative to the origin. All
 * drawing goes to the shared GameCanvas.graphics, and one static instance and one static pen are
 * kept.
 */
public final class BoxMover
{
    static BoxMover instance = new BoxMover();
    static Pen pen;
    
    static Pen newPen() {
        final Pen pen = new Pen();
        pen.x = 0;
        pen.y = 0;
        pen.originX = 0;
        pen.originY = 0;
        return pen;
    }
    
    static Pen offsetTo(final Pen pen, final int x, final int y) {
        pen.x = pen.originX + x;
        pen.y = pen.originY + y;
        return pen;
    }
    
    private static Pen shiftBy(final Pen pen, final int dx, final int dy) {
        pen.x += dx;
        pen.y += dy;
        return pen;
    }
    
    // Draws a line from the pen and moves it; the line stops one pixel short of the target
    final Pen moveVertical(final Pen pen, final int length) {
        // The drawn line stops one pixel before the new pen position, so the next move starts on
        // an undrawn pixel; e.g. y 10 with length 5 draws rows 10 to 14 and leaves the pen at 15,
        // length -5 draws rows 10 down to 6 and leaves it at 5, and length 0 draws nothing.
        int endY = pen.y + length;
        if (length > 0) {
            --endY;
        }
        else if (length < 0) {
            ++endY;
        }
        else {
            return pen;
        }
        UiRenderer.drawLine(GameCanvas.graphics, pen.x, pen.y, pen.x, endY);
        return shiftBy(pen, 0, length);
    }
    
    final Pen moveHorizontal(final Pen pen, final int length) {
        int endX = pen.x + length;
        if (length > 0) {
            --endX;
        }
        else if (length < 0) {
            ++endX;
        }
        else {
            return pen;
        }
        UiRenderer.drawLine(GameCanvas.graphics, pen.x, pen.y, endX, pen.y);
        return shiftBy(pen, length, 0);
    }
    
    static void fillRegion(final Pen pen, final int x, final int y, final int width, final int height) {
        UiRenderer.fillScreenRect(pen.originX + x, pen.originY + y, width, height);
    }
    
    static void drawRegion(final Pen pen, final int x, final int y, final int width, final int height) {
        UiRenderer.drawRectOutline(GameCanvas.graphics, pen.originX + x, pen.originY + y, width - 1, height - 1);
    }
    
    static Pen resetOrigin(final Pen pen) {
        pen.originX = 0;
        pen.originY = 0;
        return pen;
    }
    
    /**
     * Moves the pen onto the new origin.
     */
    final Pen setOrigin(final Pen pen, final int originX, final int originY, final int unusedX, final int unusedY) {
        pen.originX = originX;
        pen.originY = originY;
        return offsetTo(pen, 0, 0);
    }
}
