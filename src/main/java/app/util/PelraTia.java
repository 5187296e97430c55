/*
 * Decides whether a full-screen or splash ad may be shown by combining subscription state,
 * display-manager checks and several stored time and count limits. The limits are a per-day show
 * count, a configured interval since the last show, a fixed five-minute gap and a separate timer
 * in AdTimer. Last-shown time and count are stored under keys prefixed with the lowercase country
 * code, so each country keeps its own record. recordShown should be called after a show so the
 * next checks see the new time and count.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Locale;

import app.adconfig.AdConfig;
import app.pelratia.AdDisplayGate;
import app.base.StringDecoder;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.constants.Constants;
import app.compat.ApiLevelCheck;
import steptracker.stepcounter.pedometer.ads.AdDisplayManager;

public class PelraTia {
    public static final String tag = StringDecoder.decode("", "");

    public static boolean isAdAllowed(Activity activity) {
        String label;
        boolean allowed;
        String prefix;
        // Short-circuit: tryShowType1 is reached only when the user is not subscribed.
        if (isSubscribed(activity) || AdDisplayManager.getInstance().tryShowType1(activity)) {
            allowed = canShowInterstitial(activity);
            if (isSubscribed(activity)) {
                label = StringDecoder.decode("", "");
            } else {
                label = StringDecoder.decode("", "");
            }
            prefix = StringDecoder.decode("", "");
        } else {
            // When not disabled by config and the second type is refused, the method returns false
            // without logging the outcome.
            if (!AdDisplayGate.isDisabledByConfig(activity) && !AdDisplayManager.getInstance().tryShowType2(activity)) {
                AppLogger.getInstance().d(PelraTia.tag, StringDecoder.decode("", ""));
                return false;
            }
            // This branch is reached when config disables the gate or the second type was
            // accepted.
            allowed = AdDisplayGate.shouldShowAd(activity);
            if (AdDisplayGate.isDisabledByConfig(activity)) {
                label = StringDecoder.decode("", "");
            } else {
                label = StringDecoder.decode("", "");
            }
            prefix = StringDecoder.decode("", "");
        }
        if (AppSettings.isNotRestricted()) {
            Log.e(PelraTia.tag, prefix + label + StringDecoder.decode("", "") + allowed);
        }
        return allowed;
    }

    /**
     * All checks must pass, and they are evaluated in order. isUnderDailyCap runs first and may
     * reset the stored count on a new day before the later checks.
     */
    public static boolean canShowInterstitial(final Context context) {
        return !AppSettings.hasRemovedAds(context) && isUnderDailyCap(context)
                && isCooldownElapsed(context) && isPastCooldown(context)
                && AdDisplayManager.shouldShowAd(context, true) && AdTimer.isIntervalPassed(context);
    }

    /**
     * On a new day the stored count is reset and the result is true. On the same day the count is
     * compared to the daily limit: with a limit of 3, a count of 2 passes and a count of 3 fails.
     */
    public static boolean isUnderDailyCap(final Context context) {
        boolean sameDay = DateUtil.isSameDay(System.currentTimeMillis(), getLastShownTime(context, null));
        boolean underCap = true;
        if (sameDay) {
            final int shownCount = getShownCount(context, null);
            final int dailyLimit = AdConfig.UserKeys.getInstance(context).getDailyLimit();
            if (AppSettings.isNotRestricted()) {
                Log.e(PelraTia.tag, StringDecoder.decode("", "") + shownCount + StringDecoder.decode("", "") + dailyLimit);
            }
            // A limit of -1 means there is no daily cap.
            if (-1 == dailyLimit) {
                return true;
            }
            underCap = shownCount < dailyLimit;
        }
        else {
            if (AppSettings.isNotRestricted()) {
                Log.e(PelraTia.tag, StringDecoder.decode("", ""));
            }
            // Passing 0 writes zero as the stored count. The returned old value is ignored.
            getShownCount(context, 0);
        }
        if (AppSettings.isNotRestricted()) {
            Log.e(PelraTia.tag, StringDecoder.decode("", "") + underCap);
        }
        return underCap;
    }

    /**
     * True if the last show was on another day, or if more than the configured interval has passed
     * since it. Example: with a 60000 ms interval, a last show at 1000 and now at 50000, 50000 >
     * 61000 is false.
     */
    public static boolean isCooldownElapsed(final Context context) {
        long interval = AdConfig.UserKeys.getInstance(context).getShowIntervalMillis();
        // In debug mode a positive stored override replaces the configured interval.
        if (Constants.debugMode) {
            final int overrideInterval = AppSettings.getOrSetInt(context, StringDecoder.decode("", ""), (Integer)null, 0);
            if (overrideInterval > 0) {
                interval = overrideInterval;
            }
        }
        long lastShownTime = getLastShownTime(context, (Long)null);
        if (DateUtil.isSameDay(System.currentTimeMillis(), lastShownTime)) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (AppSettings.isNotRestricted()) {
                Log.e(PelraTia.tag, StringDecoder.decode("", "") + currentTimeMillis + StringDecoder.decode("", "") + lastShownTime + StringDecoder.decode("", "") + (currentTimeMillis - lastShownTime) + StringDecoder.decode("", "") + interval);
            }
            // A stored time too far in the future is reset to now.
            if (lastShownTime > currentTimeMillis + interval) {
                getLastShownTime(context, currentTimeMillis);
                lastShownTime = currentTimeMillis;
            }
            // Strictly greater, so exactly the interval is not enough.
            return currentTimeMillis > lastShownTime + interval;
        }
        return true;
    }

    /**
     * Same chain as canShowInterstitial, but it also requires the splash ad type and skips the
     * display manager's shouldShowAd.
     */
    public static boolean canShowAdNow(final Context context) {
        return !AppSettings.hasRemovedAds(context) && AdDisplayManager.getInstance().isAdTypeSplash() && isUnderDailyCap(context) && isCooldownElapsed(context) && isPastCooldown(context) && AdTimer.isIntervalPassed(context);
    }

    /**
     * Combined getter and setter: a null time reads the stored value and a non-null time writes
     * it. The key depends on the current country code.
     */
    public static long getLastShownTime(final Context context, final Long time) {
        final String lowerCase = CountryDetector.getCountryCode(context).toLowerCase(Locale.ENGLISH);
        if (time == null) {
            return AppSettings.getOrSetLong(context, lowerCase + StringDecoder.decode("", ""), (Long)null, 0L);
        }
        return AppSettings.getOrSetLong(context, lowerCase + StringDecoder.decode("", ""), time, 0L);
    }

    /**
     * A null delta only reads. A delta of 0 stores zero but returns the previous value. Any other
     * delta is added and stored. Example: with 3 stored, delta 1 stores and returns 4, while delta
     * 0 stores 0 and returns 3.
     */
    public static int getShownCount(final Context context, final Integer delta) {
        final String key = CountryDetector.getCountryCode(context).toLowerCase(Locale.ENGLISH) + StringDecoder.decode("", "");
        int count;
        final int stored = count = AppSettings.syncInt(context, key, null, 0);
        if (delta != null) {
            if (delta == 0) {
                AppSettings.syncInt(context, key, 0, 0);
                count = stored;
            }
            else {
                count = delta + stored;
                AppSettings.syncInt(context, key, count, 0);
            }
        }
        return count;
    }

    /**
     * Requires more than 300000 ms (five minutes) between now and the stored daily full ad time.
     * The absolute difference is used, so a stored time in the future counts the same way.
     */
    private static boolean isPastCooldown(final Context context) {
        final long dailyFullAdLastShowMillis = AppSettings.getDailyFullAdLastShowMillis(context);
        final long currentTimeMillis = System.currentTimeMillis();
        if (AppSettings.isNotRestricted()) {
            Log.e(PelraTia.tag, StringDecoder.decode("", "") + Math.abs(currentTimeMillis - dailyFullAdLastShowMillis));
        }
        return Math.abs(currentTimeMillis - dailyFullAdLastShowMillis) > 300000L;
    }

    public static boolean isSubscribed(Context context) {
        return AdConfig.UserKeys.getInstance(context).isSubscribed();
    }

    public static boolean isSubscribedAlias(Context context) {
        return isSubscribed(context);
    }

    /**
     * Stores now as the last-shown time and adds one to the shown count. A null context does
     * nothing.
     */
    public static void recordShown(Context context) {
        if (context == null) {
            return;
        }
        if (!ApiLevelCheck.isSupported()) {
            AppLogger.getInstance().d(tag, StringDecoder.decode("", ""));
        }
        getLastShownTime(context, System.currentTimeMillis());
        getShownCount(context, 1);
    }

    /**
     * Separate timer with its own stored timestamp, independent of the country-prefixed keys.
     */
    public static class AdTimer {
        public static boolean isEnabledAndNotBlocked(Context context, boolean enabled) {
            return enabled && !AppSettings.hasRemovedAds(context);
        }

        private static long getLastSavedTime(Context context, Long time) {
            if (time == null) {
                return AppSettings.getOrSetLong(context, StringDecoder.decode("", ""), (Long) null, 0L);
            }
            return AppSettings.getOrSetLong(context, StringDecoder.decode("", ""), time, 0L);
        }

        public static boolean isIntervalPassed(Context context) {
            long lastSavedTime = getLastSavedTime(context, null);
            long currentTimeMillis = System.currentTimeMillis();
            if (AppSettings.isNotRestricted()) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + Math.abs(currentTimeMillis - lastSavedTime) + StringDecoder.decode("", "") + getIntervalMillis(context));
            }
            // Uses the absolute difference, so a clock moved backwards still has to exceed the
            // interval.
            return Math.abs(currentTimeMillis - lastSavedTime) > getIntervalMillis(context);
        }

        public static long getIntervalMillis(Context context) {
            return FeatureFlags.getFirstSplashAdInterval(context);
        }

        /**
         * Returns a fixed 20000 ms and ignores the context.
         */
        public static long getDefaultInterval(Context context) {
            return 20000L;
        }

        public static void recordTime(Context context) {
            if (context == null) {
                return;
            }
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            // Writes the current time as the saved timestamp.
            getLastSavedTime(context, System.currentTimeMillis());
        }
    }
}
