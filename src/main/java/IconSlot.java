/**
 * Where Unit.layoutIcon puts an icon.
 */
final class IconSlot {
	int x;
	int y;
}
