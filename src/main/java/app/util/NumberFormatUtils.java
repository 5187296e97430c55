/*
 * Formats numbers for display and decides which locale they use. resolveLocale picks a source
 * locale and maps its normalized language to one of three fixed results: Locale.GERMANY,
 * Locale.FRANCE or Locale.ENGLISH. Integer formatters and decimal separators are cached per
 * thread, each paired with the locale it was built for, and rebuilt when that locale changes.
 * decimalSeparatorFilter uses decimalSeparator to keep a text field down to one decimal point.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.InputFilter;
import android.text.Spanned;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.service.CounterService;

public class NumberFormatUtils {
    /**
     * Cached formatters are per thread because NumberFormat is not synchronized. A cached value is
     * reused only while its paired locale equals the requested one.
     */
    private static final ThreadLocal<Locale> integerFormatLocale = new ThreadLocal<>();
    private static final ThreadLocal<NumberFormat> integerFormatCache = new ThreadLocal<>();
    private static final ThreadLocal<Character> separatorCache = new ThreadLocal<>();
    private static final ThreadLocal<Locale> separatorLocale = new ThreadLocal<>();
    private static final ThreadLocal<Locale> localeCache = new ThreadLocal<>();
    private static final ThreadLocal<NumberFormat> numberFormatCache = new ThreadLocal<>();

    /**
     * Rounds half up to a whole number with grouping in the resolved locale, so 1234.5 in
     * Locale.ENGLISH gives "1,235". On failure it falls back to String.valueOf(d), printing the
     * stack trace only when StepUtils.isNotRestricted() is true.
     */
    public static String formatDouble(Context context, double d) {
        Locale resolveLocale = resolveLocale(context);
        try {
            return integerFormat(resolveLocale).format(d);
        } catch (Exception e) {
            if (StepUtils.isNotRestricted()) {
                e.printStackTrace();
            }
            return String.valueOf(d);
        }
    }

    /**
     * Builds a new DecimalFormat on each call, using the pattern returned by StringDecoder.decode
     * and the default locale.
     */
    public static String formatDecimal(double d) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern(StringDecoder.decode("", ""));
        return decimalFormat.format(d);
    }

    /**
     * Starts from String.valueOf(i) and keeps it if String.format throws. When the saved locale's
     * normalized language matches the language code from StringDecoder.decode, one decoded
     * substring is replaced by another. A null context or a null saved locale returns the string
     * unchanged.
     */
    public static String formatInt(Context context, int i) {
        String str = String.valueOf(i);
        try {
            str = String.format(StringDecoder.decode("", ""), new Object[]{Integer.valueOf(i)});
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (context != null) {
            Locale savedLocale = LocaleUtils.getSavedLocale(context);
            if (savedLocale == null || !StringDecoder.decode("", "").equals(LocaleUtils.normalizeLanguage(savedLocale.getLanguage()))) {
                return str;
            }
            return str.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        return str;
    }

    /**
     * A null context falls back to MyApp.contextRef. Any exception during lookup, including one
     * from a still-null context path, returns '.'.
     */
    public static char decimalSeparator(Context context) {
        if (context == null) {
            context = MyApp.contextRef.get();
        }
        try {
            Locale resolveLocale = resolveLocale(context);
            ThreadLocal<Character> threadLocal = separatorCache;
            Character ch = threadLocal.get();
            if (ch != null && resolveLocale.equals(separatorLocale.get())) {
                return ch.charValue();
            }
            char decimalSeparator = new DecimalFormatSymbols(resolveLocale).getDecimalSeparator();
            separatorLocale.set(resolveLocale);
            threadLocal.set(Character.valueOf(decimalSeparator));
            return decimalSeparator;
        } catch (Exception e) {
            return '.';
        }
    }

    /**
     * A CounterService context reads the first entry of its configuration locale list, or
     * configuration.locale when the list is empty. Other contexts use the saved locale. If neither
     * yields a locale, the JVM default is used. The normalized language then picks GERMANY, FRANCE
     * or ENGLISH by comparing it with codes from StringDecoder.decode.
     */
    public static Locale resolveLocale(Context context) {
        Locale defaultLocale;
        if (context == null) {
            context = MyApp.contextRef.get();
        }
        if (context instanceof CounterService) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null) {
                LocaleList locales = configuration.getLocales();
                defaultLocale = (locales == null || locales.size() <= 0) ? configuration.locale : locales.get(0);
            } else {
                defaultLocale = null;
            }
        } else {
            defaultLocale = context != null ? LocaleUtils.getSavedLocale(context) : null;
        }
        if (defaultLocale == null) defaultLocale = Locale.getDefault();
        String normalizeLanguage = LocaleUtils.normalizeLanguage(defaultLocale.getLanguage());
        if (StringDecoder.decode("", "").equals(normalizeLanguage)) {
            return Locale.GERMANY;
        }
        return StringDecoder.decode("", "").equals(normalizeLanguage)
                ? Locale.FRANCE : Locale.ENGLISH;
    }

    public static Locale englishLocale(Context context) {
        return Locale.ENGLISH;
    }

    /**
     * HALF_UP is set because the default rounding is half-even, which would turn 2.5 into "2"
     * instead of "3".
     */
    private static NumberFormat integerFormat(Locale locale) {
        ThreadLocal<NumberFormat> threadLocal = integerFormatCache;
        NumberFormat numberFormat = threadLocal.get();
        if (numberFormat != null && locale.equals(integerFormatLocale.get())) {
            return numberFormat;
        }
        NumberFormat integerInstance = NumberFormat.getIntegerInstance(locale);
        integerInstance.setRoundingMode(RoundingMode.HALF_UP);
        threadLocal.set(integerInstance);
        integerFormatLocale.set(locale);
        return integerInstance;
    }

    public static InputFilter decimalSeparatorFilter(Context context) {
        // The application context is taken once, so each keystroke resolves the separator without
        // going back to the original context.
        final Context applicationContext = context == null ? null : context.getApplicationContext();
        return new InputFilter() {
            // Rejects a second decimal point when one is already present outside the replaced range
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only single-character inserts are checked; pastes, multi-character replacements
                // and deletions pass through unchanged, because returning null accepts the edit.
                if (end - start != 1) {
                    return null;
                }
                char charAt = source.charAt(start);
                char decimalSeparator = NumberFormatUtils.decimalSeparator(applicationContext);
                // Both '.' and the locale separator count as a decimal point, so with a German
                // locale either '.' or ',' is checked.
                if (charAt != '.' && charAt != decimalSeparator) {
                    return null;
                }
                int length = dest.length();
                for (int index = 0; index < length; index++) {
                    // Characters inside dstart to dend are being replaced, so a point there does
                    // not block the new one. Example: typing ',' over the selected ',' in "3,5" is
                    // accepted, while typing '.' after "3,5" is rejected.
                    if (index < dstart || index >= dend) {
                        char existing = dest.charAt(index);
                        if (existing == '.' || existing == decimalSeparator) {
                            return "";
                        }
                    }
                }
                return null;
            }
        };
    }
}
