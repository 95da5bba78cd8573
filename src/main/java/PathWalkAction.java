public final class PathWalkAction extends Task {
    private ObjectList points;
    private int index;
    private boolean started;
    private Camera camera;
    private boolean done;

    PathWalkAction(ObjectList points) {
        GameStateBattle grid = (GameStateBattle)BaseScene.current;
        super.blocking = true;
        this.camera = grid.camera;
        this.camera.maxStep = 16;
        this.points = points;
        this.index = 0;
        this.started = false;
        this.done = false;
        this.update();
        // Called for its side effect: marks the camera blocked until the path is done.
        this.isDone();
    }

    final boolean isDone() {
        // Finished only after every point has been issued and the camera has reached the last one.
        if ( !this.done && (this.index != this.points.size() || !this.camera.isAtTarget())) {
            this.camera.blocked = true;
            return false;
        }
        
        this.camera.blocked = false;
        
        return true;
    }

    final boolean update() {
        if ( !this.started) {
            this.started = true;
            Point point = (Point) this.points.getAt(this.index);
            if (this.index == 0) {
                this.camera.snapTo(point.x, point.y);
            } else {
                this.camera.startDrag(point.x, point.y);
            }
            ++this.index;
        } else if (this.camera.isAtTarget() && !this.isDone()) {
            // Lets the next step issue the following point.
            this.started = false;
        }
        return true;
    }
}
;
