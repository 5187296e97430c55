/*
 * Implements the log sink and host callback interfaces by forwarding each call to app utilities.
 * StepUtils supplies settings and step figures, TextFormatter styled text, FontManager the
 * typeface, LogUtils the logs and AnalyticsReporter the analytics. The class keeps no state of its
 * own, and results track StepUtils static fields at the moment of each call. buildChartData is the
 * only method with its own logic: it builds a separator-joined series of random values, one for
 * each entry in IntervalTables.weights.
 */
package app.lottie;

import app.util.AnalyticsReporter;
import app.util.AppLogger;
import app.util.BitmapCache;
import app.util.LogUtils;
import app.util.StepUtils;
import app.util.LocaleUtils;
import app.util.CoordFormat;

import app.base.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.signal.TextFormatter;
import app.chart.RandomSource;
import logging.LogSink;

import F4.HostCallbacks;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import scheduling.intervals.IntervalTables;

import app.font.FontManager;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ShareReportActivity;

public class SharedAppCallbacks implements LogSink, HostCallbacks {

    @Override
    public boolean isReady(Context context) {
        // True only when the stored week start day setting is 0.
        return StepUtils.getWeekStartDay(context) == 0;
    }

    @Override
    public boolean isEnabled(Context context, String prefsName) {
        // prefsName is ignored; the result depends only on the unit type setting being 0.
        return StepUtils.getUnitType2(context) == 0;
    }

    /** Nothing is buffered: every entry goes straight to LogUtils. */
    @Override
    public void flush(Context context) {
    }

    @Override
    public void refreshLocale(Context context) {
        LocaleUtils.applyCurrentLocale(context);
    }

    @Override
    public CharSequence colorSpan(Context context, String colorRes, String context2) {
        return TextFormatter.applyColoredSpan(context, colorRes, context2);
    }

    @Override
    public void bindText(TextView textView, String context, boolean b) {
        // The string argument is ignored; only the flag reaches the font helper.
        CoordFormat.applyNoOpFont(textView, b);
    }

    @Override
    public Typeface getTypeface(Context context) {
        return FontManager.getInstance().getTypeface(context);
    }

    @Override
    public void logEvent(Context context, int eventCode, String pkg, String tag, String message) {
        // eventCode is ignored, and null is passed as the last argument.
        LogUtils.logFullAlt(context, pkg, tag, message, null);
    }

    @Override
    public int getColor(Context context, String Param) {
        // The colour name is ignored; every call returns grey87.
        return ContextCompat.getColor(context, R.color.grey87);
    }

    @Override
    public double getStepValue(Context context, int type) {
        // Each type combines StepUtils static fields, and unknown types return 0. Example for type
        // 3: currentStepCount 5 gives 6 when todaySteps is positive and 5 when it is 0.
        return switch (type) {
            case 0 -> StepUtils.todaySteps;
            case 1 -> StepUtils.lastDayIndex + StepUtils.todaySteps;
            case 2 -> {
                // Logging happens only when unrestricted; the returned sum is the same either way.
                if (StepUtils.isNotRestricted()) {
                    String tag = StringDecoder.decode("", "");
                    String msg = StringDecoder.decode("", "") + (StepUtils.distanceKm + StepUtils.distance);
                    AppLogger.getLogger().debug(tag, msg);
                }
                yield StepUtils.distanceKm + StepUtils.distance;
            }
            case 3 -> (StepUtils.currentStepCount + (StepUtils.todaySteps > 0 ? 1 : 0));
            case 4 -> (StepUtils.pageIndex + StepUtils.goal);
            default -> 0;

        };
    }

    @Override
    public Locale getLocale() {
        // No locale is supplied here, so callers receive null.
        return null;
    }

    @Override
    public CharSequence spanText(Context context, String formatStr, String a, String b, int iconPosition) {
        return TextFormatter.applySpans(context, formatStr, a, b, iconPosition);
    }

    @Override
    public void logAnalytics(Context context, String eventTag, String customLabel) {
        AnalyticsReporter.instance.recordUvPairOnce(context, StringDecoder.decode("", ""), eventTag, customLabel);
    }

    @Override
    public void logError(Context context, String Param, Throwable throwable, boolean Param2) {
        LogUtils.logException(context, Param, throwable, Param2);
    }

    @Override
    public CharSequence formatHighlight(Context context, float value, boolean highlight) {
        return TextFormatter.formatHighlightedValue(context, value, highlight);
    }

    @Override
    public String getMessage(Context context, int messageId) {
        // messageId is ignored; every call returns the share activity's current message.
        return ShareReportActivity.getShareMessage();
    }

    @Override
    public SharedPreferences getPrefs(Context context) {
        return StepUtils.getConfigPreferences(context);
    }


    /**
     * The window starts at 40.9 to 45.9. Index 0 always yields 0.0. Each later index draws from
     * the current window, then the window moves up so its new minimum is the old maximum. The
     * window widens by 5 before index 8, by 3 at index 11 and by 2 otherwise. So index 1 draws
     * from 40.9 to 45.9 and index 2 from 45.9 to 50.9. An empty weights table gives an empty
     * string.
     */
    @Override
    public String buildChartData() {
        StringBuilder chartValues = new StringBuilder();

        double minValue = 40.9;
        double maxValue = 45.9;
        double currentValue;
        double previousValue = 0;
        BigDecimal roundedValue;

        int dataPoints = IntervalTables.weights.length;

        for (int index = 0; index < dataPoints; index++) {
            if (index != 0) {
                // The value is drawn before the window shifts, so it comes from the bounds left by
                // the previous index.
                double randomValue = RandomSource.getInstance().nextDouble(minValue, maxValue);

                // Adjust max based on position
                double maxDelta;
                if (index < 8) {
                    maxDelta = 5.0;
                } else if (index >= 11) {
                    maxDelta = (index == 11) ? 3.0 : 2.0;
                } else {
                    maxDelta = 2.0;
                }

                previousValue = maxValue;
                minValue = maxValue;
                maxValue = previousValue + maxDelta;

                // Rounds down to one decimal, so 43.27 becomes 43.2.
                roundedValue = BigDecimal.valueOf(randomValue).setScale(1, RoundingMode.FLOOR);
                currentValue = roundedValue.doubleValue();
            } else {
                previousValue = maxValue;
                currentValue = 0;
            }

            chartValues.append(currentValue);
            // The separator goes between values only, never after the last one.
            if (index != dataPoints - 1) {
                chartValues.append(StringDecoder.decode("", ""));
            }
        }
        return chartValues.toString();
    }

    @Override
    public Bitmap loadBitmap(Context context, int resId) {
        return BitmapCache.loadResourceBitmap(context, resId);
    }
}
