public final class NumberDisplay {

    int[] w = new int[6];
    final byte[] digitCodes = {(byte) 254, (byte) 250, (byte) 246, (byte) 242,
            (byte) 236, (byte) 235, (byte) 234};
    int[] h = new int[6];
    Actor handler;
    int[] numValue = new int[6];
    int cnt;

    static Body display;

    /** Each number rises one pixel a frame (h holds its age) and goes after 16 frames. */
    final void tick() {
        for (int i = 0; i < cnt; i++) {
            if (++h[i] >= 16) {
                System.arraycopy(numValue, i + 1, numValue, i, cnt - i - 1);
                System.arraycopy(h, i + 1, h, i, cnt - i - 1);
                cnt--;
                i--;
            }
        }
    }

    /**
     * Draws numValue[numIdx] 19 pixels above screenY. Only the magnitude is printed: -5 and 5 both
     * show as 5.
     */
    final void drawNumber(int numIdx, int screenX, int screenY) {
        int val = numValue[numIdx];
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
