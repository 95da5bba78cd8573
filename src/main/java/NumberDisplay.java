/** The hit point changes shown over an entity, up to six at a time. */
public final class NumberDisplay {

    int[] w = new int[6];
    final byte[] digitCodes = {(byte) 254, (byte) 250, (byte) 246, (byte) 242,
            (byte) 236, (byte) 235, (byte) 234};
    int[] ages = new int[6];
    Actor owner;
    int[] values = new int[6];
    int count;

    static Body display;

    /** Each number rises one pixel a frame (ages holds how far) and goes after 16 frames. */
    final void tick() {
        for (int i = 0; i < count; i++) {
            if (++ages[i] >= 16) {
                System.arraycopy(values, i + 1, values, i, count - i - 1);
                System.arraycopy(ages, i + 1, ages, i, count - i - 1);
                count--;
                i--;
            }
        }
    }

    /**
     * Draws values[numIdx] 19 pixels above screenY. Only the magnitude is printed: -5 and 5 both
     * show as 5.
     */
    final void drawNumber(int numIdx, int screenX, int screenY) {
        int val = values[numIdx];
        int y = screenY - 19;
        if (val <= 0) {
            UiRenderer.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(-val))
                    .toString(), screenX, y, 1);
        } else {
            UiRenderer.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(val))
                    .toString(), screenX, y, 1);
        }
    }
}
