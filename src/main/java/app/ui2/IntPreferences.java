package app.ui2;

import android.content.Context;

/** An int settings store that views read and write their state through. */
public interface IntPreferences {
    int getIntPreference(Context context, String key, int defaultValue);

    void setIntPreference(Context context, String key, int value);
}
