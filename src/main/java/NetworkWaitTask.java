public final class NetworkWaitTask extends Task
{
    boolean      done;
    Ability  screen;
    
    public NetworkWaitTask() {
        super();
        this.active = true;
    }
    
    final boolean isDone() {
        return this.done;
    }
    
    /**
     * Polled on every update; once the registry is ready, the screen is hidden and done stays
     * true.
     */
    final boolean update() {
        if (EntityRegistry.instance.isIdle()) {
            this.screen.visible = false;
            this.done = true;
            TileMapManager.instance.queueWait();
        }
        return true;
    }
}
