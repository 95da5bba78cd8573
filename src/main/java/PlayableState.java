public final class PlayableState extends Task {

    PlayableState() {
        this.blocking = true;
    }

    final boolean isDone() {
        return EntityRegistry.instance.isIdle();
    }

    final boolean isBlocking() {
        return true;
    }
}
