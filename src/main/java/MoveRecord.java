/**
 * One recorded move: start, end, step count and the skill used.
 */
public final class MoveRecord
{
  int index;
  Point from;
  Point to;
  int steps;
  Skill skill = null;

  MoveRecord() {
    this.from = new Point(0, 0);
    this.to = new Point(0, 0);
  }

  final void set(Point start, Point end, int steps, Skill skill)
  {
    // Coordinates are copied into owned points, so callers may reuse start and end.
    this.from.x = start.x;
    this.from.y = start.y;

    this.to.x = end.x;
    this.to.y = end.y;

    this.steps = steps;
    this.skill = skill.copy();
  }
}
