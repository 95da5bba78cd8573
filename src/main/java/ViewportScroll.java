public final class ViewportScroll extends Task {

    public ViewportScroll() {
        super();
        this.active = true;
    }

    
    int dMapW;

    int dMapH;

    int targetW;
    int targetH;

    /**
     * Scrolls by the stored delta, then takes the delta the map reports and moves every actor and
     * its body by the opposite amount. That reported delta is also what the next call scrolls by.
     */
    final boolean update() {
        TileMapManager.instance.scrollBy(this.dMapW, this.dMapH);
        this.dMapW = TileMapManager.state.shiftX;
        this.dMapH = TileMapManager.state.shiftY;

        for(int i=0; i<((GameScene) BaseScene.current).actorCount; i++) {
            StoryActor p1Unit = GameScene.actors[i];
            Body obody = p1Unit.body;

            int preX = obody.posX;
            int preY = obody.posY;

            p1Unit.x -= this.dMapW;
            p1Unit.y -= this.dMapH;
            obody.setPosition(preX-this.dMapW, preY-this.dMapH);
        }
        return true;
    }


    final boolean isDone() {
        // Done only on an exact match of both coordinates.
        if (TileMapManager.state.viewX == this.targetW && TileMapManager.state.viewY == this.targetH) {
            return true;
        }
        return false;
    }
}
