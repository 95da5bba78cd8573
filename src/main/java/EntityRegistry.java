/** The entities on the map. */
final class EntityRegistry extends ObjectList {
	static EntityRegistry instance = new EntityRegistry();

	/** The entity that covers cell x, y, or null. */
	final Actor objectAt(int x, int y) {
		Point2 pos = new Point2(0, 0);
		for (int i = 0; i < this.size(); i++) {
			Actor actor = (Actor) this.getAt(i);
			Point2[] shape = actor.shape();
			actor.getPosition(pos);
			for (int k = 0; shape[k] != null; k++) {
				if (pos.x + shape[k].x == x && pos.y + shape[k].y == y) {
					return actor;
				}
			}
		}
		return null;
	}
}
