/**
 * An entity on the map, drawn and animated as a Body: kind 0 a Prop (a chest or an obstacle),
 * 1 a Unit, 2 a UnitGroup (an enemy squad). It has its cell, the cells it covers, its
 * pixel position on the screen, its faction (1 the player's) and its stats. The sprite of a type is
 * /res_data/(6100 + typeId).
 */
class Actor extends Body {
	private static final Point[] ONE_CELL = { new Point(0, 0), null };
	int kind;
	int typeId;
	int id;
	Point position = new Point(0, 0);
	int pixelX;
	int pixelY;
	/** 0 neutral, 1 the player's, 2 the enemy, 3 the player's allies that act by themselves. */
	int faction;
	/** 1 waiting for its turn, 2 acting, 3 ending its turn. */
	int turnState = 1;
	/** The unit's action state (BattleLogic.setAction); 0 idle. */
	int animState;
	/** 1 while walk() moves it. */
	int motionState;
	private int walkDir;
	/** Pixels the sprite is raised above its cell, the height it is heading for and its speed. */
	int lift;
	private int liftTarget;
	int velocity;
	boolean moving;
	boolean alive = true;
	boolean visible = true;
	boolean moved;
	UnitGroup group;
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
		Actor actor = kind == 0 ? new Prop() : kind == 1 ? (Actor) new Unit() : new UnitGroup();
		actor.kind = kind;
		actor.typeId = typeId;
		actor.id = typeId;
		if (kind == 1) {
			actor.faction = 1;
			StatUpdater.resetActor(actor, level);
			StatUpdater.instance.beginStep(actor);
		}
		if (kind != 2) {
			actor.load(spriteOf(typeId), true);
			actor.setAction(action);
		}
		return actor;
	}

	/** The sprite of a type. */
	static int spriteOf(int typeId) {
		return 6100 + typeId;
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
			actor.alive = actor.stats.hp > 0;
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
		this.setPosition(x, y - this.lift);
	}

	/** Moves the entity on the screen with the camera. */
	final void shift(int dx, int dy) {
		this.setPixelPos(this.pixelX + dx, this.pixelY + dy);
	}

	final void moveBy(int dx, int dy) {
		this.shift(dx, dy);
	}

	/** Lifts the entity off its cells to move it. */
	final void beginMove() {
		TileGrid.instance.removeActor(this);
	}

	/** Walks one step of velocity pixels in direction dir (0 up, 1 down, 2 left, 3 right) each update. */
	final void walk(int dir) {
		this.walkDir = dir;
		this.motionState = 1;
		this.velocity = 2;
	}

	/** Stops walking and takes the cell under the entity. */
	final void finishMove() {
		this.motionState = 0;
		this.copyPosition(this.position);
		this.finish();
		TileGrid.instance.placeActor(this, null);
	}

	/** The cell under the entity's sprite, in cell. */
	final Point copyPosition(Point cell) {
		cell.x = (short) ((this.pixelX + TileMapManager.state.viewX - 8) / 16);
		cell.y = (short) ((this.pixelY + TileMapManager.state.viewY - 10) / 16);
		return cell;
	}

	/** Starts raising (or lowering) the sprite to height. */
	final void setDestination(int height) {
		this.liftTarget = height;
		this.velocity = height > this.lift ? 2 : -2;
		this.moving = true;
	}

	final boolean isStopped() {
		return this.lift == this.liftTarget;
	}

	boolean update() {
		if (this.motionState == 1) {
			this.moveBy(VectorMath.DIRECTIONS[this.walkDir].x * this.velocity, VectorMath.DIRECTIONS[this.walkDir].y * this.velocity);
		} else if (!this.isStopped()) {
			this.lift = NumUtil.abs(this.liftTarget - this.lift) <= 2 ? this.liftTarget : this.lift + this.velocity;
			this.velocity = this.isStopped() ? 0 : this.velocity;
			this.setPixelPos(this.pixelX, this.pixelY);
		}
		return super.update();
	}

	/** The covered cells as offsets from the position, ended by null. */
	Point[] shape() {
		return ONE_CELL;
	}

	final Point getPosition(Point out) {
		out.x = this.position.x;
		out.y = this.position.y;
		return out;
	}

	final void setPosition(Point cell) {
		this.position.x = cell.x;
		this.position.y = cell.y;
	}

	/** Puts the entity on the screen at its cell. */
	final void finish() {
		TileMapManager.instance.placeEntity(this, this.position.x, this.position.y);
	}

	final void setState(int state) {
		this.animState = state;
	}

	/** Makes the entity ready for a new battle. */
	void reset() {
		this.hasActed = false;
	}

	/** The unit this entity is, or null. */
	Unit getUnit() {
		return null;
	}

	/** The squad this entity belongs to, or null. */
	UnitGroup getGroup() {
		return this.group;
	}

	/** 0 able to act, 1 kept from acting by an effect, 2 beaten. */
	final int getStatus() {
		return !this.alive ? 2 : this.disabled ? 1 : 0;
	}

	/** Whether the entity is on faction's side. */
	final boolean isAllyOf(int faction) {
		return Unit.isFaction(faction, this.faction);
	}

	final boolean isEnemyOf(int faction) {
		return this.faction != 0 && !this.isAllyOf(faction);
	}

	/** Whether faction loses this entity when it is beaten: it is one of faction's own. */
	final boolean isLostTo(int faction) {
		return this.faction == faction;
	}

	final void setFacing(int dir) {
		Unit unit = this.getUnit();
		if (unit != null) {
			unit.direction = dir;
			unit.facing = dir;
		}
	}

	/** Starts the entity's turn: the gauge restarts from its speed and its effects count down. */
	void startTurn() {
		this.stats.turnCount = this.stats.current.speed;
		this.hasActed = false;
		this.moved = false;
		this.turnState = 2;
		EffectManager.decrementBuffs(this);
		EffectManager.instance.tickEffects(this);
		EffectManager.instance.applyStatDeltas(this);
	}

	/** The entity that stands for this one on the map. */
	Actor actor() {
		return this;
	}

	/** Whether an effect keeps the entity from acting. */
	final boolean isIncapacitated() {
		return this.disabled;
	}

	/** Draws the entity and the changes shown over it. */
	void draw() {
		if (!this.visible) {
			return;
		}
		super.draw();
		for (int i = 0; this.numbers != null && i < this.numbers.count; i++) {
			this.numbers.drawNumber(i, this.pixelX, this.pixelY - this.numbers.ages[i]);
		}
	}

	/** Shows a change of amount to value kind (2 hit points) over the entity, at most six at a time. */
	final void applyChange(int kind, int amount) {
		if (this.numbers == null) {
			this.numbers = new NumberDisplay();
			this.numbers.owner = this;
		}
		if (this.numbers.count < 6) {
			this.numbers.ages[this.numbers.count] = 0;
			this.numbers.values[this.numbers.count++] = amount;
		}
	}
}
