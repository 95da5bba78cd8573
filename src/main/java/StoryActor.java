/**
 * An actor of the story scene: a sprite (type 1), the text cursor (type 3) or a line of text on
 * a sprite (type 4). Queued as a task it walks to its destination, plays its animation to the
 * end, or, as the cursor, counts its frames up to duration.
 */
final class StoryActor extends Task {
	int type;
	int index;
	Body body;
	int spriteId;
	int animation;
	int x;
	int y;
	int posX;
	int posY;
	int destX;
	int destY;
	short targetX;
	short targetY;
	int moveSpeed;
	/** 0 walks to destX/destY, 1 to targetX/targetY (-1: plays the animation to its end). */
	int moveMode;
	boolean arrived;
	int direction;
	short repeat;
	short movingPixel;
	int layer;
	StringBuf text;
	int textOffset;
	boolean wrapText;
	int textWidth;
	int frame;
	int duration;
	/** 0 hides the actor (AnimationTask fades and blinks it through this). */
	int alpha = 255;
	private boolean visible = true;

	/** The grey level of text that has been on screen for frame frames: it fades in. */
	static int fadeLevel(int frame) {
		return frame >= 8 ? 255 : frame * 32;
	}

	final void setType(int type) {
		this.type = type;
	}

	final void setup(int spriteId, int index, int x, int y, int layer) {
		this.spriteId = spriteId;
		this.index = index;
		this.layer = layer;
		this.body = new Body();
		this.body.load(spriteId, true);
		this.setPosition(x, y);
	}

	private void setPosition(int x, int y) {
		this.x = this.posX = x;
		this.y = this.posY = y;
		if (this.body != null) {
			this.body.setPosition(x, y);
		}
	}

	final void setAnimation(int animation) {
		this.animation = animation;
		if (this.body != null && this.body.sprite.animCount > animation) {
			this.body.setAction(animation);
		}
	}

	final void playAnimation(int animation) {
		this.setAnimation(animation);
	}

	final void setVisible(boolean visible) {
		this.visible = visible;
		this.alpha = visible ? 255 : 0;
	}

	final boolean isVisible() {
		return this.visible;
	}

	final void moveTo(int x, int y, int speed) {
		this.destX = x;
		this.destY = y;
		this.moveSpeed = speed;
		this.moveMode = 0;
		this.active = true;
		this.arrived = false;
	}

	final boolean update() {
		if (this.type == 3) {
			this.frame++;
			return true;
		}
		if (this.moveMode == 1 && this.targetX == -1) {
			this.arrived = this.body == null || this.body.frames == null || this.body.animationEnded;
			return true;
		}
		int tx = this.moveMode == 1 ? this.targetX : this.destX;
		int ty = this.moveMode == 1 ? this.targetY : this.destY;
		this.setPosition(step(this.x, tx, this.moveSpeed), step(this.y, ty, this.moveSpeed));
		this.arrived = this.x == tx && this.y == ty;
		return true;
	}

	/** from moved toward to by at most speed (any speed below 1 jumps there). */
	private static int step(int from, int to, int speed) {
		if (speed < 1 || Math.abs(to - from) <= speed) {
			return to;
		}
		return from + (to > from ? speed : -speed);
	}

	final boolean isDone() {
		return this.type == 3 ? this.frame >= this.duration : this.arrived;
	}

	final void draw() {
		if (!this.visible || this.alpha == 0 || this.body == null) {
			return;
		}
		if (this.type == 4) {
			UiRenderer.setColor(0xffffff);
			Draw.instance.drawWrapped(this.text, this.body.posX, this.body.posY, this.textWidth, 20, 2);
			return;
		}
		this.body.draw();
		this.body.update();
	}

	final void release() {
		if (this.body != null) {
			this.body.release();
		}
		this.body = null;
	}

	final void save(ByteWriter out) {
		this.writeState(out);
		out.writeInt(this.type);
		out.writeInt(this.index);
		out.writeInt(this.spriteId);
		out.writeInt(this.animation);
		out.writeInt(this.x);
		out.writeInt(this.y);
		out.writeInt(this.destX);
		out.writeInt(this.destY);
		out.writeInt(this.targetX);
		out.writeInt(this.targetY);
		out.writeInt(this.moveSpeed);
		out.writeInt(this.moveMode);
		out.writeInt(this.layer);
		out.writeInt(this.frame);
		out.writeInt(this.duration);
		out.writeInt(this.alpha);
		out.writeBoolean(this.visible);
		out.writeBoolean(this.arrived);
		if (out.writeBoolean(this.text != null)) {
			this.text.writeTo(out);
		}
	}

	final void load(ByteReader in) {
		this.readState(in);
		this.type = in.readInt();
		this.index = in.readInt();
		this.spriteId = in.readInt();
		this.animation = in.readInt();
		int x = in.readInt();
		int y = in.readInt();
		this.destX = in.readInt();
		this.destY = in.readInt();
		this.targetX = (short) in.readInt();
		this.targetY = (short) in.readInt();
		this.moveSpeed = in.readInt();
		this.moveMode = in.readInt();
		this.layer = in.readInt();
		this.frame = in.readInt();
		this.duration = in.readInt();
		this.alpha = in.readInt();
		this.visible = in.readBoolean();
		this.arrived = in.readBoolean();
		this.text = null;
		if (in.readBoolean()) {
			(this.text = new StringBuf()).readFrom(in);
		}
		this.release();
		if (this.type != 3) {
			this.body = new Body();
			this.body.load(this.spriteId, true);
			this.setAnimation(this.animation);
		}
		this.setPosition(x, y);
	}
}
