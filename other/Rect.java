/**
 * A mutable rectangle stored as corner and size. The edge and centre setters move it while keeping
 * width and height, and it serialises as four ints in x, y, width, height order. Centres round
 * down: width 10 with setCenterX(25) gives x 20, and width 11 also gives x 20 (25 - 5), so
 * centerX() returns 25 again.
 */
public class Rect {
  int x;
  int y;
  int width;
  int height;
  
  public Rect () {
    super();
    set(0,0,0,0);
  }
  public Rect (int x, int y, int width, int height) {
    super();
    set(x,y,width,height);
  }
  
  void readFrom(DataReader in) {
    x = in.readInt();
    y = in.readInt();
    width = in.readInt();
    height = in.readInt();
  }

  void writeTo(DataWriter out) {
    out.writeInt(x);
    out.writeInt(y);
    out.writeInt(width);
    out.writeInt(height);
  }

  final void set(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  void translate(int x, int y) {
    this.x += x;
    this.y += y;
  }

  final int bottom() {
    return y + height;
  }

  final int right() {
    return x + width;
  }

  final int centerY() {
    return y + height / 2;
  }

  final int centerX() {
    return x + width / 2;
  }

  final void setCenterY(int y) {
    this.y = y - height / 2;
  }

  final void setCenterX(int x) {
    this.x = x - width / 2;
  }

  final void setBottom(int y) {
    this.y = y - height;
  }

  final void setRight(int x) {
    this.x = x - width;
  }

  final void setSize(int w, int h) {
    width = w;
    height = h;
  }
}
