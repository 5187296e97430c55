/*
 * Keeps one process-wide handle to the "step_cache" preferences. It is created on first use from
 * the application context where one exists, so no activity is kept alive by it.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppSettings;

/** The cached step summaries ("step_cache" preferences) that screens show before the database answers. */
public class StepCache {
    private static StepCache instance;
    private final SharedPreferences preferences;

    private StepCache(Context context) {
        preferences = AppSettings.getPrefsForName(context, "step_cache");
    }

    public static synchronized StepCache getInstance(Context context) {
        if (instance == null) {
            instance = new StepCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void clear() {
        // commit writes synchronously, so the cache is empty on disk by the time clear returns.
        preferences.edit().clear().commit();
    }
}
