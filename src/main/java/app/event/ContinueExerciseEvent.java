package app.event;

/** Tells the exercise screen that the user chose to go on with the workout. */
public class ContinueExerciseEvent {
    public final int type;

    public ContinueExerciseEvent(int type) {
        this.type = type;
    }
}
