/**
 * One recorded move: start, end, step count and unit.
 */
public final class MoveRecord
{
  int index;
  Point2 from;
  Point2 to;
  int steps;
  Unit cell = null;

  MoveRecord() {
    this.from = new Point2((short)0, (short)0);
    this.to = new Point2((short)0, (short)0);
  }

  final void set(Point2 start, Point2 end, int steps, Unit unit)
  {
    // Coordinates are copied into owned points, so callers may reuse start and end.
    this.from.x = start.x;
    this.from.y = start.y;

    this.to.x = end.x;
    this.to.y = end.y;

    this.steps = steps;
    this.cell = unit.copy();
  }
}
