public final class PlayableState extends Scene {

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
