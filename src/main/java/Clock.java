/**
 * The player's money.
 */
final class Clock {
	static int coins;

	static int getCoins() {
		return coins;
	}
}
