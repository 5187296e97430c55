package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The "local" preferences: values kept on this device only, never backed up. */
public class LocalPrefs {
    public static SharedPreferences get(Context context) {
        return AppSettings.getPrefsForName(context, "local");
    }
}
