package app.timeline2;

/** A measurement entered for a day: its value and the time it was taken. */
public class RecordEvent {
    public final double previous;
    public final double value;
    public final long time;

    public RecordEvent(double previous, double value, long time) {
        this.previous = previous;
        this.value = value;
        this.time = time;
    }
}
