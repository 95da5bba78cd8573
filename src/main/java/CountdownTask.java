/**
 * Lowers remaining by one on each update; isDone turns true at zero or below, so a start value of
 * zero or less is done at once.
 */
public final class CountdownTask extends Task
{
    int remaining;
    
    CountdownTask() {
        super();
        this.active = true;
    }
    
    final boolean update() {
        --this.remaining;
        return true;
    }
    
    final boolean isDone() {
        if (this.remaining <= 0) {
            return true;
        }
        return false;
    }
}
