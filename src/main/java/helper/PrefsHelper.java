package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The walking workout's saved state: the summary of the workout in progress (its id, state,
 * seconds and weighted time, as SegmentTimer.getSummary gives them), whether it runs or is
 * paused, and the day of the last workout.
 */
public class PrefsHelper {
    private static final String FILE_NAME = "workout_state";
    private static final String KEY_CACHE = "key_workout_cache";
    private static final String KEY_RUNNING = "key_workout_running";
    private static final String KEY_PAUSED = "key_workout_paused";
    private static final String KEY_LAST_DAY = "key_last_workout_day";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveRunningState(Context context, boolean running) {
        prefs(context).edit().putBoolean(KEY_RUNNING, running).apply();
    }

    public static boolean isRunning(Context context) {
        return prefs(context).getBoolean(KEY_RUNNING, false);
    }

    public static void savePausedState(Context context, boolean paused) {
        prefs(context).edit().putBoolean(KEY_PAUSED, paused).apply();
    }

    public static boolean isPaused(Context context) {
        return prefs(context).getBoolean(KEY_PAUSED, false);
    }

    /** The saved summary of the workout in progress, or null when there is none. */
    public static long[] getWorkoutCache(Context context) {
        String value = prefs(context).getString(KEY_CACHE, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 4) {
            return null;
        }
        long[] cache = new long[4];
        try {
            for (int i = 0; i < 4; i++) {
                cache[i] = Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return cache;
    }

    public static void saveWorkoutCache(Context context, long[] cache) {
        if (cache == null || cache.length != 4) {
            clearWorkoutCache(context);
            return;
        }
        prefs(context).edit()
                .putString(KEY_CACHE, cache[0] + "," + cache[1] + "," + cache[2] + "," + cache[3])
                .apply();
    }

    public static void clearWorkoutCache(Context context) {
        prefs(context).edit().remove(KEY_CACHE).apply();
    }

    /** A new user is one who has not finished a walking workout yet. */
    public static boolean isNewUser(Context context) {
        return prefs(context).getLong(KEY_LAST_DAY, 0L) == 0L;
    }

    public static void setLastWorkoutDay(Context context, long day) {
        prefs(context).edit().putLong(KEY_LAST_DAY, day).apply();
    }
}
