package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppSettings;

/** The "sync" preferences: the state of the Drive and Fit syncs. */
public class SyncPrefs {
    public static SharedPreferences get(Context context) {
        return AppSettings.getPrefsForName(context, "sync");
    }
}
