/**
 * The game's shared state (pause, play time, the story intro's mode and scroll, the softkey labels
 * drawn this frame) and small number helpers.
 */
public final class NumUtil {

    public static boolean paused = false;

    public static int playTime = 0;
    public static int introScroll = 0;
    public static int storyMode = 0;

    static boolean softkeysDrawn = false;

    static char[] leftSoftkey;
    static char[] rightSoftkey;

    static int hashSeed = 0;

    static int counter = 0;

    static int minFound = Integer.MAX_VALUE;
    static int maxFound = Integer.MIN_VALUE;

    /**
     * Clears {@code count} elements of the given array, starting at the last 
     * index (i.e. indices  {@code count-1 ... 0}).
     */
    static void clearRange(Object[] arr, int count) {
        int i = count;
        while(i-- > 0) {
            arr[i] = null;
        }
    }

    /**
     * Returns value when it is positive, else 0; -3 gives 0.
     */
    static int clampPositive(int value, int fallback) {
        return value>0?value:0;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back negative.
        return value > 0 ? value : -value;
    }

    static boolean isInRange(int first, int limit, int idx) {
        // Accepts 0 <= idx <= limit with limit included, so limit 5 accepts 5.
        if (idx<0||idx>limit) {
            return false;
        }
        return true;
    }
}
