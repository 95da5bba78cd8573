/*
 * Draws the interface on MIDP Graphics: digits cut from a sheet of 8x10 glyphs, anchored text,
 * clipped, outlined and translucent rectangles, recolored images and softkey boxes. It also loads
 * images and raw resource bytes. Screen size, font, pending key flags and softkey labels sit in
 * public static fields that other code sets and reads, so setScreenSize and font must be set
 * before the helpers that use them run. Most image drawing goes through drawImageRegionAligned,
 * which resolves the anchor and trims the source rectangle to the image before calling drawRegion.
 * Key flags are read and cleared in one call, so each press is seen once.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiRenderer {

    /**
     * Set by setScreenSize; used for full-screen fills and to put the softkey boxes in the bottom
     * corners.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Must be non-null before drawText or stringWidth, which call it directly.
     */
    public static Font font = null;
    /**
     * Raised outside this class and cleared by takeKeyPress, which returns the value it had.
     */
    public static boolean keyPressPending = false;
    public static boolean keyReleasePending = false;
    public static int keyCode = 0;
    public static String[] softkeyLabels = new String[] { "", "" };
    public static Object currentScreen = null;
    /**
     * Loaded on the first drawNumber call. Glyphs are 8 pixels wide, digit n starts at column 8n,
     * and the glyph at column 80 is used for align values other than 0 and 1.
     */
    private static Image numberImage = null;

    /** id 映射表：{原 id, 替换 id} */
    private static int[][] idRemapTable = {
        { 11000, 11001 }, { 11007, 11014 }, { 11031, 11002 }, { 11034, 11002 },
        { 11036, 11002 }, { 11037, 11002 }, { 11038, 11002 }, { 11039, 11002 },
        { 11041, 11002 }, { 11042, 11002 }, { 11045, 11002 },
        { 4220, 11002 }, { 4221, 11002 }, { 4222, 11002 }, { 4223, 11002 },
        { 4224, 11002 }, { 4225, 11002 }, { 4226, 11002 }, { 4227, 11002 },
        { 4228, 11002 }, { 4229, 11002 }, { 4230, 11002 }, { 4231, 11002 },
        { 4232, 11002 }, { 4251, 11002 }, { 4250, 11002 }, { 4252, 11002 },
        { 4253, 11002 },
    };

    private static int lastIndex = 0;
    /**
     * Loaded on the first drawSoftkeys call and then reused.
     */
    public static Image softkeyImage = null;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Counts the decimal digits of the absolute value. It returns 0 for 0 and for
     * Integer.MIN_VALUE, whose absolute value stays negative, so those values draw no digits.
     * Example: 305 gives 3.
     */
    private static int digitCount(int value) {
        int n = 0;
        for (int v = Math.abs(value); v > 0; v /= 10) n++;
        return n;
    }

    /**
     * Align 0 treats x as the left edge, align 1 as the right edge, and any other align draws only
     * the column-80 glyph at x. Negative values draw nothing, but the image is still loaded first.
     */
    public static void drawNumber(int value, int x, int y, int align) {
        if (numberImage == null) {
            numberImage = loadImage("4107.png");
        }
        if (value < 0) return;
        Graphics g = GameCanvas.graphics;
        int digits = digitCount(value);
        int d = value;
        // Digits come out least significant first, so each goes to slot digits - i - 1: 305 at x
        // 10 puts 5 at 26, 0 at 18 and 3 at 10.
        if (align == 0) {
            for (int i = 0; i < digits; ++i) {
                drawImageAlpha(g, x + ((digits - i - 1) << 3), y,
                        numberImage, (d % 10) << 3, 0, 8, 10, Graphics.TOP | Graphics.LEFT);
                d /= 10;
            }
        } else if (align == 1) {
            // The i-th digit from the right ends at x - 8i, so 305 at x 50 puts 5 at 42, 0 at 34
            // and 3 at 26.
            for (int i = 0; i < digits; ++i) {
                drawImageAlpha(g, x - ((i + 1) << 3), y,
                        numberImage, (d % 10) << 3, 0, 8, 10, Graphics.TOP | Graphics.LEFT);
                d /= 10;
            }
        } else {
            drawImageAlpha(g, x, y, numberImage, 80, 0, 8, 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Lays out current, the column-80 glyph and total so the group ends at x. Example: current 12,
     * total 150, x 200 gives total at 176, glyph at 166 to 173, current at 147 to 162, leaving
     * gaps of 3 and 2 pixels.
     */
    public static void drawNumberPair(int current, int total, int x, int y, int pad) {
        int wa = digitCount(current) << 3;
        int wb = digitCount(total) << 3;
        drawNumber(current, x - wa - wb - 8 - 5, y, 0);
        // The value 0 only has to be non-negative; align 2 draws the fixed glyph.
        drawNumber(0, x - wb - 8 - 2, y, 2);
        drawNumber(total, x - wb, y, 0);
    }

    public static void drawImageFull(Graphics g, Image img, int dummy1, int dummy2) {
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Flags are checked in the order LEFT, HCENTER, RIGHT, and an anchor with none of them leaves
     * x as it is. Centering rounds down: w 21 moves x left by 10.
     */
    private static int alignX(int x, int w, int anchor) {
        if ((anchor & Graphics.LEFT) != 0) return x;
        if ((anchor & Graphics.HCENTER) != 0) return x - w / 2;
        if ((anchor & Graphics.RIGHT) != 0) return x - w;
        return x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.TOP) != 0) return y;
        if ((anchor & Graphics.VCENTER) != 0) return y - h / 2;
        if ((anchor & Graphics.BOTTOM) != 0) return y - h;
        return y;
    }

    /**
     * Vertical anchoring uses a fixed height of 19 whatever the font, and text is drawn one pixel
     * below the computed top. An empty string still sets the font but draws nothing.
     */
    public static void drawText(Graphics g, String str, int x, int y, int anchor) {
        g.setFont(font);
        int w = font.stringWidth(str);
        int h = 19;
        int ax = alignX(x, w, anchor);
        int ay = alignY(y, h, anchor);
        if (str.length() > 0) {
            g.drawString(str, ax, ay + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int stringWidth(String str) {
        return font.stringWidth(str);
    }

    /**
     * A negative x moves the left edge to 0 and cuts the width by the overhang: x -10, w 30 gives
     * a clip from 0 to 20. A box wholly left of 0 gets an empty clip, which hides all later
     * drawing. Y is not adjusted, and an exception from setClip leaves the previous clip in place.
     */
    public static void setClipRect(Graphics g, int x, int y, int w, int h) {
        try {
            if (x < 0) {
                if (w + x > 0) {
                    g.setClip(0, y, w + x, h);
                } else {
                    g.setClip(0, 0, 0, 0);
                }
            } else {
                g.setClip(x, y, w, h);
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Negative sizes draw nothing; MIDP drawRect covers w + 1 by h + 1 pixels.
     */
    public static void drawRectOutline(Graphics g, int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        g.drawRect(x, y, w, h);
    }

    /**
     * 在屏幕 Graphics 上调用 {@link #fillRectSafe}。
     */
    public static void fillScreenRect(int x, int y, int w, int h) {
        fillRectSafe(GameCanvas.graphics, x, y, w, h);
    }

    /**
     * Fills h + 1 rows, so with the same h it covers as many rows as drawRect's outline. Negative
     * sizes draw nothing.
     */
    public static void fillRectSafe(Graphics g, int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        g.fillRect(x, y, w, h + 1);
    }

    public static void fillScreenColor(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Takes 0xRRGGBB; the top byte is dropped.
     */
    public static void setColorRgb(Graphics g, int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int gi = (rgb >> 8) & 0xFF;
        g.setColor(r, gi, rgb & 0xFF);
    }

    public static void setColorComponents(Graphics g, int r, int gi, int b) {
        g.setColor(r, gi, b);
    }

    /**
     * 三路 0–255 颜色打包。
     */
    public static int packRgb(int r, int gi, int b) {
        // Each part is masked after shifting, so values over 255 lose their high bits: r 256
        // becomes 0.
        return ((r << 16) & 0xFF0000) | ((gi << 8) & 0xFF00) | (b & 0xFF);
    }

    /**
     * The path goes to createImage unchanged, so callers add the "/img/" prefix. The result is a
     * new image with per-pixel alpha.
     */
    public static Image loadTintedImage(String path, int alpha) {
        try {
            Image src = Image.createImage(path);
            int w = src.getWidth();
            int h = src.getHeight();
            int[] buf = new int[w * h];
            src.getRGB(buf, 0, w, 0, 0, w, h);
            int cmax = 200;
            int cmin = 100;
            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    int idx = (y * w + (w - x - 1));
                    int argb = buf[idx];
                    int rr = (argb >> 16) & 0xFF;
                    int gg = (argb >> 8) & 0xFF;
                    int bb = argb & 0xFF;
                    int a;
                    // a is rr or bb, raised to gg if gg is larger, which serves as the pixel's
                    // brightness.
                    if (rr > gg) {
                        a = rr;
                    } else {
                        a = bb;
                    }
                    if (a < gg) a = gg;
                    // Below 200 the alpha is a minus 30, and below 100 each channel is also raised
                    // by 70, capped at 255; at 200 or more the pixel is opaque. Example: 0xF800F8
                    // gives a 248, so its alpha is 255.
                    if (a < cmax) {
                        if (a < cmin) {
                            rr += 70;
                            gg += 70;
                            bb += 70;
                            if (rr > 255) rr = 255;
                            if (gg > 255) gg = 255;
                            if (bb > 255) bb = 255;
                        }
                        a -= 30;
                    } else {
                        a = 255;
                    }
                    if (a < 0) a = 0;
                    // Only pixels with one of these three exact RGB values are kept; every other
                    // pixel becomes fully transparent.
                    if ((argb & 0xFFFFFF) == 0xF800F8
                            || (argb & 0xFFFFFF) == 0xFC00FC
                            || (argb & 0xFFFFFF) == 0xFF00FF) {
                        // A positive alpha argument replaces the computed one and is shifted into
                        // the top byte unmasked, so it must be 255 or less.
                        if (alpha > 0) {
                            buf[idx] = (alpha << 24) | (rr << 16) | (gg << 8) | bb;
                        } else {
                            buf[idx] = (a << 24) | (rr << 16) | (gg << 8) | bb;
                        }
                    } else {
                        buf[idx] = 0;
                    }
                }
            }
            Image out = Image.createRGBImage(buf, w, h, true);
            return out;
        } catch (Exception ex) {
            // Any failure, such as a missing resource or a decode error, prints the trace and
            // returns null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the "/img/" prefix. On failure it prints the trace and returns null, which callers that
     * use the result directly turn into a NullPointerException.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage("/img/" + path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return img;
    }

    /**
     * Linear scan where the first match wins; ids not in the table come back unchanged.
     */
    public static int remapId(int id) {
        int out = id;
        for (int i = 0; i < idRemapTable.length; ++i) {
            if (id == idRemapTable[i][0]) {
                out = idRemapTable[i][1];
                break;
            }
        }
        return out;
    }

    public static Clip loadEntryImage(int id) {
        // Ids 2066, below 2000 or from 4000 up are remapped first; the other ids from 2000 to 3999
        // take the mirrored path below.
        if (2066 == id || id >= 4000 || id < 2000) {
            int id2 = remapId(id);
            Clip ent = new Clip();
            // The table maps 11007 to 11014, and this folds it to 11001, so 11000, 11007 and 11014
            // all load the same image.
            if (id2 == 11014) id2 = 11001;
            String base;
            // Ids 1100, 1943 and 1944 are recolored through loadTintedImage, which needs the full
            // path; all others load through loadImage.
            if (id2 != 1100 && id2 != 1943 && id2 != 1944) {
                base = id2 + ".png";
                ent.image = loadImage(base);
            } else {
                base = "/img/" + id2 + ".png";
                ent.image = loadTintedImage(base, 0);
            }
            // A failed load leaves image null, and this line then throws NullPointerException.
            ent.width = ent.image.getWidth();
            ent.height = ent.image.getHeight();
            ent.id = id2;
            return ent;
        }
        // ids 2000..3999 (except 2066) load image (id - 2000) mirrored
        Clip ent = new Clip();
        String name = (id - 2000) + ".png";
        ent.image = loadImage(name);
        ent.width = ent.image.getWidth();
        ent.height = ent.image.getHeight();
        // Transform 2 is Sprite.TRANS_MIRROR. Unlike the branch above, the clip keeps the id it
        // was given: 2150 gets the mirrored 150.png and id 2150.
        ent.image = Image.createImage(ent.image, 0, 0, ent.width, ent.height, 2);
        ent.id = id;
        return ent;
    }

    /**
     * Returns whether a press was pending and clears the flag, so a second call before the next
     * press returns false.
     */
    public static boolean takeKeyPress() {
        boolean v = keyPressPending;
        keyPressPending = false;
        return v;
    }

    /**
     * Same read-and-clear contract for keyReleasePending.
     */
    public static boolean takeKeyRelease() {
        boolean v = keyReleasePending;
        keyReleasePending = false;
        return v;
    }

    /**
     * Reads "/res_data/" followed by the id through a 1 KB buffer. A missing resource makes
     * getResourceAsStream return null, the read throws, and the method returns null, as it does on
     * any read error.
     */
    public static byte[] loadResourceBytes(int resourceId) {
        System.out.println("nameIdx ==== " + resourceId);
        try {
            InputStream is = GameCanvas.instance.midlet.getClass().getResourceAsStream("/res_data/" + resourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills a w by h buffer with one color, then sets its alpha byte to 255 - alpha wherever that
     * color's own alpha byte is nonzero: alpha 0 is opaque and 255 is invisible. A new buffer is
     * allocated on each call.
     */
    private static void drawRgbBlock(Graphics g, int rgb, int x, int y, int w, int h, int alpha) {
        int[] buf = new int[w * h];
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = rgb;
        }
        for (int i = 0; i < buf.length; ++i) {
            if ((buf[i] & 0xFF000000) != 0) {
                buf[i] = (255 - alpha) << 24 | (buf[i] & 0xFFFFFF);
            }
        }
        g.drawRGB(buf, 0, w, x, y, w, h, true);
    }

    public static void drawTranslucentRectAlpha(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        // Adding Integer.MIN_VALUE sets the top bit of a 0xRRGGBB color, so drawRgbBlock sees a
        // nonzero alpha and applies the one asked for. Example: 0x336699 becomes 0x80336699, and
        // alpha 64 draws 0xBF336699.
        drawRgbBlock(g, rgb + Integer.MIN_VALUE, x, y, w, h, alpha);
    }

    /**
     * Draws the region untransformed at the given anchor; no alpha change is applied here.
     */
    public static void drawImageAlpha(Graphics g, int dx, int dy, Image src, int sx, int sy, int w, int h, int anchor) {
        drawImageRegionAligned(g, dx, dy, src, sx, sy, w, h, Sprite.TRANS_NONE, anchor);
    }

    public static void drawImageRegion(Graphics g, int dx, int dy, Image src, int sx, int sy, int w, int h, int anchor, int z) {
        // Always mirrors the region and puts its top-left corner at dx, dy.
        drawImageRegionAligned(g, dx, dy, src, sx, sy, w, h, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawEntry(Graphics g, int dx, int dy, Clip ent, int sx, int sy, int w, int h, int trans) {
        drawImageRegionAligned(g, dx, dy, ent.image, sx, sy, w, h, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The anchor is resolved from the requested w and h before trimming. A negative sx or sy
     * shrinks the region and starts it at 0 without moving the destination.
     */
    private static void drawImageRegionAligned(Graphics g, int dx, int dy, Image src, int sx, int sy, int w, int h, int trans, int anchor) {
        if (src == null) return;
        int x = alignX(dx, w, anchor);
        int y = alignY(dy, h, anchor);
        int sw = w;
        int sh = h;
        if (sx < 0) {
            sw = w + sx;
            sx = 0;
        }
        if (sy < 0) {
            sh = h + sy;
            sy = 0;
        }
        // Cuts the region at the image's right and bottom edges: image width 64, sx 60 and w 8
        // give sw 4.
        if (sx + sw > src.getWidth()) {
            sw = src.getWidth() - sx;
        }
        if (sy + sh > src.getHeight()) {
            sh = src.getHeight() - sy;
        }
        g.drawRegion(src, sx, sy, sw, sh, trans, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * softkey.png holds 23x11 icons side by side, and each known label picks the icon at a
     * multiple of 23, from 0 for 菜单 to 138 for 跳过. The left label's box goes in the bottom-right
     * corner and the right label's in the bottom-left. Each box covers a 32x16 corner. The left
     * label's icon is right-anchored at screenWidth - 5, so on a 240-wide screen it spans 212 to
     * 234. The label characters are kept in NumUtil.leftSoftkey and rightSoftkey.
     */
    public static final void drawSoftkeys(String left, String right) {
        // shared by both softkeys: an unknown right label keeps the left icon
        int iconIdx = 0;
        // Set on every call, before any label is checked.
        NumUtil.softkeysDrawn = true;
        if (softkeyImage == null) {
            softkeyImage = loadImage("softkey.png");
        }
        if (left == null) {
            NumUtil.leftSoftkey = null;
        } else {
            NumUtil.leftSoftkey = left.toCharArray();
            if (left.equals("菜单")) {
                iconIdx = 0;
            } else if (left.equals("返回")) {
                iconIdx = 23;
            } else if (left.equals("行动")) {
                iconIdx = 23 + 23;
            } else if (left.equals("情报")) {
                iconIdx = 23 + 23 + 23;
            } else if (left.equals("删除")) {
                iconIdx = 23 + 23 + 23 + 23;
            } else if (left.equals("开始")) {
                iconIdx = 23 + 23 + 23 + 23 + 23;
            } else if (left.equals("跳过")) {
                iconIdx = 23 + 23 + 23 + 23 + 23 + 23;
            }
            GameCanvas.graphics.setColor(0x23, 0x30, 0x42);
            // Fill and outline share the same corner; because fillRectSafe adds a row, both cover
            // 16 rows.
            fillRectSafe(GameCanvas.graphics, screenWidth - 1 - 31, 0 - 1 + (screenHeight - 15), 31, 15);
            GameCanvas.graphics.setColor(0xF7, 0xD1, 0xB0);
            drawRectOutline(GameCanvas.graphics, screenWidth - 1 - 31, 0 - 1 + (screenHeight - 15), 31, 15);
            drawImageAlpha(GameCanvas.graphics,
                    0 - 1 + (screenWidth - 31) + 27,
                    0 - 1 + (screenHeight - 15) + 2,
                    softkeyImage, iconIdx, 0, 23, 11, Graphics.TOP | Graphics.RIGHT);
        }
        // A null right label only clears its characters, after the left box is already drawn.
        if (right == null) {
            NumUtil.rightSoftkey = null;
            return;
        }
        NumUtil.rightSoftkey = right.toCharArray();
        if (right.equals("菜单")) {
            iconIdx = 0;
        } else if (right.equals("返回")) {
            iconIdx = 23;
        } else if (right.equals("行动")) {
            iconIdx = 23 + 23;
        } else if (right.equals("情报")) {
            iconIdx = 23 + 23 + 23;
        } else if (right.equals("删除")) {
            iconIdx = 23 + 23 + 23 + 23;
        } else if (right.equals("开始")) {
            iconIdx = 23 + 23 + 23 + 23 + 23;
        } else if (right.equals("跳过")) {
            iconIdx = 23 + 23 + 23 + 23 + 23 + 23;
        }
        GameCanvas.graphics.setColor(0x23, 0x30, 0x42);
        // The right label's box starts at x 0, and its icon is left-anchored at x 4.
        fillRectSafe(GameCanvas.graphics, 0, 0 - 1 + (screenHeight - 15), 31, 15);
        GameCanvas.graphics.setColor(0xF7, 0xD1, 0xB0);
        drawRectOutline(GameCanvas.graphics, 0, 0 - 1 + (screenHeight - 15), 31, 15);
        drawImageAlpha(GameCanvas.graphics,
                0 + 4,
                0 - 1 + (screenHeight - 15) + 2,
                softkeyImage, iconIdx, 0, 23, 11, Graphics.TOP | Graphics.LEFT);
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static int getPlayTime() {
        return NumUtil.playTime;
    }

    /** Clips drawing to the box x, y, w, h; returns the clip it replaces. */
    static Rect clipTo(int x, int y, int w, int h) {
        // Passes the box on to Clip.clipTo and returns what that call returns.
        return Clip.clipTo(x, y, w, h);
    }

    /**
     * Clips drawing to the rectangle r, given by its edges (left 10 and right 50 give width 40);
     * returns the clip it replaces.
     */
    static Rect clipTo(Rect r) {
        return Clip.clipTo(r.left, r.top, r.right - r.left, r.bottom - r.top);
    }

    static void setRgb(int r, int g, int b) {
        // Packs the three parts into 0xRRGGBB before passing them to Clip.target.
        Clip.target.setColor(packRgb(r, g, b));
    }

    static void setColor(int color) {
        if (GameCanvas.graphics != null) {
            Clip.target.setColor(color);
        }
    }

    static void setScreenState(int v) {
        Clip.setOption(1, v);
    }

    static void drawAt(int x, int y, int w, int h, int rgb, int alpha) {
        // Same as drawTranslucentRectAlpha, but on the screen's Graphics.
        drawRgbBlock(GameCanvas.graphics, rgb + Integer.MIN_VALUE, x, y, w, h, alpha);
    }

    static void paintRegion(int x, int y, int w, int h, int a, int b, int c) {
        Clip.paint(Clip.target, x, y, w, h, a, b, 1);
    }

    static void drawSpriteAt(int ax, int ay) {
        Clip.paintAt(Clip.target, ax, ay);
    }

    static void placeEntry(Clip ent, int x, int y, int anchor) {
        ent.draw(x, y, anchor);
    }

    /**
     * RIGHT and BOTTOM win over the centers. Right and bottom subtract size minus one, so the
     * given point becomes the last covered pixel, unlike alignX: ax 100 and w 20 with RIGHT give
     * 81. Returns a new {x, y} array.
     */
    static int[] computeAnchor(int ax, int ay, int w, int h, int anchor) {
        int[] res = new int[2];
        // Flags are tested as bits, so combined anchors work; LEFT and TOP need no shift.
        // Centering rounds down: ax 100 and w 21 with HCENTER give 90.
        if ((anchor & Graphics.RIGHT) > 0) {
            ax -= w - 1;
        } else {
            if ((anchor & Graphics.HCENTER) > 0) {
                ax -= w / 2;
            }
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            ay -= h - 1;
        } else {
            if ((anchor & Graphics.VCENTER) > 0) {
                ay -= h / 2;
            }
        }
        res[0] = ax;
        res[1] = ay;
        return res;
    }
}
