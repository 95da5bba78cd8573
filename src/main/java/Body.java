/**
 * A sprite from /res_data/<id> (SpriteData) drawn by part group.
 */
class Body {
	/** The animation playing over the whole screen, if any. */
	static Body current;

	SpriteData sprite;
	int spriteId = -1;
	boolean looping;
	int posX;
	int posY;
	/** Where the current frame was last drawn. */
	int x;
	int y;
	/** The offset of the animation's first frame: the step one loop of it moves. */
	int moveX;
	int moveY;
	/** The playing animation of the sprite, -1 for none. */
	int animationId = -1;
	Animation frames;
	private int frameIndex;
	private int frameTime;
	/** The animation has played to its last frame (a looping one at least once). */
	boolean animationEnded;
	/** Where the animation's bounds lie on the screen, set by a subclass that tracks them. */
	int left;
	int top;
	int width;
	int height;
	/** The bounds of the animation's first frame about its position: the header box of its part group. */
	int navigation;
	int offsetY;
	int boundsWidth;
	int boundsHeight;

	static void setup() {
		current = null;
	}

	final void load(int spriteId, boolean looping) {
		this.release();
		this.sprite = new SpriteData(spriteId);
		this.spriteId = spriteId;
		this.looping = looping;
	}

	/** Ends the animation playing over the screen. */
	final void stop() {
		current = null;
		this.release();
	}

	void release() {
		if (this.sprite != null) {
			this.sprite.release();
		}
		this.sprite = null;
		this.spriteId = -1;
	}

	void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/** Starts animation id of the sprite from its first frame. */
	final void setAction(int id) {
		this.animationId = id;
		this.frames = this.sprite.readAnimation(id);
		this.moveX = this.frames.frameCount > 0 ? this.frames.tiles[0].offsetX : 0;
		this.moveY = this.frames.frameCount > 0 ? this.frames.tiles[0].offsetY : 0;
		this.frameIndex = 0;
		this.frameTime = 0;
		this.animationEnded = false;
		if (this.frames.frameCount > 0 && this.frames.tiles[0].groupIndex >= 0) {
			Box box = this.sprite.readPartInfo(this.frames.tiles[0].groupIndex);
			this.navigation = box.x;
			this.offsetY = box.y;
			this.boundsWidth = box.width;
			this.boundsHeight = box.height;
		}
	}

	/** Makes this the animation playing over the whole screen. */
	final void activate() {
		current = this;
	}

	/** Whether the animation playing over the screen goes on; a plain one plays until it is stopped. */
	boolean tick() {
		return true;
	}

	/** An event a script sends; a plain animation takes none. */
	boolean handleEvent(int type, int subtype, int param3, int param4) {
		return false;
	}

	/** Reads back what writeTo wrote: the sprite, its animation and the position. */
	void readFrom(ByteReader reader) {
		this.load(reader.readInt(), reader.readBoolean());
		int animation = reader.readInt();
		if (animation != -1) {
			this.setAction(animation);
		}
		this.setPosition(reader.readInt(), reader.readInt());
	}

	void writeTo(ByteWriter writer) {
		writer.writeInt(this.spriteId);
		writer.writeBoolean(this.looping);
		writer.writeInt(this.animationId);
		writer.writeInt(this.posX);
		writer.writeInt(this.posY);
	}

	final void setLooping(boolean looping) {
		this.looping = looping;
	}

	final boolean isLooping() {
		return this.looping;
	}

	/**
	 * Advances the animation by one tick; false once a non-looping animation has ended.
	 */
	boolean update() {
		if (this.frames == null || this.frames.frameCount == 0) {
			return false;
		}
		if (++this.frameTime >= this.frames.tiles[this.frameIndex].duration) {
			this.frameTime = 0;
			if (this.frameIndex + 1 < this.frames.frameCount) {
				this.frameIndex++;
			} else {
				// A looping animation starts over; either way it has now played to its end.
				this.frameIndex = this.looping ? 0 : this.frameIndex;
				this.animationEnded = true;
			}
		}
		return !this.animationEnded || this.looping;
	}

	/** Draws the current frame of the animation at the position. */
	void draw() {
		if (this.frames == null || this.frames.frameCount == 0) {
			return;
		}
		Frame frame = this.frames.tiles[this.frameIndex];
		this.x = this.posX + frame.offsetX;
		this.y = this.posY + frame.offsetY;
		this.sprite.drawGroup(frame.groupIndex, this.x, this.y);
	}

	/** Draws part group frame with its origin at x, y. */
	final void drawFrame(int frame, int x, int y) {
		this.sprite.drawGroup(frame, x, y);
	}
}
