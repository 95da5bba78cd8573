public final class SlidePanel extends Task
{
    private Actor target;

    public SlidePanel(final Unit target, final int n) {
        target.setAction(9);
        (this.target = target).setDestination(n + target.lift);
        this.blocking = true;
    }

    final boolean isDone() {
        if (!this.target.isStopped() && this.target.velocity != 0) {
            return false;
        }
        if (this.target.moving) {
            this.target.setAction(0);
        }
        return true;
    }

    final boolean isBlocking() {
        return true;
    }
}
