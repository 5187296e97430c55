package model;

/**
 * One day of a walking plan or one walking workout: its kind, level and day in the plan, when it
 * was walked and what was measured. The statics describe the current plan as it was last loaded:
 * how many days are done, which day is current and which day the home shortcut opens (1-based).
 */
public class DailyRecord implements Cloneable {
    public static int completedCount;
    public static int currentIndex;
    public static int shortcutIndex;

    private long id;
    private int type;
    private int level;
    private int day;
    private int dayNumber;
    private long time;
    private long startTime;
    private int steps;
    private int duration;
    private int calories;
    private float distance;
    private WorkoutStats stats;

    public DailyRecord() {
    }

    public DailyRecord(int type, int level, int day, int dayNumber) {
        this.type = type;
        this.level = level;
        this.day = day;
        this.dayNumber = dayNumber;
    }

    /** The 1-based index of a plan day from its 1-based week and day of the week. */
    public static int toIndex(int week, int dayOfWeek) {
        return (week - 1) * 7 + dayOfWeek;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getDay() {
        return day;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSteps() {
        return steps;
    }

    public int getDuration() {
        return duration;
    }

    public int getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    /** The totals of a finished walk. */
    public void setResult(int steps, int duration, int calories, float distance) {
        this.steps = steps;
        this.duration = duration;
        this.calories = calories;
        this.distance = distance;
    }

    public WorkoutStats getStats() {
        return stats;
    }

    public void setStats(WorkoutStats stats) {
        this.stats = stats;
    }

    @Override
    public DailyRecord clone() {
        try {
            return (DailyRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
