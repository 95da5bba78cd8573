/**
 * Moves the target in one direction until it reaches a point the given number of tiles away.
 */
public final class SlideAction extends Task {
    private Point position = new Point(0, 0);
    private int direction;
    private Actor target;
    private boolean finished;

    /**
     * Computes the end point once, from the target's offset position; distance is in tiles and is
     * shifted left by 4, so each tile counts 16 units. Direction 0 lowers y, 1 raises y, 2 lowers
     * x and 3 raises x. Example: y 48, direction 0, distance 2 gives an end y of 48 - 32 = 16.
     */
    public SlideAction(Unit actor, int direction, int distance) {
        Point scratch = new Point(0, 0);
        this.target = actor;
        this.direction = direction;
        this.blocking = true;
        this.finished = false;
        Point current = TileMapManager.offsetPoint(scratch, this.target.posX, this.target.posY);
        switch (this.direction) {
	        case 0: {
	            current.y -= distance << 4;
	          break;
	        }
	        case 1: {
	            current.y += distance << 4;
	            break;
	        }
	        case 2: {
	            current.x -= distance << 4;
	            break;
	        }
	        case 3: {
	            current.x += distance << 4;
        	}
        }
        this.position.x = current.x;
        this.position.y = current.y;
        this.target.beginMove();
    }

    final boolean isDone() {
        return this.finished;
    }

    /**
     * Each tick takes the current position minus the end point; once that difference shows the
     * target has reached or passed the point along its axis, the target is stopped, moved back by
     * the overshoot so it lands exactly on the point, and its move is finished.
     */
    final boolean update() {
        boolean arrived = false;
        Point scratch = new Point(0, 0);
        Point delta = TileMapManager.offsetPoint(scratch, this.target.posX, this.target.posY);
        delta = VectorMath.subtract(delta, this.position.x, this.position.y);
        switch (this.direction) {
        	case 0: {
	            if (delta.y > 0) break;
	            arrived = true;
	          break;
	        }
	        case 1: {
	            if (delta.y < 0) break;
	            arrived = true;
	            break;
	        }
        	case 2: {
	            if (delta.x > 0) break;
	            arrived = true;
	            break;
	        }
	        case 3: {
	            if (delta.x < 0) break;
	            arrived = true;
        	}
        }
        if (arrived) {
            this.target.setAction(0);
            this.target.moveBy(-delta.x, -delta.y);
            this.finished = true;
            this.target.finishMove();
        } else if (this.target.motionState != 1) {
            this.target.walk(this.direction);
        }
        return true;
    }
}
;
