/**
 * The saved settings and records (GameSaveManager.settings).
 */
final class Settings {
	/** Frame speed, 1..4 (GameCanvas.setFrameRate). */
	int frameSpeed;
	/** Animation speed: the row of GameCanvas's pass table (GameCanvas.setAnimationSpeed). */
	byte animationSpeed;
	byte difficulty;
	byte speed;
	boolean unlockedAll;
	boolean hintsShown;
	boolean vibrationOn;
	int totalScore;
	int bestScore;
	int credits;
	/** Triples of (key, key, value); -1 marks the first free one. */
	byte[] records = new byte[30];
}
