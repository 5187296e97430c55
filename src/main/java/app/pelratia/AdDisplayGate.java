package app.pelratia;

import app.util.AppLogger;
import app.util.CountryDetector;
import app.util.StepUtils;
import app.base.StringDecoder;
import app.config2.DateUtil;
import app.adconfig.AdConfig;
import app.compat.ApiLevelCheck;
import steptracker.stepcounter.pedometer.ads.AdDisplayManager;

import android.content.Context;

import java.util.Locale;

/**
 * Decides whether an ad may be shown. It uses a per-country daily show count
 * and a minimum interval between two ads.
 */
public class AdDisplayGate {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Check if ads should be shown.
     */
    public static boolean shouldShowAd(Context context) {
        if (StepUtils.hasRemovedAds(context)) {
            return false; // ads removed: no ads
        }
        if (!isUnderDailyLimit(context)) {
            return false; // Daily limit exhausted for this country
        }
        if (!isIntervalElapsed(context)) {
            return false; // Minimum interval between ads not yet elapsed
        }
        if (!AdDisplayManager.shouldShowAd(context, false)) {
            return false;
        }
        return true;
    }

    // ========== Daily limit enforcement ==========

    /**
     * Check if the daily ad show count is within the limit for the country.
     * Resets count when a new calendar day is detected.
     */
    public static boolean isUnderDailyLimit(Context context) {
        boolean sameDay = DateUtil.isSameDay(System.currentTimeMillis(),
                lastShownTime(context, null));

        boolean underLimit = true;
        if (sameDay) {
            int currentCount = showCount(context, null);
            int allowed = AdConfig.UserKeys.getAdSettings(context).getDailyLimit();

            AppLogger.getInstance().d(logTag, StringDecoder.decode("", "") + currentCount + StringDecoder.decode("", "") + allowed);

            if (-1 == allowed) {
                return true; // unlimited
            }
            underLimit = currentCount < allowed;
        } else {
            AppLogger.getInstance().d(logTag, StringDecoder.decode("", ""));
            showCount(context, 0);
        }
        AppLogger.getInstance().d(logTag, StringDecoder.decode("", "") + underLimit);
        return underLimit;
    }

    // ========== Interval enforcement ==========

    /**
     * Check if enough time has elapsed since the last ad was shown.
     */
    public static boolean isIntervalElapsed(Context context) {
        long interval = getInterval(context);
        long lastShown = lastShownTime(context, null);
        boolean sameDay = DateUtil.isSameDay(System.currentTimeMillis(), lastShown);

        if (sameDay) {
            long nowTime = System.currentTimeMillis();
            boolean loggingDisabled = ApiLevelCheck.isLoggingDisabled();
            if (!loggingDisabled) {
                AppLogger.getInstance().d(logTag, StringDecoder.decode("", "") + nowTime + StringDecoder.decode("", "") + lastShown
                        + StringDecoder.decode("", "") + (nowTime - lastShown) + StringDecoder.decode("", "") + interval);
            }
            if (lastShown > nowTime + interval) {
                lastShownTime(context, nowTime);  // clock rollback: treat as just shown
                lastShown = nowTime;
            }
            return nowTime > lastShown + interval;
        } else {
            boolean loggingDisabled = ApiLevelCheck.isLoggingDisabled();
            if (!loggingDisabled) {
                AppLogger.getInstance().d(logTag, StringDecoder.decode("", ""));
            }
            return true; // new day — always allow
        }
    }

    // ========== Per-country storage ==========

    public static long lastShownTime(Context context, Long setTime) {
        String keyword = CountryDetector.getCountryCode(context).toLowerCase(Locale.ENGLISH) + StringDecoder.decode("", "");
        if (setTime == null) {
            return StepUtils.getOrSetLong(context, keyword, null, 0L);
        } else {
            return StepUtils.getOrSetLong(context, keyword, setTime, 0L);
        }
    }

    public static int showCount(Context context, Integer setCount) {
        String keyword = CountryDetector.getCountryCode(context).toLowerCase(Locale.ENGLISH) + StringDecoder.decode("", "");
        int current = StepUtils.syncInt(context, keyword, null, 0);
        if (setCount != null) {
            if (0 == setCount) {
                StepUtils.syncInt(context, keyword, 0, 0);
                return current;
            } else {
                current = current + setCount;
                StepUtils.syncInt(context, keyword, current, 0);
            }
        }
        return current;
    }

    /**
     * Reset count if it's a new day.
     */
    public static void resetShowCount(Context context) {
        boolean sameDay = DateUtil.isSameDay(System.currentTimeMillis(),
                lastShownTime(context, null));
        if (sameDay) {
            AppLogger.getInstance().d(logTag, StringDecoder.decode("", ""));
        } else {
            AppLogger.getInstance().d(logTag, StringDecoder.decode("", ""));
            showCount(context, 0);
        }
    }

    // ========== Config helpers ==========

    public static long getInterval(Context context) {
        return AdConfig.UserKeys.getAdSettings(context).getInterval();
    }

    /**
     * Returns true if the app settings flag is off while the ad settings flag is on.
     */
    public static boolean isDisabledByConfig(Context context) {
        AdConfig ac = AdConfig.UserKeys;
        return !(ac.getAppSettings(context).isEnabled()) && ac.getAdSettings(context).isEnabled();
    }

    /**
     * Record that an ad was shown — increments count and updates timestamp.
     * Also resets count if it's a new day.
     */
    public static void recordAdShown(Context context) {
        if (context == null) return;
        if (!ApiLevelCheck.isLoggingDisabled()) {
            AppLogger.getInstance().d(logTag, StringDecoder.decode("", ""));
        }
        resetShowCount(context);
        showCount(context, 1);
        lastShownTime(context, System.currentTimeMillis());
    }

}
