package app.format;

import android.content.Context;

import app.util.AppSettings;

/** Step counts as the notifications show them. */
public class ChartTextFormatter {

    /** The steps of the day with this date key, in the locale's number format. */
    public static CharSequence getStepsText(Context context, int steps, long dayKey) {
        return AppSettings.spanBoldFont(context, AppSettings.formatNumber(context, steps));
    }
}
