/** A marker the story script places on the map: its icon and screen position. */
final class MapMarker {
	int icon;
	int x;
	int y;
}
