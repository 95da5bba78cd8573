public final class SlidePanel extends Scene
{
    private Actor target;

    public SlidePanel(final Ability target, final int n) {
        target.setAnimation(9);
        (this.target = target).setDestination(n + target.position);
        this.blocking = true;
    }

    final boolean isDone() {
        final Actor target = this.target;
        if (!target.isStopped() && target.velocity != 0) {
            return false;
        }
        if (this.target.moving) {
            this.target.setAnimation(0);
        }
        return true;
    }

    final boolean isBlocking() {
        return true;
    }
}
