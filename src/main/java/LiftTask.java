/** Raises (or lowers) a unit's sprite by height pixels; the battle waits until it stands still. */
public final class LiftTask extends Task
{
    private Actor target;

    public LiftTask(final Unit target, final int height) {
        target.setAction(9);
        (this.target = target).setDestination(height + target.lift);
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
