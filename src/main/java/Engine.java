/** Engine-wide settings. */
final class Engine {
	/** Passes to wait before a map is saved; map 7030 sets it. */
	static int saveMapDelay;
}
