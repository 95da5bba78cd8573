/**
 * Keeps a width-by-height grid of 16-bit flag cells in a fixed 10000-entry array and answers
 * placement, reach and targeting questions from their bits. reset allocates the array and must run
 * before setSize or loadFromBytes, both of which write into it. placeActor and removeActor set and
 * clear bit 0x40 over an actor's shape. canPlace, canReach, findTarget and findNearestAdjacent
 * read that bit along with others set through orCells. setHighlightMode picks an Overlay mode and
 * computes the box of matching cells, and drawHighlights clips the visible tiles to that box,
 * pulsing by the frame count that tick advances.
 */
public final class TileGrid {
  static TileGrid instance = new TileGrid();

  private int width;
  private int height;
  private int offsetX;
  private int offsetY;
  private int minX;
  private int maxX;
  private int minY;
  private int maxY;
  private int frame;
  private short[] cells;
  /**
   * Maps a walker phase to a direction: 0 and 1 swap, 2 and 3 swap, and 4 stays 4;
   * findNearestAdjacent reports its direction through this table, and orderOf exposes it.
   */
  private static int[] dirOrder;
  /**
   * Next direction for findTarget's turn: starting from 0 it runs 0, 2, 1, 3 and back to 0, so
   * four steps visit each of the four once; 4 maps to itself.
   */
  private static int[] dirCycle;
  private int blinkCounter = 0;
  /**
   * Twelve-step brightness cycle read at frame modulo 12; drawHighlights subtracts 10, so the fill
   * alpha goes from 40 up to 70 and back.
   */
  private int[] pulse = { 50, 50, 60, 60, 70, 70, 80, 80, 70, 70, 60, 60 };
  static {
    dirOrder = new int[] { 1, 0, 3, 2, 4 };

    dirCycle = new int[] { 2, 3, 1, 0, 4 };
  }

  static int orderOf(int dir) {
    return dirOrder[dir];
  }

  final void reset() {
    Overlay.reset();
    this.frame = 0;
    // Fixed capacity: setSize and loadFromBytes index this array up to width*height without
    // resizing it, so a grid may hold at most 10000 cells.
    this.cells = new short[10000];
  }

  final void clearMarks(Point origin, Area area, short unused) {
    int mask = -129;
    Enumerator it = area.iterator();
    while (it.hasNext()) {
      Point offset = (Point)it.next();
      andCellIfInside(origin.x + offset.x, origin.y + offset.y, mask);
    }
  }

  final void orCells(Point origin, Enumerator offsets, int mask)
  {
    while (offsets.hasNext()) {
      Point offset = (Point)offsets.next();
      int x = origin.x + offset.x;
      int y = origin.y + offset.y;
      // Offsets that land outside the grid are skipped.
      if (inBounds(x, y)) {
        orCell(x, y, mask);
      }
    }
  }

  final void andCells(Point origin, Enumerator offsets, int mask)
  {
    while (offsets.hasNext()) {
      Point offset = (Point)offsets.next();
      andCell(origin.x + offset.x, origin.y + offset.y, mask);
    }
  }

  final void andCellsInBounds(Point origin, Enumerator offsets, int mask)
  {
    while (offsets.hasNext()) {
      Point offset = (Point)offsets.next();
      andCellIfInside(origin.x + offset.x, origin.y + offset.y, mask);
    }
  }

  final int cellAt(Point location)
  {
    return getCell(location.x, location.y);
  }

  final boolean hasFlags(Point location, int mask)
  {
    if (inBounds(location.x, location.y)) {
      // Every bit of mask must be set, so a zero mask succeeds for any in-grid cell; off-grid
      // points return false instead of testing the 1 that getCell reports.
      return (mask & getCell(location.x, location.y)) == mask;
    }
    return false;
  }

  final boolean matchesFlags(Point location, int mask)
  {
    // With no bounds check, an off-grid point is tested against the 1 from getCell, so masks 0 and
    // 1 match there and any other mask fails.
    return (mask & getCell(location.x, location.y)) == mask;
  }

  final void orCellAt(Point location, int mask) {
    orCell(location.x, location.y, mask);
  }

  // cells outside the grid read as 1
  private int getCell(int x, int y) {
    if (!inBounds(x, y)) {
      return 1;
    }
    return this.cells[(y * this.width + x)];
  }

  final void putCell(int x, int y, int value) {
    // Row-major index: cell (3, 2) on a 20-wide grid is entry 2*20 + 3 = 43; the coordinates must
    // lie in the grid for the right cell to change.
    this.cells[(y * this.width + x)] = ((short)value);
  }

  private int andCell(int x, int y, int mask) {
    int v = getCell(x, y) & mask;
    putCell(x, y, v);
    return v;
  }

  private int orCell(int x, int y, int mask) {
    int v = getCell(x, y) | mask;
    putCell(x, y, v);
    return v;
  }

  private void andCellIfInside(int x, int y, int mask) {
    if (inBounds(x, y)) {
      andCell(x, y, mask);
    }
  }

  /**
   * Reads 0 off the grid, unlike getCell's 1, so off-grid cells count as having no flags.
   */
  private int cellOrZero(int x, int y) {
    if (inBounds(x, y)) {
      return getCell(x, y);
    }
    return 0;
  }

  private boolean inBounds(int x, int y) {
    return (x >= 0) && (x < width) && (y >= 0) && (y < height);
  }

  final boolean canPlace(int x, int y, Actor actor, int mask)
  {
    Point[] shape = actor.shape();
    // The shape array ends at its first null entry; every shape cell must lie in the grid and
    // share no bit with mask.
    for (int i = 0; shape[i] != null; i++)
    {
      int cellX = x + shape[i].x;
      int cellY = y + shape[i].y;

      if (!inBounds(cellX, cellY)) {
        return false;
      }
      int cell = cellOrZero(cellX, cellY);
      if ((cell & mask) != 0) {
        return false;
      }
    }
    return true;
  }

  final boolean isInside(Point location)
  {
    return inBounds(location.x, location.y);
  }

  final void removeActor(Actor actor)
  {
    Point pos = new Point(0, 0);
    Point[] shape = actor.shape();
    pos = actor.getPosition(pos);

    // the shape array ends with a null entry
    for (int i = 0; i < shape.length - 1; i++)
    {
      // Clears the occupancy bit that placeActor sets.
      andCell(pos.x + shape[i].x, pos.y + shape[i].y, ~0x40);
    }
  }

  final int andCellAt(Point location, int mask)
  {
    // cellAt gives 1 for an off-grid point, so the result there is 1 & mask and nothing is
    // written.
    int v = cellAt(location) & mask;
    if (!isInside(location)) {
      return v;
    }
    putCell(location.x, location.y, v);
    return v;
  }

  final Point placeActor(Actor actor, Point startingPos)
  {
    Point pos = new Point(0, 0);
    Point[] shape = actor.shape();

    // A given start is copied, so the caller's point is not changed; without one, the actor's own
    // position is used.
    if (startingPos != null) {
      pos.x = startingPos.x;
      pos.y = startingPos.y;
    } else {
      pos = actor.getPosition(pos);
    }


    int i = 0;
    while (shape[i] != null) {
      // 0x40 is the bit that canPlace with mask 69 (0x45) and findTarget's target test look for.
      orCell(pos.x + shape[i].x, pos.y + shape[i].y, 0x40);
      i++;
    }
    return pos;
  }

  final void setSize(int width, int height) {


    this.width = width;
    this.height = height;
    int count = width * height;
    // Only the first width*height entries are zeroed.
    for (int i = 0; i < count; i++)
      this.cells[i] = 0;
  }

  final int findNearestAdjacent(Point[] result, int dir, Point from, Point origin,
      Area around, Area[] ranges, int flags)
  {
    Point probe = new Point(origin.x, origin.y);
    // best and bestBase start from the caller's values, so when nothing qualifies, result is
    // written back unchanged and -1 is returned.
    Point best = new Point(result[0].x, result[0].y);
    Point bestBase = new Point(result[1].x, result[1].y);
    TrailWalker[] iterators = new TrailWalker[5];
    for (int i = 0; i < iterators.length; i++) {
      iterators[i] = new TrailWalker();
    }
    int n = 5;
    // The outer walker's phase picks which of the five range areas supplies reach offsets for each
    // outer offset.
    TrailWalker outer = (TrailWalker)around.iterator();
    while (n-- > 0) {
      iterators[n] = (TrailWalker)ranges[n].iterator();
    }
    // 10000 means nothing found yet; a distance of 0 ends both loops early, since nothing can be
    // closer.
    int bestDistance = 10000;
    while (bestDistance != 0) {
      if (!outer.inner.hasNext()) {
        break;
      }
      Point offset = (Point)outer.next();
      int phase = outer.phase();
      while (bestDistance != 0 && iterators[phase].inner.hasNext()) {
        Point reach = (Point)iterators[phase].next();
        probe.x = (short)(origin.x + offset.x + reach.x);
        probe.y = (short)(origin.y + offset.y + reach.y);
        // Only probes with bit 16 set are candidates.
        if (!hasFlags(probe, 16)) {
          continue;
        }
        int distance;
        if ((distance = Metric.instance.distance(from, probe)) < bestDistance) {
          bestDistance = distance;
          best.x = probe.x;
          best.y = probe.y;
          dir = dirOrder[phase];
          bestBase.x = probe.x;
          bestBase.y = probe.y;
          // bestBase becomes the winning probe minus the outer offset, that is origin plus the
          // reach offset.
          bestBase = VectorMath.subtract(bestBase, offset.x, offset.y);
        }
        // Only the first bit-16 probe for each outer offset is compared; later reach points of
        // that range are not tried for it.
        break;
      }
      iterators[phase].isLast();
    }
    int k = 5;
    while (k-- > 0) {
      iterators[k] = null;
    }
    result[0].x = best.x;
    result[0].y = best.y;
    result[1].x = bestBase.x;
    result[1].y = bestBase.y;
    if (bestDistance < 10000) {
      return dir;
    }
    return -1;
  }

  final void saveToBytes(ByteWriter writer)
  {
    // Layout: four ints (width, height, offsetX, offsetY), then width*height shorts in row-major
    // order, then the Overlay data; loadFromBytes reads them back in the same order.
    writer.writeInt(this.width);
    writer.writeInt(this.height);
    writer.writeInt(this.offsetX);
    writer.writeInt(this.offsetY);
    int count = this.width * this.height;
    for (int i = 0; i < count; i++)
      writer.writeShort(this.cells[i]);
    Overlay.save(writer);
  }

  final void loadFromBytes(ByteReader reader)
  {
    // The cells array from reset must already hold width*height entries; the sizes read here are
    // not checked against it.
    this.width = reader.readInt();
    this.height = reader.readInt();
    this.offsetX = reader.readInt();
    this.offsetY = reader.readInt();
    int count = this.width * this.height;
    for (int i = 0; i < count; i++)
      this.cells[i] = reader.readShort();
    Overlay.load(reader);
  }

  final void setHighlightMode(int mode)
  {
    switch (mode)
    {
    // Mode 1 and any unlisted value turn the overlay off without recomputing the bounds; 21 and 24
    // share overlay mode 1.
    case 1:
      Overlay.setMode(-1);
      return;
    case 2:
      Overlay.setMode(3);
      computeBounds(3);
      return;
    case 21:
    case 24:
      Overlay.setMode(1);
      computeBounds(1);
      return;
    case 22:
      Overlay.setMode(0);
      computeBounds(0);
      return;
    case 23:
      Overlay.setMode(2);
      computeBounds(2);
      return;
    default:
      Overlay.setMode(-1);
      return;
    }
  }

  final void drawHighlights()
  {
    if (!Overlay.isEnabled()) {
      return;
    }
    // Example: at frame 7 this is pulse[7] - 10 = 80 - 10 = 70.
    int alpha = pulse[(frame % pulse.length)] - 10;

    int x0 = TileMapManager.state.viewX / 16;
    int y0 = TileMapManager.state.viewY / 16;
    // Tiles are 16 pixels: with viewX 40 and viewWidth 240, x0 is 2 and x1 is (40 + 239) / 16 =
    // 17.
    int x1 = (TileMapManager.state.viewX +
      TileMapManager.state.viewWidth - 1) / 16;
    int y1 = (TileMapManager.state.viewY +
      TileMapManager.state.viewHeight - 1) / 16;

    // Clip to the box from computeBounds; if no cell matched there, minX is width and maxX is -1,
    // so the loops below draw nothing.
    if (x0 < this.minX) { x0 = this.minX; }
    if (y0 < this.minY) { y0 = this.minY; }
    if (x1 > this.maxX) { x1 = this.maxX; }
    if (y1 > this.maxY) { y1 = this.maxY; }

    int[] pairs = Overlay.current().pairs;
    int py = (y0 << 4) - TileMapManager.state.viewY;
    this.blinkCounter += 1;

    for (int ty = y0; ty <= y1; ty++)
    {
      // Continuing the example, px starts at 2*16 - 40 = -8, so the first column sits partly past
      // the left edge.
      int px = (x0 << 4) - TileMapManager.state.viewX;
      for (int tx = x0; tx <= x1; tx++)
      {
        int cell = cellOrZero(tx, ty);

        // pairs holds (mask, color index) entries; the first matching mask is drawn
        int m = 0;
        // A do-while, so the first pair is always tested; a zero mask matches every cell.
        do {
          if ((pairs[m] & cell) == pairs[m]) {
            int[] colors = Overlay.colors[pairs[(m + 1)]];
            UiRenderer.setColor(colors[8]);

            // Four 13-pixel edges drawn one pixel inside the 16-pixel tile, followed by a 13x13
            // fill.
            UiRenderer.drawLine(GameCanvas.graphics, px + 1, py,
              px + 1 + 12, py);

            UiRenderer.drawLine(GameCanvas.graphics, px, py + 1,
              px, py + 1 + 12);

            UiRenderer.drawLine(GameCanvas.graphics, px + 1, py + 14,
              px + 1 + 12, py + 14);

            UiRenderer.drawLine(GameCanvas.graphics, px + 14, py + 1,
              px + 14, py + 1 + 12);

            UiRenderer.setColor(colors[9]);

            UiRenderer.setScreenState(alpha);

            // blinkCounter rises once per drawHighlights call, so the fill uses the pulsing alpha
            // for two calls, then alpha 100 for two.
            if (this.blinkCounter % 4 < 2) {
              UiRenderer.drawAt(px + 1, py + 1, 13, 13, colors[9], alpha);
            }
            else {
              UiRenderer.drawAt(px + 1, py + 1, 13, 13, colors[9], 100);
            }

            // The wrap check sits inside the match branch, so it runs only on calls that draw at
            // least one cell.
            if (this.blinkCounter > 100) this.blinkCounter = 0;
            UiRenderer.setScreenState(100);
            break;
          }
          m += 2;
        } while (m < Overlay.current().size);
        px += 16;
      }
      py += 16;
    }
  }

  final void tick() {
    this.frame += 1;
  }

  static void dumpPath(ObjectList path)
  {
    Enumerator elements = path.iterator();
    Point point = new Point(0, 0);
    // Each path element is converted to a view point and set to 65535 in Overlay.grid; only the
    // last converted point is printed.
    while (elements.hasNext()) {
      point = TileMapManager.toViewPoint(point, (Point)elements.next());
      Overlay.grid.setCell(point.x, point.y, 65535);
    }
    System.out.println(new StringBuffer("This is Nimbus converted.x==").append(point.x).toString());

    System.out.println(new StringBuffer("This is Nimbus converted.y==").append(point.y).toString());

    System.out.println(new StringBuffer("This is Nimbus e.hasMoreElements()==").append(elements.hasNext()).toString());
  }

  final Point findTarget(Unit unit, Point result, int[] dirOut)
  {
    Point probe = new Point(0, 0);
    Point fallback = new Point(0, 0);
    Point pos = new Point(0, 0);

    Area area = unit.skill.reach;

    int dir = unit.direction;
    Point origin = unit.getPosition(pos);
    TrailWalker it = (TrailWalker)area.iterator();

    // At most four passes, turning dir through dirCycle after each one; a fallback.x of -1 means
    // no fallback yet.
    int tries = 4;
    int foundDir = dir;
    boolean found = false;
    fallback.x = -1;

    // scan the current facing first, then turn through the other directions
    while (true) {
      scan: {
        if (it.inner.hasNext()) {
          Point offset = (Point)it.next();
          probe.x = offset.x;
          probe.y = offset.y;

          int phase;
          // Within a pass, only offsets whose walker phase equals the current direction, or phase
          // 4, are examined.
          if ((phase = it.phase()) != dir && phase != 4) {
            continue;
          }

          probe = VectorMath.translate(probe, origin.x, origin.y);
          Actor target;
          // A target needs either the occupancy bit 0x40 or the unit's own square, plus an object
          // registered there; a skill of kind 5 accepts it without asking canTarget.
          if (((0x40 & (isInside(probe) ? cellAt(probe) : 0)) != 0 || (origin.x == probe.x && origin.y == probe.y))
              && (target = EntityRegistry.instance.objectAt(probe.x, probe.y)) != null)
          {
            Skill skill = unit.skill;
            int skillId = skill.getSkill();
            if (skill.getKind() == 5 || unit.canTarget(skillId, target, skill)) {
              found = true;
              foundDir = dir;
              break scan;
            }
          }

          // Remembers the first in-grid probe from any pass, with its direction, for use when no
          // target turns up.
          if (fallback.x == -1 && isInside(probe)) {
            fallback.x = probe.x;
            fallback.y = probe.y;
            foundDir = dir;
          }
          continue;
        }
      }
      // Reached when the walker runs out or a target breaks out of scan; foundDir was saved
      // beforehand, so advancing dir here does not change the reported direction.
      dir = dirCycle[dir];
      it.isLast();
      if (found || --tries <= 0) {
        break;
      }
    }

    if (found) {
      result.x = probe.x;
      result.y = probe.y;
    } else {
      // With no target and no in-grid probe, result becomes (-1, 0) and dirOut keeps the starting
      // direction.
      result.x = fallback.x;
      result.y = fallback.y;
    }

    dirOut[0] = foundDir;
    return result;
  }

  final boolean canReach(Point from, Point to, Unit unit, int mode)
  {
    boolean bool = false;
    Point step = new Point(0, 0);

    switch (mode)
    {
    case 3:
      bool = true;

      // Walks one step at a time from from toward to; a nonzero cell with bit 0x01 or 0x40 blocks
      // the path.
      step.x = from.x;
      step.y = from.y;
      while ((step = VectorMath.stepToward(step, to)) != null) { int cell;
        if ((cell = cellAt(step)) != 0)
        {
          if ((cell & 0x41) != 0)
          {
            bool = false;
            break;
          }
        }

        // At the destination the whole shape must fit clear of mask 69 (0x45); if stepToward
        // returns null first, the result stays true.
        if (VectorMath.equalsVec(step, to)) {
          bool = canPlace(to.x, to.y, unit, 69);
          break;
        }
      }
      break;
    case 4:
      // Mode 4 checks only the destination, not the cells in between; any mode other than 3 or 4
      // returns false.
      bool = canPlace(to.x, to.y, unit, 69);
    }

    return bool;
  }

  static boolean isTargetMode(int mode)
  {
    switch (mode)
    {
    case 3:
    case 4:
      return true;
    }
    return false;
  }

  /**
   * dir 0 is up, 1 down, 2 left and 3 right; other values leave dx and dy at 0. The cursor moves
   * to a 0x1000 cell, and facing follows the new offset from the unit.
   */
  final Point moveCursor(Unit unit, Area area, int dir, Point cursor)
  {
    Point pos = new Point(0, 0);
    Point probe = new Point(0, 0);

    int dx = 0;
    int dy = 0;

    unit.getPosition(pos);

    switch (dir) {
    case 0:
      dy = -1;
      break;
    case 1:
      dy = 1;
      break;
    case 2:
      dx = -1;
      break;
    case 3:
      dx = 1;
    }

    probe.x = cursor.x;
    probe.y = cursor.y;

    probe.x += dx;
    probe.y += dy;

    // The cell one step away is tried first, then up to ten more along the same line, so the
    // cursor can jump to a 0x1000 cell up to 11 cells away.
    if (hasFlags(probe, 4096))
    {
      cursor.x = probe.x;
      cursor.y = probe.y;

      unit.facing = area.directionOf(VectorMath.subtractFrom(probe, pos));
      return cursor;
    }

    for (int k = 0; k < 10; k++)
    {
      probe = VectorMath.translate(probe, dx, dy);

      if (hasFlags(probe, 4096))
      {
        cursor.x = probe.x;
        cursor.y = probe.y;
        unit.facing = area.directionOf(VectorMath.subtractFrom(probe, pos));

        return cursor;
      }
    }

    // no free cell straight ahead: pick the closest reachable offset on that side
    Point best = new Point(100, 100);
    int bestLength = 100000;

    Point offset = new Point(0, 0);

    probe.x = cursor.x;
    probe.y = cursor.y;
    // relative is the cursor's offset from the unit; each area offset is re-based on the cursor,
    // so the side test and Metric length measure from where the cursor stands.
    Point relative = VectorMath.subtractFrom(probe, pos);

    for (int k = 0; k < area.offsets.size(); k++)
    {
      Point entry = (Point)area.offsets.elementAt(k);
      offset.x = entry.x;
      offset.y = entry.y;

      // The offset only needs to land inside the grid to be considered.
      if (inBounds(pos.x + offset.x, pos.y + offset.y))
      {
        offset = VectorMath.subtractFrom(offset, relative);

        int length;
        // Side test: for dir 3 (dx 1), only offsets to the right of the cursor qualify; the
        // shortest by Metric length wins, and ties keep the earlier entry.
        if (((dx > 0 && offset.x > 0) || (dx < 0 && offset.x < 0) || (dy > 0 && offset.y > 0) || (dy < 0 && offset.y < 0))
            && (length = Metric.instance.length(offset)) < bestLength)
        {
          bestLength = length;
          best.x = offset.x;
          best.y = offset.y;
        }
      }
    }
    // If no offset lies on that side, the cursor and facing are left unchanged.
    if (bestLength < 100000)
    {
      Point target = VectorMath.addTo(best, relative);
      target = VectorMath.addTo(target, pos);

      cursor.x = target.x;
      cursor.y = target.y;

      unit.facing = area.directionOf(VectorMath.subtractFrom(target, pos));
    }

    return cursor;
  }

  /**
   * masks[0] is the bound on m, and the masks tested sit at odd indexes 1, 3 and so on while m
   * stays below it; with a bound of 4, masks[1] and masks[3] are tested. Any match grows the box.
   */
  private void computeBounds(int mode) {
    int index = 0;
    int[] masks = Overlay.masks[mode];
    int count = masks[0];
    // Start from an empty box, with each minimum above its maximum, so the first matching cell
    // sets all four bounds.
    this.minX = this.width;
    this.minY = this.height;
    this.maxX = -1;
    this.maxY = -1;
    for (int y = 0; y < this.height; y++) {
      for (int x = 0; x < this.width; x++) {
        short cell = this.cells[index++];
        for (int m = 0; ; ) {
          if ((masks[(m + 1)] & cell) == masks[(m + 1)]) {
            if (x < this.minX) this.minX = x;
            if (x > this.maxX) this.maxX = x;
            if (y < this.minY) this.minY = y;
            if (y > this.maxY) this.maxY = y;
            break;
          }
          m += 2;
          if (m >= count) break;
        }
      }
    }
  }
}
