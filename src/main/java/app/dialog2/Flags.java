package app.dialog2;

/** Process-wide flags around leaving the app for a system screen. */
public class Flags {
    /** The next return to the foreground is not counted as a new launch. */
    public static boolean skipNextStart = false;
    /** A system settings screen was opened from the app. */
    public static boolean settingsOpened = false;
}
