/**
 * An axis-aligned box stored as its left/top corner plus width and height, with right, bottom and
 * the centres worked out on each call rather than stored. The setters for right, bottom and centre
 * move the box by changing only left or top, so its size stays the same. readFrom and writeTo
 * carry the four fields as shorts in the same order.
 */
public class Bounds {
	int left;
	int top;
	int width;
	int height;

	public Bounds() {
		this.setBounds(0, 0, 0, 0);
	}

	public Bounds(int left, int top, int width, int height) {
		this.setBounds(left, top, width, height);
	}

	/**
	 * Field order must match writeTo for saved data to round-trip.
	 */
	void readFrom(ByteReader in) {
		this.left = in.readShort();
		this.top = in.readShort();
		this.width = in.readShort();
		this.height = in.readShort();
	}

	void writeTo(ByteWriter out) {
		out.writeShort(this.left);
		out.writeShort(this.top);
		out.writeShort(this.width);
		out.writeShort(this.height);
	}

	final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	void translate(int deltaX, int deltaY) {
		// Only the corner moves, so right and bottom shift by the same deltas.
		this.left += deltaX;
		this.top += deltaY;
	}

	final int getBottom() {
		return this.top + this.height;
	}

	final int getRight() {
		return this.left + this.width;
	}

	/**
	 * Integer division: top 10 and height 5 give 12, and setCenterY(12) restores top 10.
	 */
	final int getCenterY() {
		return this.top + this.height / 2;
	}

	final int getCenterX() {
		return this.left + this.width / 2;
	}

	final void setCenterY(int centerY) {
		this.top = centerY - this.height / 2;
	}

	final void setCenterX(int centerX) {
		this.left = centerX - this.width / 2;
	}

	final void setBottom(int bottom) {
		// With height 20, setBottom(100) sets top to 80, and getBottom then returns 100.
		this.top = bottom - this.height;
	}

	final void setRight(int right) {
		this.left = right - this.width;
	}

	final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
