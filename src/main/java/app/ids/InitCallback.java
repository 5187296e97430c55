package app.ids;

/** Whether the exercise screen (BaseExerciseActivity) is in front: set on resume, cleared on pause. */
public class InitCallback {
    public static boolean resumed;
}
