/**
 * Counts ticks up to a set duration.
 */
public final class WaitAction extends Task {
    int x, y, duration, speed, elapsed;

    public WaitAction() {
        this.blocking = false;
    }

    /**
     * Adds one tick per call and stops counting at duration.
     */
    final boolean update() {
        if (this.elapsed < this.duration) ++this.elapsed;
        
        return true;
    }

    final boolean isDone() {
        return this.elapsed >= this.duration;
    }

    /**
     * A zero or negative duration becomes 10 ticks, and the count restarts from zero; x, y and
     * speed are stored and saved but not used by the tick logic here.
     */
    final void start(int x, int y, int duration, int speed) {
        if (duration <= 0) {
            duration = 10;
        }
        this.x = x;
        this.y = y;
        this.duration = duration;
        this.elapsed = 0;
        this.speed = speed;
    }

    /**
     * Writes the fields after the base state in the same order readState reads them, so changing
     * one order means changing the other.
     */
    final void writeState(ByteWriter serializable) {
        super.writeState(serializable);
        serializable.writeInt(this.x);
        serializable.writeInt(this.y);
        serializable.writeInt(this.duration);
        serializable.writeInt(this.speed);
        serializable.writeInt(this.elapsed);
    }

    final void readState(ByteReader serializable) {
        super.readState(serializable);
        this.x = serializable.readInt();
        this.y = serializable.readInt();
        this.duration = serializable.readInt();
        this.speed = serializable.readInt();
        this.elapsed = serializable.readInt();
    }
}
;
