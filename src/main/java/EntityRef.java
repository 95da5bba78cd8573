/**
 * A saved reference to an entity on the map, by its place in EntityRegistry.
 */
final class EntityRef {
	private Actor entity;

	final void set(Actor entity) {
		this.entity = entity;
	}

	final Actor getEntity() {
		return this.entity;
	}

	final Actor getTarget() {
		return this.entity;
	}

	final Unit getUnit() {
		return this.entity.getUnit();
	}

	final UnitGroup getGroup() {
		return this.entity.getGroup();
	}

	static EntityRef read(ByteReader in) {
		int index = in.readShort();
		if (index < 0) {
			return null;
		}
		EntityRef b = new EntityRef();
		b.set((Actor) EntityRegistry.instance.getAt(index));
		return b;
	}

	static void write(EntityRef b, ByteWriter out) {
		out.writeShort(b == null ? -1 : EntityRegistry.instance.indexOfItem(b.entity));
	}
}
