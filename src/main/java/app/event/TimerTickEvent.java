package app.event;

/** One second of the workout timer (app.countdown.CountdownTimer): ticks done and ticks left. */
public class TimerTickEvent {
    public final int elapsed;
    public final int remaining;

    public TimerTickEvent(int elapsed, int remaining) {
        this.elapsed = elapsed;
        this.remaining = remaining;
    }
}
