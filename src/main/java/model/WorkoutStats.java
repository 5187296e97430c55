package model;

/**
 * What a walking workout measured so far: steps counted, walked distance in metres, active time
 * in seconds and calories; completed once the plan's walk time was reached.
 */
public class WorkoutStats {
    public int count;
    public float distance;
    public int seconds;
    public float calories;
    public boolean completed;

    public WorkoutStats copy() {
        WorkoutStats copy = new WorkoutStats();
        copy.count = count;
        copy.distance = distance;
        copy.seconds = seconds;
        copy.calories = calories;
        copy.completed = completed;
        return copy;
    }
}
