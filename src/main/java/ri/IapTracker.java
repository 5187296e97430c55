package ri;

import android.content.Context;
import android.content.SharedPreferences;

import ads.policy.AnalyticsLogger;

/**
 * Logs the purchase and usage funnels. "Uv" events count a user once: {@link #track} logs an
 * event only the first time, {@link #trackPv} every time. {@link #isPurchased} and
 * {@link #markPurchased} read and set that once-per-user mark (e.g. "this user has a widget").
 */
public class IapTracker {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("iap_tracker", Context.MODE_PRIVATE);
    }

    private static String key(IapProduct product, IapEvent event) {
        return event == null ? product.name() : product.name() + "_" + event.name();
    }

    public static boolean isPurchased(Context context, IapProduct product, IapEvent event) {
        return prefs(context).getBoolean(key(product, event), false);
    }

    public static void markPurchased(Context context, IapProduct product) {
        prefs(context).edit().putBoolean(key(product, null), true).apply();
    }

    /** Logs the event once per user. */
    public static void track(Context context, IapProduct product, IapEvent event) {
        if (context == null || product == null || isPurchased(context, product, event)) {
            return;
        }
        prefs(context).edit().putBoolean(key(product, event), true).apply();
        trackPv(context, product, event);
    }

    public static void track(Context context, IapProduct product) {
        if (context == null || isPurchased(context, product, null)) {
            return;
        }
        markPurchased(context, product);
        AnalyticsLogger.logEvent(context, product.name(), null);
    }

    public static void track(Context context, String name, String value) {
        if (context != null) {
            AnalyticsLogger.logParam(context, name, "value", value);
        }
    }

    /** Logs the event every time it happens. */
    public static void trackPv(Context context, IapProduct product, IapEvent event) {
        if (context != null && product != null && event != null) {
            AnalyticsLogger.logParam(context, product.name(), "event", event.name());
        }
    }

    public static void log(Context context, IapProduct product, IapEvent event) {
        trackPv(context, product, event);
    }

    public static void trackEvent(Context context, IapProduct product, IapEvent event) {
        track(context, product, event);
    }
}
