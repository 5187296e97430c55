package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.Locale;

import F4.HostCallbacks;
import app.lottie.SharedAppCallbacks;

/**
 * What the achievement level icons, their option sets and their text formatting ask of the app:
 * the step statistics, bitmaps, fonts, colours and preferences. Every answer comes from the app's
 * {@link HostCallbacks}, {@link SharedAppCallbacks} unless another one is set.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();
    private static HostCallbacks callbacks;

    public static AppSettings get() {
        return INSTANCE;
    }

    public static AppSettings instance() {
        return INSTANCE;
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public static void setCallbacks(HostCallbacks hostCallbacks) {
        callbacks = hostCallbacks;
    }

    private static synchronized HostCallbacks host() {
        if (callbacks == null) {
            callbacks = new SharedAppCallbacks();
        }
        return callbacks;
    }

    /** The rest screen's background style; the default style is the empty name. */
    public static String backgroundStyle() {
        return "";
    }

    /** The statistic an option set measures: 0 today's steps, 1 total steps, 2 distance, 3 active days, 4 goal days. */
    public double getStatValue(Context context, int type) {
        return host().getStepValue(context, type);
    }

    /** The weights of the weight chart, comma separated. */
    public String getWeightsConfig() {
        return host().buildChartData();
    }

    public Locale getLocale() {
        return host().getLocale();
    }

    public Bitmap loadBitmap(Context context, int resId) {
        return host().loadBitmap(context, resId);
    }

    public SharedPreferences preferences(Context context) {
        return host().getPrefs(context);
    }

    public boolean isAltLayout(Context context, String prefsName) {
        return host().isEnabled(context, prefsName);
    }

    public boolean hasAccess(Context context) {
        return host().isReady(context);
    }

    public void storeLabel(Context context, String key, String label) {
        preferences(context).edit().putString(key, label).apply();
    }

    public CharSequence formatValue(Context context, float value, boolean highlight) {
        return host().formatHighlight(context, value, highlight);
    }

    public CharSequence colorize(Context context, String format, String colorRes) {
        return host().colorSpan(context, colorRes, format);
    }

    public CharSequence styleSpans(Context context, String format, String first, String second, int iconPosition) {
        return host().spanText(context, format, first, second, iconPosition);
    }

    public Typeface getTypeface(Context context) {
        return host().getTypeface(context);
    }

    public int getColor(Context context, String colorName) {
        return host().getColor(context, colorName);
    }
}
