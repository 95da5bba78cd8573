/**
 * An entity on the map: its cell and the cells it covers, its pixel position on the screen and
 * its faction (1 the player's).
 */
class Actor {
	private static final Point2[] ONE_CELL = { new Point2(0, 0), null };
	Point2 position = new Point2(0, 0);
	int pixelX;
	int pixelY;
	int faction;

	final void setPixelPos(int x, int y) {
		this.pixelX = x;
		this.pixelY = y;
	}

	/** The covered cells as offsets from the position, ended by null. */
	Point2[] shape() {
		return ONE_CELL;
	}

	final Point2 getPosition(Point2 out) {
		out.x = this.position.x;
		out.y = this.position.y;
		return out;
	}
}
