/** The entities on the map. */
final class EntityRegistry extends ObjectList {
	static EntityRegistry instance = new EntityRegistry();

	/** Puts actor on the map: its cells become occupied. */
	final void register(Actor actor) {
		actor.finish();
		this.add(actor);
		TileGrid.instance.placeActor(actor, null);
	}

	final void unregister(Actor actor) {
		this.remove(actor);
		TileGrid.instance.removeActor(actor);
	}

	/** The unit on cell, or null. */
	final Unit unitAt(Point cell) {
		Actor actor = this.objectAt(cell.x, cell.y);
		return actor == null ? null : actor.getUnit();
	}

	final Actor findById(int id) {
		for (int i = 0; i < this.size(); i++) {
			Actor actor = (Actor) this.getAt(i);
			if (actor.kind != 2 && actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	final UnitGroup findGroup(int groupId) {
		for (int i = 0; i < this.size(); i++) {
			Actor actor = (Actor) this.getAt(i);
			if (actor.kind == 2 && actor.id == groupId) {
				return (UnitGroup) actor;
			}
		}
		return null;
	}

	/** Draws the entities, the highlighted unit last. */
	final void draw(Unit highlighted) {
		for (int i = 0; i < this.size(); i++) {
			if (this.getAt(i) != highlighted) {
				((Actor) this.getAt(i)).draw();
			}
		}
		if (highlighted != null) {
			highlighted.draw();
		}
	}

	/** Moves the damage numbers of every entity on. */
	final void pauseAll() {
		for (int i = 0; i < this.size(); i++) {
			NumberDisplay numbers = ((Actor) this.getAt(i)).numbers;
			if (numbers != null) {
				numbers.tick();
			}
		}
	}

	/** Whether no unit is in the middle of an action. */
	final boolean isIdle() {
		for (int i = 0; i < this.size(); i++) {
			Unit unit = ((Actor) this.getAt(i)).getUnit();
			if (unit != null && unit.animState != 0 && unit.animState != 4) {
				return false;
			}
		}
		return true;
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
		Point pos = new Point(0, 0);
		for (int i = 0; i < this.size(); i++) {
			Actor actor = (Actor) this.getAt(i);
			Point[] shape = actor.shape();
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
