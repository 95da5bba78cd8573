import java.util.Vector;

/**
 * The game's texts by id, loaded at start from /res_data/29000: one text a line, "id<TAB>text",
 * with "\n" standing for a line break inside a text.
 */
final class TextTable {
	static final int RESOURCE_ID = 29000;
	static String[] entries = new String[0];

	static void load() {
		String[] lines = split(read(RESOURCE_ID), '\n');
		int max = -1;
		for (int i = 0; i < lines.length; i++) {
			max = Math.max(max, Integer.parseInt(split(lines[i], '\t')[0]));
		}
		entries = new String[max + 1];
		for (int i = 0; i < lines.length; i++) {
			String[] idAndText = split(lines[i], '\t');
			entries[Integer.parseInt(idAndText[0])] = unescape(idAndText[1]);
		}
	}

	/** The UTF-8 text of /res_data/id without carriage returns. */
	static String read(int id) {
		try {
			String text = new String(UiRenderer.loadResourceBytes(id), "UTF-8");
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != '\r') {
					out.append(text.charAt(i));
				}
			}
			return out.toString();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** The parts of text between separators; with '\n', empty lines are left out. */
	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			if (separator != '\n' || part.length() > 0) {
				parts.addElement(part);
			}
			start = end + 1;
		}
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	private static String unescape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
