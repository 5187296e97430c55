package model;

/** One hour of a day's steps, as the Google Fit upload sends it. */
public class HourlyStats {
    public int steps;
    /** Walking time in the hour, in milliseconds. */
    public long duration;

    public HourlyStats(int steps, long duration) {
        this.steps = steps;
        this.duration = duration;
    }
}
