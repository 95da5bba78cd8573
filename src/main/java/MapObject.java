/**
 * Map object that saves and loads its timer, phase, owner reference and kind after its Body state,
 * answers event type 5 itself and passes other events to its owner's target. tick counts the timer
 * down and reports whether it is still running, and setPosition moves the object and resyncs its
 * bounds.
 */
public final class MapObject extends Body {

	EntityRef owner;
	int timer;
	int kind;
	int phase;
	private Point position;
	int stage;
	boolean facingLeft;
	boolean moving;

	public MapObject() {
		this.position = new Point(0, 0);
		this.owner = null;
		this.facingLeft = false;
		this.moving = false;
	}

	final void reset() {
	}

	/**
	 * Reads fields in the same order writeTo writes them: base state, timer, phase, owner, kind.
	 */
	final void readState(ByteReader reader) {
		super.readFrom(reader);
		this.timer = reader.readInt();
		this.phase = reader.readInt();
		this.owner = EntityRef.read(reader);
		this.kind = reader.readInt();
	}

	final boolean tick() {
		// A timer of 8388607 is never decremented, so tick keeps returning true; otherwise, e.g.,
		// timer 1 becomes 0 and tick returns false.
		if (this.timer != 8388607) {
			--this.timer;
		}

		if (this.timer > 0) {
			return true;
		} else {
			return false;
		}
	}

	final boolean update() {
		return super.update();
	}

	final boolean handleEvent(int eventType, int subtype, int param3, int param4) {
		if (super.handleEvent(eventType, subtype, param3, param4)) {
			return true;
		} else {
			switch (eventType) {
				case 5:
					switch (subtype) {
						case 0:
							this.facingLeft = true;
							return true;
						case 1:
							this.moving = true;
							return true;
						case 2:
							this.activate();
							return true;
						case 3:
							return true;
						case 4:
							this.stage = 1;
							this.setPosition(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
							return true;
						// Follows the owner's target: copies its position (through copyPosition
						// when its motionState is 1), turns that into a view point and activates
						// there.
						case 5:
							Point screenPoint = new Point(0, 0);
							this.stage = 2;
							Actor target = this.owner.getTarget();
							if (target.motionState == 1) {
								this.position = target.copyPosition(this.position);
							} else {
								this.position.x = target.position.x;
								this.position.y = target.position.y;
							}

							// The target's view point, offset by (8, 10).
							Point screenPos = TileMapManager.toViewPoint(screenPoint, this.position);
							screenPos.x += 8;
							screenPos.y += 10;
							this.setPosition(screenPos.x, screenPos.y);
							this.activate();
							return true;
						default:
							return false;
					}
				default:
					Body target = this.owner.getTarget();
					// For kind 2, event (2,0) is re-sent to this object as (2,3) then (2,2); each
					// reaches this branch again and goes to the target unless the base class
					// handles it.
					if (this.kind == 2 && eventType == 2 && subtype == 0) {
						this.handleEvent(2, 3, param3, param4);
						this.handleEvent(2, 2, param3, param4);
					} else {
						target.handleEvent(eventType, subtype, param3, param4);
					}

					return true;
			}
		}
	}

	final void writeTo(ByteWriter writer) {
		super.writeTo(writer);
		writer.writeInt(this.timer);
		writer.writeInt(this.phase);
		EntityRef.write(this.owner, writer);
		writer.writeInt(this.kind);
	}

	final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		// Bounds follow the position only when an animation is set.
		if (this.animationId != -1) {
			this.left = this.posX + this.navigation;
			this.top = this.posY + this.offsetY;
			this.width = this.boundsWidth;
			this.height = this.boundsHeight;
		}
	}
}
