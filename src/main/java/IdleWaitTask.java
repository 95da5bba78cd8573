/**
 * A blocking task that is done once no registered unit is mid-action.
 */
public final class IdleWaitTask extends Task {

    IdleWaitTask() {
        this.blocking = true;
    }

    final boolean isDone() {
        return EntityRegistry.instance.isIdle();
    }

    final boolean isBlocking() {
        return true;
    }
}
