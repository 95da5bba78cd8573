/**
 * The game's texts by id, loaded at start from /res_data/29000: one text a line, "id<TAB>text",
 * with "\n" standing for a line break inside a text.
 */
final class TextTable {
	static final int RESOURCE_ID = 29000;
	static String[] entries = new String[0];

	static void load() {
		String all;
		try {
			all = new String(UiRenderer.loadResourceBytes(RESOURCE_ID), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		int max = -1;
		for (int start = 0; start < all.length();) {
			int end = lineEnd(all, start);
			int tab = all.indexOf('\t', start);
			if (tab > start && tab < end) {
				max = Math.max(max, Integer.parseInt(all.substring(start, tab)));
			}
			start = end + 1;
		}
		entries = new String[max + 1];
		for (int start = 0; start < all.length();) {
			int end = lineEnd(all, start);
			int tab = all.indexOf('\t', start);
			if (tab > start && tab < end) {
				entries[Integer.parseInt(all.substring(start, tab))] = unescape(all.substring(tab + 1, end));
			}
			start = end + 1;
		}
	}

	private static int lineEnd(String all, int start) {
		int end = all.indexOf('\n', start);
		return end < 0 ? all.length() : end;
	}

	private static String unescape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else if (c != '\r') {
				out.append(c);
			}
		}
		return out.toString();
	}
}
