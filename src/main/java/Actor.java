/**
 * An entity on the map, drawn and animated as a Body: kind 0 an Effect (a chest or an obstacle),
 * 1 an Ability (a unit), 2 a UnitGroup (an enemy squad). It has its cell, the cells it covers, its
 * pixel position on the screen, its faction (1 the player's) and its stats. The sprite of a type is
 * /res_data/(6100 + typeId).
 */
class Actor extends Body {
	private static final Point2[] ONE_CELL = { new Point2(0, 0), null };
	int kind;
	int typeId;
	int id;
	Point2 position = new Point2(0, 0);
	int pixelX;
	int pixelY;
	int faction;
	int turnState;
	int quantity;
	int flags;
	boolean placed;
	boolean hasActed;
	boolean disabled;
	ActorStats stats = new ActorStats();
	/** The hit point changes shown over the entity. */
	NumberDisplay numbers;

	/**
	 * A new entity of kind with the sprite of typeId playing animation action; a unit gets the
	 * player's faction and the stats of its type at level.
	 */
	static Actor create(int kind, int typeId, int action, int level) {
		Actor actor = kind == 0 ? new Effect() : kind == 1 ? (Actor) new Ability() : new UnitGroup();
		actor.kind = kind;
		actor.typeId = typeId;
		actor.id = typeId;
		if (kind == 1) {
			actor.faction = 1;
			StatUpdater.resetActor(actor, level);
			StatUpdater.instance.beginStep(actor);
		}
		if (kind != 2) {
			actor.load(6100 + typeId, true);
			actor.setAction(action);
		}
		return actor;
	}

	/** Reads an entity that writeTo wrote. */
	static Actor read(ByteReader reader) {
		Actor actor = create(reader.readByte(), reader.readShort(), 0, 0);
		actor.id = reader.readShort();
		actor.faction = reader.readByte();
		actor.position = VectorMath.read(reader);
		actor.placed = reader.readBoolean();
		actor.turnState = reader.readByte();
		if (actor.kind == 1) {
			StatUpdater.readState(actor, reader);
		}
		return actor;
	}

	void writeTo(ByteWriter writer) {
		writer.writeByte((byte) this.kind);
		writer.writeShort(this.typeId);
		writer.writeShort(this.id);
		writer.writeByte((byte) this.faction);
		VectorMath.write(this.position, writer);
		writer.writeBoolean(this.placed);
		writer.writeByte((byte) this.turnState);
		if (this.kind == 1) {
			StatUpdater.writeState(this, writer);
		}
	}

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

	final void setPosition(Point2 cell) {
		this.position.x = cell.x;
		this.position.y = cell.y;
	}

	/** Puts the entity on the screen at its cell. */
	final void finish() {
		TileMapManager.instance.placeEntity(this, this.position.x, this.position.y);
	}

	final void setState(int state) {
		this.turnState = state;
	}

	/** Makes the entity ready for a new battle. */
	void reset() {
		this.hasActed = false;
	}

	/** The unit this entity is, or null. */
	Ability getAbility() {
		return null;
	}

	/** The entity that stands for this one on the map. */
	Actor actor() {
		return this;
	}

	/** Whether an effect keeps the entity from acting. */
	final boolean isIncapacitated() {
		return this.disabled;
	}

	/** Shows a change of amount to value kind (2 hit points) over the entity, at most six at a time. */
	final void applyChange(int kind, int amount) {
		if (this.numbers == null) {
			this.numbers = new NumberDisplay();
			this.numbers.handler = this;
		}
		NumberDisplay n = this.numbers;
		if (n.cnt < 6) {
			n.numValue[n.cnt++] = amount;
		}
	}
}
