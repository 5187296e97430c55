package app.constants;

import android.content.Context;

import app.util.AppSettings;

/**
 * The remote numbers that the debug page can override; the override is stored with
 * AppSettings.getOrSetInt under the same key. A level count of 0 means a free number.
 */
public enum IntSetting {
    ALIVE_CHECK_INTERVAL("key_alive_check_interval", 1800000, 0),
    FREQ_ALIVE_CHECK_INTERVAL("key_freq_alive_check_interval", 7 * 60000, 0),
    MIN_START_COUNTER_TIME("key_min_start_counter_time", 300000, 0),
    MIN_START_NOTIFY_TIME("key_min_start_notify_time", 5000, 0),
    SHOW_RATE("show_rate", 1, 2),
    END("", 0, 0);

    private final String key;
    private final int defaultValue;
    private final int levelCount;

    IntSetting(String key, int defaultValue, int levelCount) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.levelCount = levelCount;
    }

    public static IntSetting fromIndex(int index) {
        IntSetting[] values = values();
        return index >= 0 && index < values.length ? values[index] : END;
    }

    public String getKey() {
        return key;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public Integer getDefault(Context context) {
        if (context == null || key.isEmpty()) {
            return defaultValue;
        }
        return AppSettings.getOrSetInt(context, key, null, defaultValue);
    }
}
