/**
 * Texts by id as StringBufs.
 */
final class ImageLoader {
	static StringBuf getText(int id) {
		return ItemTable.textAt(id);
	}
}
