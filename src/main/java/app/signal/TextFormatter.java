/*
 * Formats numbers into locale-aware strings and builds spanned text for display. Format strings
 * are filled from string or plural resources, and the inserted arguments are then found by
 * position and marked with FontSpan and RelativeSizeSpan, or handed to AppSettings for coloring or
 * styling. A second group of methods walks the array from LevelIconSet.getIconSets to pick a set
 * by availability, value or unlock time. Locale, typeface and colors are read from the AppSettings
 * singleton on each call.
 */
package app.signal;

import app.base.StringDecoder;

import app.progress.StringIds;

import app.settings.choices.StoredFloatOptions;

import app.config.AppSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utility methods for formatting numbers and styled text.
 */
public class TextFormatter {

    /**
     * Decoded once at class load and used only as the tag for debug.
     */
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Gates debug logging through isDebugEnabled.
     */
    private static boolean debugEnabled;

    /**
     * Calls isAvailableStrict on every icon set and discards the results, so any effect comes from
     * that call itself.
     */
    public static void broadcast(Context context, String key) {
        for (LevelIconSet set : LevelIconSet.getIconSets(context)) {
            set.isAvailableStrict(key);
        }
    }

    public static int selectIndex(Context context, int index) {
        int finalIndex = -1;
        final LevelIconSet[] iconSets = LevelIconSet.getIconSets(context);

        // With an index inside the array, only that set is checked, and the result is the index or
        // -1. A negative or too-large index instead scans in array order and takes the first
        // available set's own getIndex().
        if (index >= 0 && index < iconSets.length) {
            final LevelIconSet sel = iconSets[index];
            final boolean avail = sel.isAvailableStrict(StringDecoder.decode("", ""));
            if (avail) {
                finalIndex = index;
            }
        } else {
            for (LevelIconSet iconSet : iconSets) {
                final boolean avail = iconSet.isAvailableStrict(StringDecoder.decode("", ""));
                if (avail) {
                    finalIndex = iconSet.getIndex();
                    break;
                }
            }
        }
        // Once a set is chosen, every set is checked again and the results are discarded.
        if (finalIndex >= 0) {
            for (LevelIconSet iconSet : iconSets) {
                iconSet.isAvailableStrict(StringDecoder.decode("", ""));
            }
        }
        return finalIndex;
    }

    /**
     * Picks the set with the largest positive current value, keeping the earlier set on ties
     * because the comparison is strict. For example, values {2, 5, 5} pick the second set. With no
     * positive value, the result is sets[1] if every value is exactly zero (for example {0, 0})
     * and sets[0] otherwise (for example {0, -1}). The all-zero case therefore needs at least two
     * sets.
     */
    public static LevelIconSet selectBest(Context context) {
        LevelIconSet best = null;
        boolean allZero = true;
        LevelIconSet[] sets = LevelIconSet.getIconSets(context);
        for (LevelIconSet icon : sets) {
            final float val = icon.getCurrentValue();
            if (val != 0.0f) allZero = false;
            if (val > 0.0f) {
                if (best == null || val > best.getCurrentValue()) {
                    best = icon;
                }
            }
        }
        if (best == null) {
            if (allZero) return sets[1];
            else return sets[0];
        } else {
            return best;
        }
    }

    public static int findLargestId(Context context) {
        LevelIconSet best = null;
        // Starting at 0 means sets with an unlock time of zero or less are never chosen. Ties keep
        // the earlier set, and -1 comes back when nothing qualifies.
        long bestValue = 0;
        LevelIconSet[] sets = LevelIconSet.getIconSets(context);
        for (LevelIconSet icon : sets) {
            if (!icon.isAvailable(StringDecoder.decode("", ""))) continue;
            long unlockTime = icon.getUnlockTime();
            if (unlockTime > bestValue) {
                best = icon;
                bestValue = unlockTime;
            }
        }
        if (best != null) {
            return best.getIndex();
        } else {
            return -1;
        }
    }


    /**
     * Both arguments fill the string resource, and then only args1 is passed on to colorize.
     */
    public static CharSequence formatTinted(Context context, int stringId, String args1, String args2) {
        String format = context.getString(stringId, args1, args2);
        return AppSettings.instance().colorize(context, format, args1);
    }

    public static CharSequence formatStyled(Context context, int stringId, String args1, String args2, int maxMatches) {
        String format = context.getString(stringId, args1, args2);
        return AppSettings.instance().styleSpans(context, format, args1, args2, maxMatches);
    }

    /**
     * The count picks the plural form. blue is passed to applyHighlight as its first target and an
     * empty second target is skipped, so only blue gets the typeface.
     */
    public static CharSequence formatPlural(Context context, int spanTypeId, String red, int count, String blue) {
        String format = context.getResources().getQuantityString(spanTypeId, count, red, blue);
        return applyHighlight(context, format, blue, "");
    }

    public static CharSequence formatPluralTinted(Context context, int spanTypeId, int count, String red, String blue) {
        String format = context.getResources().getQuantityString(spanTypeId, count, red, blue);
        return AppSettings.instance().colorize(context, format, red);
    }

    public static CharSequence formatPluralStyled(Context context, int spanTypeId, int count, String red, String blue) {
        String format = context.getResources().getQuantityString(spanTypeId, count, red, blue);
        // maxMatches is fixed at 2, so both arguments may be styled.
        return AppSettings.instance().styleSpans(context, format, red, blue, 2);
    }

    public static CharSequence formatPluralColored(Context context, int spanTypeId, int count, String red, String blue) {
        String format = context.getResources().getQuantityString(spanTypeId, count, red, blue);
        return applyColoredSpan(context, format, red);
    }

    /**
     * Only args1 is emphasized, with a colored, enlarged span.
     */
    public static CharSequence formatColored(Context context, int highlightId, String args1, String args2) {
        final String raw = context.getString(highlightId, args1, args2);
        return applyColoredSpan(context, raw, args1);
    }

    public static CharSequence formatHighlightedValue(Context context, float value, boolean percent) {
        // The value text is String.valueOf(value) plus a decoded suffix. When a locale is set, it
        // is replaced by one fixed fraction digit instead, so 3.14159 becomes "3.1" plus the
        // suffix.
        String fString = String.valueOf(value) + StringDecoder.decode("", "");
        Locale locale = AppSettings.instance().getLocale();
        if (locale != null) {
            fString = TextFormatter.formatDecimal(locale, value,
                    1) + StringDecoder.decode("", "");
        }
        int id = percent ? StringIds.percentValueText : StringIds.valueText;
        String raw = context.getString(id, fString);
        SpannableString spannable = new SpannableString(raw);
        // indexOf finds only the first occurrence. If the resource text does not contain the value
        // text verbatim, the plain string is returned without spans.
        int span = raw.indexOf(fString);
        if (span >= 0) {
            spannable.setSpan(new RelativeSizeSpan(1.15f), span, span + fString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Typeface typeface = AppSettings.instance().getTypeface(context);
            spannable.setSpan(new FontSpan(typeface), span, span + fString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence formatSpans(Context context, int stringId, String red, String blue) {
        String format = context.getString(stringId, red, blue);
        return applySpans(context, format, red, blue, 2);
    }

    /**
     * Same as formatHighlightedValue with the non-percent resource.
     */
    public static CharSequence formatSpanned(Context context, float v2) {
        return formatHighlightedValue(context, v2, false);
    }

    public static CharSequence formatSpansLimited(Context context, int stringId, String red, String blue, int limit) {
        String format = context.getString(stringId, red, blue);
        return applySpans(context, format, red, blue, limit);
    }

    /**
     * Despite the parameter name, maxSignificant sets both the minimum and maximum fraction
     * digits, giving a fixed number of decimals with no grouping. For example, Locale.GERMANY,
     * 1234.56 and 1 give "1234,6". Any exception falls back to String.valueOf.
     */
    public static String formatDecimal(Locale locale, double value, int maxSignificant) {
        try {
            final NumberFormat f = NumberFormat.getNumberInstance(locale);
            f.setGroupingUsed(false);
            f.setMinimumFractionDigits(maxSignificant);
            f.setMaximumFractionDigits(maxSignificant);
            f.setRoundingMode(RoundingMode.HALF_UP);
            return f.format(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(value);
        }
    }

    public static String formatInteger(Locale locale, long value) {
        try {
            // Grouping stays at the locale default, so Locale.US and 1234567 give "1,234,567".
            final NumberFormat f = NumberFormat.getIntegerInstance(locale);
            f.setRoundingMode(RoundingMode.HALF_UP);
            return f.format(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(value);
        }
    }


    /**
     * Works like formatPlural but with a plain string resource: only blue receives the typeface.
     */
    public static CharSequence highlightFormatted(Context context, int spanTypeId, String red, String blue) {
        String format = context.getString(spanTypeId, red, blue);
        return applyHighlight(context, format, blue, "");
    }

    /**
     * Applies only the typeface, with no size change, at the first occurrence of each string. The
     * length checks matter because indexOf of an empty string returns 0.
     */
    public static CharSequence applyHighlight(Context context, String format, String red, String blue) {
        SpannableString spannable = new SpannableString(format);
        int redSpan = format.indexOf(red);
        int blueSpan = format.indexOf(blue);
        if (red.length() > 0 && redSpan >= 0) {
            Typeface typeface = AppSettings.instance().getTypeface(context);
            spannable.setSpan(new FontSpan(typeface), redSpan, redSpan + red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (blue.length() > 0 && blueSpan >= 0) {
            Typeface typeface = AppSettings.instance().getTypeface(context);
            spannable.setSpan(new FontSpan(typeface), blueSpan, blueSpan + blue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence formatPluralSpans(Context context, int spantypeId, int count, String red, String blue) {
        String format = context.getResources().getQuantityString(spantypeId, count, red, blue);
        return applySpans(context, format, red, blue, 2);
    }

    public static CharSequence applySpans(Context context, String format, String red, String blue, int maxMatches) {
        SpannableString spannable = new SpannableString(format);
        int redSpan = format.indexOf(red);
        int blueSpan = format.indexOf(blue);
        // When both strings are first found at the same index, for example "5 of 5" with red and
        // blue both "5", blue moves to its last occurrence (5). If there is no later occurrence,
        // the two spans overlap.
        if (blueSpan == redSpan && blueSpan >= 0) {
            blueSpan = format.lastIndexOf(blue);
        }
        // maxMatches of zero or less marks nothing, 1 marks only red, and 2 or more marks both
        // strings.
        if (red.length() > 0 && redSpan >= 0 && maxMatches > 0) {
            spannable.setSpan(new RelativeSizeSpan(1.15f), redSpan, redSpan + red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Typeface typeface = AppSettings.instance().getTypeface(context);
            spannable.setSpan(new FontSpan(typeface), redSpan, redSpan + red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (blue.length() > 0 && blueSpan >= 0 && maxMatches > 1) {
            spannable.setSpan(new RelativeSizeSpan(1.15f), blueSpan, blueSpan + blue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Typeface typeface = AppSettings.instance().getTypeface(context);
            spannable.setSpan(new FontSpan(typeface), blueSpan, blueSpan + blue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence applyColoredSpan(Context context, String format, String blue) {
        SpannableString spannable = new SpannableString(format);
        int span = format.indexOf(blue);
        if (blue.length() > 0 && span >= 0) {
            final int spanEnd = span + blue.length();
            final int color = AppSettings.instance().getColor(context, "");
            // A color of 0 leaves the span without a color list, so only the typeface and the 1.25
            // size apply.
            final ColorStateList colors = (color != 0) ? ColorStateList.valueOf(color) : null;
            spannable.setSpan(new FontSpan(AppSettings.instance().getTypeface(context), colors), span, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.25f), span, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static String formatNumber(float number) {
        try {
            Locale locale = AppSettings.instance().getLocale();
            // Values below 1000, including all negatives, are rounded to one decimal. Values from
            // 1000 up are rounded to a whole number, so 1234.5 becomes 1235, shown as "1,235"
            // under Locale.US.
            if (number < 1000) {
                // The BigDecimal holds the float's exact binary value, so 999.96 rounds to 1000.0
                // and comes out as "1000.0" in this branch.
                BigDecimal big = new BigDecimal(number);
                float formatted = big.setScale(1, RoundingMode.HALF_UP).floatValue();
                // A positive value that rounds to zero, such as 0.04, is shown as 0.1 so it does
                // not read as nothing.
                if (formatted == 0.0f && number > 0.0f) {
                    formatted = 0.1f;
                }
                if (locale != null) {
                    return formatDecimal(locale, formatted, 1);
                } else {
                    return String.valueOf(formatted);
                }
            } else {
                BigDecimal big = new BigDecimal(number);
                long formatted = big.setScale(0, RoundingMode.HALF_UP).longValue();
                if (locale != null) {
                    return formatInteger(locale, formatted);
                } else {
                    return String.valueOf(formatted);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        // Reached only after an ArrayIndexOutOfBoundsException. Every other path returns from
        // inside the try.
        return "";
    }

    public static void writePreferences(Context context, SharedPreferences.Editor editor) {
        LevelIconSet[] iconSets = LevelIconSet.getIconSets(context);
        // Requires the first icon set to be a StoredFloatOptions; otherwise the cast throws
        // ClassCastException.
        final StoredFloatOptions iconSet = (StoredFloatOptions) iconSets[0];
        iconSet.loadTable(editor);
    }

    public static String abbreviateCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            // Rounds to whole thousands with HALF_UP, so 12500 gives 13 and 10499 gives 10, each
            // followed by a decoded suffix.
            BigDecimal big = new BigDecimal(count / (float) 1000);
            int formatted = big.setScale(0, RoundingMode.HALF_UP).intValue();
            return String.valueOf(formatted) + StringDecoder.decode("", "");
        }
    }

    public static String formatThousands(int[] sumList, int position) {
        // Integer division truncates toward zero, so 1999 gives "1".
        return String.valueOf(sumList[position] / 1000) + StringDecoder.decode("", "");
    }

    public static void debug(String msg) {
        if (isDebugEnabled()) {
            Log.d(logTag, msg);
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
