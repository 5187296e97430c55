package exercise;

/**
 * One exercise of a plan: how long it lasts (minutes) and what it burns per minute.
 */
public class ExerciseItem {

    public float count;
    public float calPerMinute;

    public ExerciseItem(float count, float calPerMinute) {
        this.count = count;
        this.calPerMinute = calPerMinute;
    }
}
