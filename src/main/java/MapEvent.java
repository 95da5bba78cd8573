/**
 * A timed map effect (TileMapManager.addEvent): shakes (0, 1), blink (2), fills (3, 10), fades
 * (8, 9), a wait (4) and tinted effects (11, 12). value counts down to 1 from total.
 */
final class MapEvent {
	int type;
	int value;
	int param;
	int total;
	int extra;
}
