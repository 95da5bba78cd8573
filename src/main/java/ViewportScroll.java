/** Scrolls the story scene's map toward targetX, targetY and moves its actors along. */
public final class ViewportScroll extends Task {

    public ViewportScroll() {
        super();
        this.active = true;
    }

    int dx;
    int dy;
    int targetX;
    int targetY;

    final boolean update() {
        TileMapManager.instance.scrollBy(this.dx, this.dy);
        // The shift TileMapManager reports replaces dx and dy, so actors move by the shift
        // actually made and the next update scrolls by it.
        this.dx = TileMapManager.state.shiftX;
        this.dy = TileMapManager.state.shiftY;

        for(int i=0; i<((GameScene) BaseScene.current).actorCount; i++) {
            StoryActor actor = GameScene.actors[i];
            Body body = actor.body;

            int preX = body.posX;
            int preY = body.posY;

            // Each actor and its body move opposite to the scroll by the same amount.
            actor.x -= this.dx;
            actor.y -= this.dy;
            body.setPosition(preX-this.dx, preY-this.dy);
        }
        return true;
    }


    final boolean isDone() {
        // Ends only when both view coordinates exactly match the target.
        if (TileMapManager.state.viewX == this.targetX && TileMapManager.state.viewY == this.targetY) {
            return true;
        }
        return false;
    }
}
