/*
 * Declares the calls that the level icons, option sets and their texts make on the hosting app,
 * and the interface keeps no state of its own. The calls cover readiness and enabled checks,
 * locale, coloured and spanned text, typeface, colours, step values, event, analytics and error
 * logging, messages, preferences, chart data and bitmaps. Most calls take the Context they resolve
 * against, and nothing here fixes an order of calls.
 */
package F4;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Locale;

/**
 * What the level icons, option sets and their texts ask of the hosting app (see
 * app.config.AppSettings); app.lottie.SharedAppCallbacks answers for this app.
 */
public interface HostCallbacks {
    boolean isReady(Context context);

    boolean isEnabled(Context context, String prefsName);

    void refreshLocale(Context context);

    CharSequence colorSpan(Context context, String colorRes, String text);

    void bindText(TextView textView, String text, boolean bold);

    Typeface getTypeface(Context context);

    void logEvent(Context context, int eventCode, String pkg, String tag, String message);

    int getColor(Context context, String colorName);

    double getStepValue(Context context, int type);

    Locale getLocale();

    CharSequence spanText(Context context, String format, String first, String second, int iconPosition);

    void logAnalytics(Context context, String eventTag, String label);

    void logError(Context context, String tag, Throwable throwable, boolean fatal);

    CharSequence formatHighlight(Context context, float value, boolean highlight);

    String getMessage(Context context, int messageId);

    SharedPreferences getPrefs(Context context);

    String buildChartData();

    Bitmap loadBitmap(Context context, int resId);
}
