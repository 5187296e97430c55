package dj;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.Locale;

import app.util.EventLogger;

/**
 * Tracks the water guide: whether it was shown, and the water events with the user's group
 * (new or returning user, region, app version, installer channel).
 */
public class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();
    public static final EventTracker instance = INSTANCE;

    private static final String PREFS = "water_guide_tracker";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private static final String KEY_FIRST_OPEN = "first_open";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the water guide was shown (for the given guide name, or any when null). */
    public boolean isWaterGuideShown(Context context, String name) {
        return prefs(context).getBoolean(name == null ? KEY_GUIDE_SHOWN : KEY_GUIDE_SHOWN + "_" + name, false);
    }

    /** Marks the water guide shown and logs it. */
    public void logWaterGuide(Context context) {
        prefs(context).edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
        EventLogger.log(context, "water_guide", getUserType(context));
    }

    /** Remembers the first start, which tells new users from returning ones. */
    public void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains(KEY_FIRST_OPEN)) {
            p.edit().putLong(KEY_FIRST_OPEN, System.currentTimeMillis()).apply();
        }
    }

    public void track(Context context, int times, String category, String action) {
        EventLogger.log(context, category, action + "_" + times);
    }

    public String getUserType(Context context) {
        long first = prefs(context).getLong(KEY_FIRST_OPEN, System.currentTimeMillis());
        return System.currentTimeMillis() - first < 24L * 60 * 60 * 1000 ? "new" : "old";
    }

    public String getAbGroup(Context context) {
        return getUserType(context);
    }

    public String getChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "unknown" : installer;
    }

    public String getRegionCode(Context context) {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
    }

    public String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The water events, logged with a value. */
    public static class Logger {
        public static final Logger INSTANCE = new Logger();
        public static final Logger instance = INSTANCE;

        public void log(Context context, String event, String value) {
            EventLogger.log(context, event, value);
        }

        public void logWithValue(Context context, String event, String value) {
            log(context, event, value);
        }

        public void logEvent(Context context, String event) {
            log(context, event, "");
        }

        /** The main screen came to the front: counts for the water guide. */
        public void onMainResume(Context context) {
            EventTracker.INSTANCE.init(context);
        }
    }

    /** The water reminder events. */
    public static class Hub {
        public static final Hub INSTANCE = new Hub();
        public static final Hub instance = INSTANCE;

        public void log(Context context, String event, String value) {
            EventLogger.log(context, event, value);
        }
    }
}
