package app.debug;

import android.content.Context;

import app.constants.Prefs;

/** The switches of the debug page, kept in the debug preferences. */
public class DebugSwitches {
    public static final DebugSwitches INSTANCE = new DebugSwitches();

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return Prefs.getBoolean(context, key, defaultValue);
    }
}
