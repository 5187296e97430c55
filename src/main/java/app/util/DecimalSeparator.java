package app.util;

import android.content.Context;

import java.util.Locale;

/** The locale numbers are written in: German writes a decimal comma, every other language a dot. */
public class DecimalSeparator {
    public static Locale getNumberLocale(Context context) {
        return AppSettings.getDecimalSeparator(context) == ',' ? Locale.GERMANY : Locale.ENGLISH;
    }
}
