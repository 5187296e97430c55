package app.adconfig;

import android.content.Context;

import org.json.JSONObject;

import app.util.CursorIds;
import prefs.PrefsReader;

/**
 * The per-user keys of the ad settings: users who first installed a version that gives new users
 * their own ad ids keep their ad timings under their own keys. UserKeys and INSTANCE are the one
 * instance; reset() forgets the cached group.
 * The ad settings themselves (caps, intervals, switches, cache times) come from the remote
 * configuration: one JSON object per kind of ad, stored by the fetcher in PrefsReader; a field that
 * was never fetched keeps its default.
 */
public final class AdConfig {
    public static final AdConfig INSTANCE = new AdConfig();
    public static final AdConfig UserKeys = INSTANCE;

    private static final String NEW_USER_PREFIX = "_new";

    private Boolean newUser;

    private AdConfig() {
    }

    private boolean isNewUser(Context context) {
        if (newUser == null) {
            newUser = CursorIds.isFeature81(context);
        }
        return newUser;
    }

    public String getUserPrefix(Context context) {
        return isNewUser(context) ? NEW_USER_PREFIX : "";
    }

    public String getUserKey(Context context) {
        return getUserPrefix(context);
    }

    public String getKeySuffix(Context context) {
        return getUserPrefix(context);
    }

    public void reset() {
        newUser = null;
    }

    /** Full-screen ads shown when the app opens or returns (the splash group). */
    public Settings getInstance(Context context) {
        return read(context, "ad_config_open");
    }

    /** Full-screen ads shown between screens. */
    public Settings getAdSettings(Context context) {
        return read(context, "ad_config_full");
    }

    /** The app-wide switch of the full-screen ads between screens. */
    public Settings getAppSettings(Context context) {
        return read(context, "ad_config_app");
    }

    public Settings getPrimaryConfig(Context context) {
        return getInstance(context);
    }

    public Settings getSecondaryConfig(Context context) {
        return getAdSettings(context);
    }

    /** The app-open ad of the daily workouts. */
    public Settings getConfig(Context context) {
        return read(context, "ad_config_app_open");
    }

    public Settings getFullScreenConfig(Context context) {
        return read(context, "ad_config_cache");
    }

    public Settings getHelperConfig(Context context) {
        return read(context, "ad_config_helper_cache");
    }

    private Settings read(Context context, String key) {
        JSONObject json;
        try {
            json = new JSONObject(PrefsReader.getString(context, key + getKeySuffix(context), "{}"));
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new Settings(json);
    }

    /** One kind of ad's settings; -1 as the daily limit means no cap. */
    public static final class Settings {
        private final JSONObject json;

        Settings(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            return json.optBoolean("enabled", true);
        }

        public boolean isSubscribed() {
            return json.optBoolean("open_ad", true);
        }

        public int getDailyLimit() {
            return json.optInt("daily_limit", 5);
        }

        public long getShowIntervalMillis() {
            return json.optLong("interval_ms", 30 * 60_000L);
        }

        public long getInterval() {
            return getShowIntervalMillis();
        }

        public long getIntervalMillis() {
            return getShowIntervalMillis();
        }

        public long getShortExpiryMillis() {
            return json.optLong("short_expiry_ms", 30 * 60_000L);
        }

        public long getLongExpiryMillis() {
            return json.optLong("long_expiry_ms", 4 * 60 * 60_000L);
        }

        public long getExpiryMillis() {
            return json.optLong("expiry_ms", 60 * 60_000L);
        }

        public long getCacheTime() {
            return json.optLong("cache_ms", 60 * 60_000L);
        }
    }
}
