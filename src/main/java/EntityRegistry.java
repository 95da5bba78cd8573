/** The entities on the map. */
final class EntityRegistry extends ObjectList {
	static EntityRegistry instance = new EntityRegistry();

	final void register(Actor actor) {
		this.add(actor);
	}

	final void unregister(Actor actor) {
		this.remove(actor);
	}

	final int count() {
		return this.size();
	}

	/** actor when it is on the map, else null. */
	final Actor find(Actor actor) {
		return this.indexOfItem(actor) >= 0 ? actor : null;
	}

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
