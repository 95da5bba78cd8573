import javax.microedition.lcdui.Graphics;

/**
 * Text drawing on Clip.target in UiRenderer.font. A text may hold '\0' (or '\n') line breaks and
 * "&c<digit>" codes that switch the colour to that entry of PALETTE for the rest of the text.
 */
final class Draw {
	static Draw instance = new Draw();
	private static final int[] PALETTE = { 0x000000, 0xFF4040, 0x40FF40, 0xFFFF00, 0x4080FF, 0xFFA040,
			0x40FFFF, 0xFF80FF, 0x808080, 0xFFFFFF };

	/** The text calls that name the font. */
	static Draw font = instance;

	static int lineHeight() {
		return UiRenderer.font.getHeight();
	}

	/**
	 * Draws the text with anchor placing the whole block of lines: HCENTER/RIGHT align each line,
	 * VCENTER/BOTTOM move the block, as in Graphics.
	 */
	static void drawString(StringBuf text, int x, int y, int anchor) {
		instance.drawText(text.text.replace('\n', '\0'), x, y, 0, lineHeight(), anchor);
	}

	/**
	 * Breaks text into lines no wider than width, at '\0' and '\n' and wherever the next
	 * character would not fit; a line that goes on in a colour starts with that colour's code.
	 */
	final TextLayout wrap(TextLayout layout, int width, int gap, String text) {
		java.util.Vector lines = new java.util.Vector();
		String colour = "";
		StringBuffer line = new StringBuffer(colour);
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (text.startsWith("&c", i) && i + 2 < text.length() && Character.isDigit(text.charAt(i + 2))) {
				colour = text.substring(i, i + 3);
				line.append(colour);
				i += 2;
				continue;
			}
			if (c == '\0' || c == '\n') {
				lines.addElement(new StringBuf(line.toString()));
				line = new StringBuffer(colour);
				lineWidth = 0;
				continue;
			}
			int w = UiRenderer.font.charWidth(c);
			if (lineWidth > 0 && lineWidth + w > width) {
				lines.addElement(new StringBuf(line.toString()));
				line = new StringBuffer(colour);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		lines.addElement(new StringBuf(line.toString()));
		layout.lineCount = lines.size();
		layout.lines = new StringBuf[layout.lineCount];
		lines.copyInto(layout.lines);
		return layout;
	}

	/**
	 * Draws the '\0'-separated lines of text lineHeight apart, the block placed by anchor's
	 * vertical bits, each line by its horizontal ones.
	 */
	final void drawText(String text, int x, int y, int width, int lineHeight, int anchor) {
		Clip.target.setFont(UiRenderer.font);
		int lines = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\0') {
				lines++;
			}
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= lines * lineHeight / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= lines * lineHeight;
		}
		int start = 0;
		for (int line = 0; line < lines; line++) {
			int end = text.indexOf('\0', start);
			if (end < 0) {
				end = text.length();
			}
			drawLine(Clip.target, text.substring(start, end), x, y + line * lineHeight, anchor);
			start = end + 1;
		}
	}

	/** Draws text wrapped to width, its lines gap pixels apart beyond the line height. */
	final void drawWrapped(StringBuf text, int x, int y, int width, int anchor, int gap) {
		TextLayout layout = this.wrap(new TextLayout(), width, gap, text.text);
		for (int i = 0; i < layout.lineCount; i++) {
			drawString(layout.lines[i], x, y + i * (lineHeight() + gap), anchor);
		}
	}

	/**
	 * Draws the line of text that starts at pos and fits width; returns where the next one starts.
	 */
	static int drawLine(String text, int pos, int x, int y, int width) {
		int end = lineEndAt(text, pos, width);
		drawString(new StringBuf(text.substring(pos, end)), x, y, Graphics.TOP | Graphics.LEFT);
		return end < text.length() && (text.charAt(end) == '\0' || text.charAt(end) == '\n') ? end + 1 : end;
	}

	/** drawLine followed by a cursor block after the line. */
	static int drawLineCursor(String text, int pos, int x, int y, int width) {
		int end = lineEndAt(text, pos, width);
		int next = drawLine(text, pos, x, y, width);
		UiRenderer.fillScreenRect(x + UiRenderer.stringWidth(plain(text.substring(pos, end))) + 2, y + 2, 6, lineHeight() - 4);
		return next;
	}

	private static int lineEndAt(String text, int pos, int width) {
		int w = 0;
		int i = pos;
		while (i < text.length() && text.charAt(i) != '\0' && text.charAt(i) != '\n') {
			w += UiRenderer.font.charWidth(text.charAt(i));
			if (w > width && i > pos) {
				break;
			}
			i++;
		}
		return i;
	}

	final int countLines(StringBuf text, int width) {
		return this.wrap(new TextLayout(), width, 0, text.text).lineCount;
	}

	final TextMetrics measureText(TextMetrics metrics, int length, int from, String text) {
		metrics.width = UiRenderer.stringWidth(text);
		return metrics;
	}

	/** The first length characters of text from from, placed by anchor, kept to width. */
	final void drawClipped(StringBuf text, int length, int from, int x, int y, int width, int anchor) {
		drawString(new StringBuf(text.text.substring(from, length)), x, y, anchor);
	}

	/** One line of text at x, y, seen through a window width wide at clipX, clipY; returns where it ends. */
	final int drawScrolling(String text, int from, int to, int x, int y, int clipX, int clipY, int width) {
		String line = text.substring(from, to);
		UiRenderer.setClipRect(Clip.target, clipX, clipY, width, lineHeight());
		drawString(new StringBuf(line), x, y, Graphics.TOP | Graphics.LEFT);
		UiRenderer.setClipRect(Clip.target, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
		return x + UiRenderer.stringWidth(line);
	}

	/**
	 * size[0] becomes the width of the widest line, size[1] the height of the lines.
	 */
	final void measure(int[] size, StringBuf text, int from, int width) {
		TextLayout layout = this.wrap(new TextLayout(), width, 0, text.text.substring(from));
		size[0] = 0;
		for (int i = 0; i < layout.lineCount; i++) {
			size[0] = Math.max(size[0], UiRenderer.stringWidth(plain(layout.lines[i].text)));
		}
		size[1] = layout.lineCount * lineHeight();
	}

	private static void drawLine(Graphics g, String line, int x, int y, int anchor) {
		int width = UiRenderer.stringWidth(plain(line));
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		int i = 0;
		while (i < line.length()) {
			if (line.startsWith("&c", i) && i + 2 < line.length() && Character.isDigit(line.charAt(i + 2))) {
				g.setColor(PALETTE[line.charAt(i + 2) - '0']);
				i += 3;
				continue;
			}
			int next = line.indexOf("&c", i + 1);
			if (next < 0) {
				next = line.length();
			}
			String part = line.substring(i, next);
			g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
			x += UiRenderer.stringWidth(part);
			i = next;
		}
	}

	/** The text without its colour codes. */
	private static String plain(String line) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			if (line.startsWith("&c", i) && i + 2 < line.length() && Character.isDigit(line.charAt(i + 2))) {
				i += 2;
			} else {
				out.append(line.charAt(i));
			}
		}
		return out.toString();
	}
}
