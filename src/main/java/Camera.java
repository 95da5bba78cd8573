/** Moves the battle's view over the map toward a cell, a step at a time. */
public final class Camera extends Task
{
    /**
     * Target view origin: the top-left corner the view is moving toward. update shifts the map
     * until viewX and viewY equal it.
     */
    private Point position = new Point(0, 0);
    /**
     * Pixel box to keep visible. placeAt centres it on a cell, and setMode sets its size.
     */
    private Bounds bounds = new Bounds();
    private int mode;
    /**
     * 0 idle, 1 halving steps, 2 a single jump, 3 steps capped at maxStep.
     */
    private int moveState = 0;
    int maxStep = 8;
    /**
     * True until the first placeAt, which then makes the view jump straight to the target.
     */
    private boolean needsLayout;
    boolean blocked;

    /**
     * Mode 1 makes the box the size of the view; any other mode uses a 70x70 box.
     */
    final void setMode(int mode) {
        this.mode = mode;
        if(this.mode == 1) {
            this.bounds.setSize(TileMapManager.state.viewWidth, TileMapManager.state.viewHeight);
        }
        else {
            this.bounds.setSize(70, 70);
        }
    }

    Camera(int unused) {
        this.setMode(1);
        // Set after setMode, so the box keeps the view size while mode reads 2.
        this.mode = 2;
        this.needsLayout = true;
        this.blocked = false;
    }

    /**
     * position holds the view origin being moved toward, not a spot of its own.
     */
    final boolean isAtTarget() {
        return this.position.x == TileMapManager.state.viewX && this.position.y == TileMapManager.state.viewY;
    }

    final boolean isDone() {
        return this.moveState == 0;
    }

    private void placeAt(int col, int row)
    {
        // Cells are 16 pixels wide. Column 5 gives 5*16+8 = 88, the cell's centre, minus half the
        // box width; the box is then clamped to the map's pixel size.
        this.bounds.left = (col << 4) + 8 - this.bounds.width / 2;
        this.bounds.top = (row << 4) + 10 - this.bounds.height / 2;
        if(this.bounds.left < 0) {
            this.bounds.left = 0;
        }

        if(this.bounds.top < 0) {
            this.bounds.top = 0;
        }

        if(this.bounds.getRight() > TileMapManager.state.pixelWidth) {
            this.bounds.setRight(TileMapManager.state.pixelWidth);
        }

        if(this.bounds.getBottom() > TileMapManager.state.pixelHeight) {
            this.bounds.setBottom(TileMapManager.state.pixelHeight);
        }

        Bounds view = new Bounds();
        view.setBounds(TileMapManager.state.viewX, TileMapManager.state.viewY, TileMapManager.state.viewWidth, TileMapManager.state.viewHeight);
        // Only a box outside the view moves the target, and only far enough to bring its nearest
        // edge in. View left 100 and box left 90 give leftGap 10 and target x 90; a box right edge
        // 10 past the view gives target x of view.left + 10. A box inside the view keeps the
        // previous target.
        if(!Geometry.contains(view, this.bounds)) {
            int leftGap = view.left - this.bounds.left;
            int topGap = view.top - this.bounds.top;
            int rightGap = view.getRight() - this.bounds.getRight();
            int bottomGap = view.getBottom() - this.bounds.getBottom();
            if(leftGap > 0) {
                this.position.x = (short)(view.left - leftGap);
            }
            else if(rightGap < 0) {
                this.position.x = (short)(view.left - rightGap);
            }

            if(topGap > 0) {
                this.position.y = (short)(view.top - topGap);
            }
            else if(bottomGap < 0) {
                this.position.y = (short)(view.top - bottomGap);
            }
        }

        if(this.needsLayout) {
            this.needsLayout = false;
            this.moveState = 2;
            this.update();
        }

    }

    final void startMove(int col, int row) {
        this.moveState = 1;
        this.placeAt(col, row);
    }

    final void startDrag(int col, int row)
    {
        this.moveState = 3;
        this.placeAt(col, row);

        // Registers this camera in Task.tasks.
        Task.tasks.add(this);
    }

    final void moveToPoint(Point point) {
        this.startDrag(point.x, point.y);
    }

    final void readState(ByteReader data) {
        // The saved box is read into a throwaway object so the field order matches writeState; the
        // live bounds are kept.
        Bounds skipped = new Bounds();
        super.readState(data);
        skipped.readFrom(data);
        this.position = VectorMath.read(data);
        this.mode = data.readInt();
        this.maxStep = data.readInt();
    }

    final void writeState(ByteWriter data) {
        // The order must match readState: base task state, box, target, mode, maxStep.
        super.writeState(data);
        this.bounds.writeTo(data);
        VectorMath.write(this.position, data);
        data.writeInt(this.mode);
        data.writeInt(this.maxStep);
    }

    final void snapTo(int targetX, int targetY)
    {
        // Jumps the view to the target within this one call.
        this.moveState = 2;
        this.placeAt(targetX, targetY);
        this.update();
    }

    final boolean update()
    {
        Bounds view = new Bounds();
        view.setBounds(TileMapManager.state.viewX, TileMapManager.state.viewY, TileMapManager.state.viewWidth, TileMapManager.state.viewHeight);
        if(this.position.x == view.left && this.position.y == view.top) {
            this.moveState = 0;
        }
        else {
            int dx = this.position.x - view.left;
            int dy = this.position.y - view.top;
            int absX = NumUtil.abs(dx);
            int absY = NumUtil.abs(dy);
            switch(this.moveState) {
                case 1:
                    // Mode 1 moves half the remaining distance on an axis at 4 or more, otherwise
                    // all of it. For example, dx 20 moves 10, then 5, then 2, then 3.
                    if(absX >= 4) {
                        dx /= 2;
                    }
                    if(absY >= 4) {
                        dy /= 2;
                    }
                    break;
                case 2:
                    // One full shift, then idle.
                    this.moveState = 0;
                    break;
                case 3: {
                    // Limit the step to maxStep on the longer axis.
                    int stepX = NumUtil.abs(dx);
                    int stepY = NumUtil.abs(dy);
                    if(stepX <= this.maxStep && stepY <= this.maxStep) {
                        break;
                    }
                    // The longer axis moves exactly maxStep and the other in proportion. With dx
                    // 20, dy 10 and maxStep 8, dx becomes 20/20*8 = 8 and dy becomes 10*8*10/10/20
                    // = 4.
                    if(stepY > 0 && stepX >= stepY) {
                        dx = dx / stepX * this.maxStep;
                        dy = dy * this.maxStep * stepY / stepY / stepX;
                        break;
                    }
                    if(stepX > 0 && stepX <= stepY) {
                        dy = dy / stepY * this.maxStep;
                        dx = dx * this.maxStep * stepX / stepX / stepY;
                        break;
                    }
                    // Reached only when one axis has zero distance; the other axis moves maxStep
                    // in its own direction.
                    if(dx != 0) {
                        dx = dx / stepX * this.maxStep;
                    }

                    if(dy != 0) {
                        dy = dy / stepY * this.maxStep;
                    }
                    break;
                }
                default:
                    break;
            }

            GameStateBattle.shiftMap(dx, dy);
        }

        // Always true; callers learn that the move has finished through isDone.
        return true;
    }
}
