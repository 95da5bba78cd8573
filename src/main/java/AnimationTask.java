public final class AnimationTask extends Task
{
    StoryActor target;
    int            mode;
    int            endValue;
    int            startValue;
    int            duration;
    int            elapsed;
    
    public AnimationTask() {
        super();
        this.active = true;
    }
    
    /**
     * Fades (mode 1), blinks (mode 2) or holds (mode 3) target toward endValue over duration
     * steps; false when there is nothing to run, in which case the end state is applied at once.
     */
    final boolean start(final int mode, final int endValue, final int duration, final StoryActor target) {
        this.mode = mode;
        this.endValue = endValue;
        this.duration = duration;
        this.target = target;
        this.startValue = target.alpha;
        this.elapsed = 0;
        if (duration <= 0) {
            this.applyVisibility();
            return false;
        }
        return true;
    }
    
    private void applyVisibility() {
        this.target.setVisible(this.endValue != 0);
    }
    
    final boolean update() {
        // Mode 3 never advances elapsed, so it ends only if duration is already reached.
        if (this.mode != 3 && this.elapsed < this.duration) {
            ++this.elapsed;
        }
        switch (this.mode) {
            case 1: {
                // linear fade from startValue to endValue
                final int span = this.endValue - this.startValue;
                // Integer interpolation; for example, start 0, end 255, duration 10, elapsed 4
                // gives 102.
                this.target.alpha = this.startValue + this.elapsed * span / this.duration;
                break;
            }
            case 2: {
                // blink between 0 and startValue
                if (this.elapsed % 2 == 0) {
                    this.target.alpha = 0;
                    break;
                }
                this.target.alpha = this.startValue;
                break;
            }
        }
        // Runs on every update after completion, applying endValue as visibility (nonzero means
        // visible).
        if (this.isDone()) {
            this.applyVisibility();
        }
        return true;
    }
    
    final boolean isDone() {
        if (this.elapsed >= this.duration) {
            return true;
        }
        return false;
    }
}
