package unnamed;

/** A workout download's news on the event bus: status 3 done, 4 failed, 5 progress (0-100). */
public class WorkoutDownloadEvent {
    public final long workoutId;
    public final int status;
    public final int progress;

    public WorkoutDownloadEvent(long workoutId, int status) {
        this(workoutId, status, 0);
    }

    public WorkoutDownloadEvent(long workoutId, int status, int progress) {
        this.workoutId = workoutId;
        this.status = status;
        this.progress = progress;
    }
}
