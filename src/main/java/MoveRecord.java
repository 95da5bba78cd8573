/**
 * One recorded move: start, end, step count and unit.
 */
public final class MoveRecord
{
  int index;
  Point from;
  Point to;
  int steps;
  Unit cell = null;

  MoveRecord() {
    this.from = new Point((short)0, (short)0);
    this.to = new Point((short)0, (short)0);
  }

  final void set(Point start, Point end, int steps, Unit unit)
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
