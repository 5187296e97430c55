package app.constants;

import android.content.Context;

import app.config2.FeatureFlags;
import app.util.AppSettings;

/**
 * The remote on/off switches, each with its remote key and its default. A synced switch can be
 * overridden on the debug page; the override is kept with AppSettings.syncInt under the same key
 * (1 on, 0 off, -1 none). A switch with an empty key is never fetched and keeps its default.
 */
public enum PermissionKeys {
    AD_SWITCH("ad_switch", true, false),
    FEATURE_SWITCH("feature_switch", false, true),
    SHOW_COUNT("show_count", true, true),
    healthDailySwitch("health_daily_switch", false, true),
    BATTERY_OPTIMIZATION("battery_optimization", true, true),
    KEEP_ALIVE_GUIDE("keep_alive_guide", false, false),
    KEYWORD_DEVICE_GUIDE("keyword_device_guide", false, true),
    RESTRICTED_BRAND_GUIDE("restricted_brand_guide", false, true),
    STORED_TEXT("stored_text", false, false),
    USER_TOKEN("user_token", false, false),
    PENDING_NOTICE("pending_notice", false, false),
    KEY_FIRST("key_first", false, false),
    KEY_SECOND("key_second", false, false),
    KEY_THIRD("key_third", false, false),
    KEY_FOURTH("key_fourth", false, false),
    END("", false, false);

    public final String key;
    private final boolean defaultValue;
    private final boolean synced;

    PermissionKeys(String key, boolean defaultValue, boolean synced) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.synced = synced;
    }

    public static PermissionKeys fromIndex(int index) {
        PermissionKeys[] values = values();
        return index >= 0 && index < values.length ? values[index] : END;
    }

    public String getKey() {
        return key;
    }

    public String toKey() {
        return key;
    }

    public boolean isSynced() {
        return synced;
    }

    /** The debug override when one is stored, otherwise the built-in default. */
    public Boolean getDefault(Context context) {
        if (synced && context != null) {
            int stored = AppSettings.syncInt(context, key, null, -1);
            if (stored >= 0) {
                return stored != 0;
            }
        }
        return defaultValue;
    }

    public boolean isEnabled(Context context) {
        return FeatureFlags.isSwitchEnabled(context, this);
    }
}
