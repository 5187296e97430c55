package scheduling.intervals;

/**
 * Values the debug page can force onto the history summary (total steps, streak, active days and
 * distance). Each override applies only while its switch is on; otherwise the summary writes its
 * computed value back here, so the page shows the current numbers.
 */
public class IntervalOverrides {
    public static boolean overrideTotalSteps;
    public static boolean overrideStreak;
    public static boolean overrideActiveDays;
    public static boolean overrideDistance;
    public static int totalSteps;
    public static int streakDays;
    public static int activeDays;
    public static double distance;
}
