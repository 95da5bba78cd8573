public final class PlayableState extends Scene {

    PlayableState() {
        this.blocking = true;
    }

    final boolean isReady() {
        return AnimationManager.instance.isIdle();
    }

    final boolean isActive() {
        return true;
    }
}
