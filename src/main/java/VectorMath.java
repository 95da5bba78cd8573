/**
 * Static helpers for Point: fixed offset constants, four-direction step and rotation tables, and
 * arithmetic. translate, subtract, divide, multiply, rotate, stepBy and nudge change the Point
 * passed in and return that same object. Callers therefore copy first (copy, copyOf) when the
 * original must survive. read and write store a point as two shorts, x before y.
 */
public final class VectorMath {
    static final Point OFFSET_0_NEG2 = new Point(0, -2);
    static final Point OFFSET_0_NEG1 = new Point(0, -1);
    static final Point ZERO = new Point(0, 0);
    static final Point OFFSET_0_POS1 = new Point(0, 1);
    static final Point OFFSET_0_POS2 = new Point(0, 2);
    static final Point OFFSET_1_NEG2 = new Point(1, -2);
    static final Point OFFSET_1_NEG1 = new Point(1, -1);
    static final Point OFFSET_1_0 = new Point(1, 0);
    static final Point OFFSET_1_POS1 = new Point(1, 1);
    static final Point OFFSET_1_POS2 = new Point(1, 2);
    static final Point OFFSET_2_NEG1 = new Point(2, -1);
    static final Point OFFSET_2_0 = new Point(2, 0);
    static final Point OFFSET_2_POS1 = new Point(2, 1);
    static final Point OFFSET_NEG1_NEG2 = new Point(-1, -2);
    static final Point OFFSET_NEG1_NEG1 = new Point(-1, -1);
    static final Point OFFSET_NEG1_0 = new Point(-1, 0);
    static final Point OFFSET_NEG1_POS1 = new Point(-1, 1);
    static final Point OFFSET_NEG1_POS2 = new Point(-1, 2);
    static final Point OFFSET_NEG2_NEG1 = new Point(-2, -1);
    static final Point OFFSET_NEG2_0 = new Point(-2, 0);
    static final Point OFFSET_NEG2_POS1 = new Point(-2, 1);
    /**
     * Direction index order shared by STEP_DX/STEP_DY and nudge: 0 is (0,-1), 1 is (0,1), 2 is
     * (-1,0) and 3 is (1,0).
     */
    static Point[] DIRECTIONS = {new Point(0, -1), new Point(0, 1), new Point(-1, 0), new Point(1, 0)};
    static private int[] STEP_DX = new int[4];
    static private int[] STEP_DY = new int[4];
    /**
     * Rotation entries per index: 0 keeps (x,y), 1 gives (-x,-y), 2 gives (y,-x) and 3 gives
     * (-y,x). For example, (1,0) under index 2 becomes (0,-1).
     */
    static private int[] ROT_X_FROM_X = new int[4];
    static private int[] ROT_Y_FROM_Y = new int[4];
    static private int[] ROT_X_FROM_Y = new int[4];
    static private int[] ROT_Y_FROM_X = new int[4];
    
    static {
        STEP_DX[2] = -1;
        STEP_DX[3] = 1;
        STEP_DY[0] = -1;
        STEP_DY[1] = 1;
        ROT_X_FROM_X[0] = 1;
        ROT_X_FROM_X[1] = -1;
        ROT_Y_FROM_Y[0] = 1;
        ROT_Y_FROM_Y[1] = -1;
        ROT_X_FROM_Y[2] = 1;
        ROT_X_FROM_Y[3] = -1;
        ROT_Y_FROM_X[2] = -1;
        ROT_Y_FROM_X[3] = 1;
    }

    static Point copy(Point pt) {
        return new Point(pt.x, pt.y);
    }

    static Point create(int x, int y) {
        return new Point(x, y);
    }

    static Point read(ByteReader reader) {
        short x = reader.readShort();
        short y = reader.readShort();
        return new Point(x, y);
    }

    static void write(Point pt, ByteWriter data) {
        data.writeShort(pt.x);
        data.writeShort(pt.y);
    }

    static Point translate(Point pt, int dx, int dy) {
        pt.x += dx;
        pt.y += dy;
        return pt;
    }

    static Point addTo(Point pt, Point src) {
        return translate(pt, src.x, src.y);
    }

    static Point subtract(Point pt, int dx, int dy) {
        pt.x -= dx;
        pt.y -= dy;
        return pt;
    }

    static Point subtractFrom(Point pt, Point v) {
        return subtract(pt, v.x, v.y);
    }

    /**
     * Integer division truncates toward zero, and a zero divisor throws ArithmeticException.
     */
    static Point divide(Point pt, int dx, int dy) {
        pt.x /= dx;
        pt.y /= dy;
        return pt;
    }

    static Point multiply(Point pt, int mx, int my) {
        pt.x *= mx;
        pt.y *= my;
        return pt;
    }

    static Point rotate(Point pt, int idx) {
        // The new x is held in nx because pt.y is overwritten from the old pt.x first; both
        // results are cast to short.
        int nx = ROT_X_FROM_X[idx] * pt.x + ROT_X_FROM_Y[idx] * pt.y;
        pt.y = (short)(ROT_Y_FROM_Y[idx] * pt.y + ROT_Y_FROM_X[idx] * pt.x);
        pt.x = (short)nx;
        return pt;
    }
    
    static Point stepToward(Point current, Point dist) {
        // dist is copied so it stays unchanged; delta is dist minus current, with each part passed
        // through ByteCodec.wrap.
        Point tempDist = new Point(dist.x, dist.y);
        Point delta = subtractFrom(tempDist, current);
        delta.x = (short)ByteCodec.instance.wrap(delta.x);
        delta.y = (short)ByteCodec.instance.wrap(delta.y);
        // A zero delta returns null. Otherwise current itself is moved by delta and returned.
        if (delta.x == 0 && delta.y == 0) {
            return null;
        }
        Point result = addTo(current, delta);
        return result;
    }

    static Point stepBy(Point current, int idx, int range) {
        // range scales the unit step: for example, idx 3 with range 2 adds (2,0).
        current.x += STEP_DX[idx] * range;
        current.y += STEP_DY[idx] * range;
        return current;
    }

    static boolean equalsVec(Point a, Point b) {
        return a.x == b.x && a.y == b.y;
    }
    
    static Point createAt(int x, int y){
        return new Point(x, y);
    }
    
    static Point copyOf(Point src) {
        return createAt(src.x, src.y);
    }
    
    static Point nudge(Point pos, int idx){
        // Moves 16 units in direction idx, and an idx outside 0..3 leaves pos unchanged.
        switch (idx){
            case 0:
               pos.y += -16;
               break;
            case 1:
                pos.y += 16;
                break;
            case 2:
                pos.x += -16;
                break;
            case 3:
                pos.x += 16;
                break;
        }
        return pos;
    }
}
