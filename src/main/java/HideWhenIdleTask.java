public final class HideWhenIdleTask extends Task
{
    boolean done;
    Unit unit;
    
    public HideWhenIdleTask() {
        super();
        this.active = true;
    }
    
    final boolean isDone() {
        return this.done;
    }
    
    /**
     * Polled on every update; once the registry is ready, the unit is hidden and done stays
     * true.
     */
    final boolean update() {
        if (EntityRegistry.instance.isIdle()) {
            this.unit.visible = false;
            this.done = true;
            TileMapManager.instance.queueWait();
        }
        return true;
    }
}
