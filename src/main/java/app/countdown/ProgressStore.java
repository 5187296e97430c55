package app.countdown;

import android.content.Context;

/** How far the rest countdown got, kept so a restarted rest page goes on from there. */
public class ProgressStore {
    private static final String PREFS = "exercise_progress";
    private static final String KEY = "rest_progress";

    public static void saveProgress(Context context, int progress) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, progress).apply();
    }

    public static int getProgress(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0);
    }
}
