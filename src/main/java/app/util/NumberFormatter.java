/*
 * Turns numbers into display strings. formatWithScale rounds and formatRounded truncates to a few
 * decimals, and whole results print without a fraction. formatFloatWithDigits rounds half up with
 * BigDecimal and uses a decoded pattern only for German and French locales. The locale comes from
 * NumberFormatUtils.resolveLocale, and most patterns come from StringDecoder. The weight methods
 * read weight and unit type from AppSettings and add a kg or lb label; the spanned one shrinks the
 * label to 46% size. The short names at the end forward to the one- and two-decimal helpers.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 数字格式化工具
 */
public class NumberFormatter {

    /**
     * The index is the number of decimals, so only digits 0 to 4 scale. Any other count skips
     * scaling entirely.
     */
    private static int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000};

    /**
     * 保留一位小数格式化
     */
    public static String formatOneDecimal(Context context, double value) {
        // This goes through the truncating formatRounded, so 2.99 becomes 2.9, not 3.0.
        return formatRounded(context, (float) value, 1);
    }

    /**
     * 按指定小数位数格式化
     * @param value 数值
     * @param digits 保留小数位数
     * @return 格式化后的数字字符串
     */
    public static String formatWithScale(Context context, double value, int digits) {
        float floatValue = (float) value;
        if (digits >= 0 && digits < POWERS_OF_TEN.length) {
            int powerOfScale = POWERS_OF_TEN[digits];
            // Math.round works on the scaled value. For example, 3.14159 with digits 2 gives
            // 314.159, which rounds to 314 and divides back to 3.14.
            floatValue = (float) Math.round(floatValue * powerOfScale) * 1.0f / powerOfScale;
        }
        Locale locale = getNumberLocale(context);
        int intValue = (int) floatValue;
        // A value with no fraction left prints as a plain integer, so 2.0 becomes "2" and not a
        // decimal string.
        if (floatValue == (float) intValue) {
            return String.valueOf(intValue);
        } else {
            return String.format(locale,
                    StringDecoder.decode("", ""),
                    floatValue);
        }
    }

    public static String formatFloatOneDecimal(Context context, float value) {
        return formatFloatWithDigits(context, value, 1);
    }

    public static String formatFloatTwoDecimals(Context context, float value) {
        return formatFloatWithDigits(context, value, 2);
    }

    public static String formatFloatWithDigits(Context context, float value, int digits) {
        // new BigDecimal(float) holds the exact binary value of the float before rounding.
        // Rounding to the chosen number of decimals then uses HALF_UP, so 0.125 with digits 2
        // becomes 0.13.
        BigDecimal bigDecimalValue = new BigDecimal(value);
        bigDecimalValue = bigDecimalValue.setScale(digits, BigDecimal.ROUND_HALF_UP);
        float floatValue = bigDecimalValue.floatValue();
        Locale locale = NumberFormatUtils.resolveLocale(context);
        // Only German and French locales use a decoded pattern, chosen by whether digits is 1.
        // Every other locale falls to String.valueOf, which always uses a dot and drops trailing
        // zeros, so 1.50 prints as "1.5".
        if (Locale.GERMANY.equals(locale) || Locale.FRANCE.equals(locale)) {
            return String.format(locale, StringDecoder.decode(
                    1 == digits ? "" : "",
                    1 == digits ? "" : ""
                    ), floatValue);
        }
        return String.valueOf(floatValue);
    }

    public static char getDecimalSeparator(Context context) {
        return NumberFormatUtils.decimalSeparator(context);
    }

    /**
     * 按本地化规则格式化 double 值
     */
    public static String formatDoubleLocalized(Context context, double value) {
        return NumberFormatUtils.formatDouble(context, value);
    }

    /**
     * 获取数字格式化使用的 Locale
     */
    public static Locale getNumberLocale(Context context) {
        return NumberFormatUtils.resolveLocale(context);
    }

    /**
     * 按指定小数位数截断后格式化
     *
     * @param context 上下文
     * @param value 数值
     * @param digits 保留小数位数
     * @return 格式化后的数字字符串
     */
    public static String formatRounded(Context context, float value, int digits) {
        float floatValue = value;
        if (digits >= 0 && digits < POWERS_OF_TEN.length) {
            int powerOfTen = POWERS_OF_TEN[digits];
            // The cast to int truncates toward zero. For example, 2.99 with digits 1 gives 29.9,
            // which becomes 29 and then 2.9; -2.99 becomes -2.9.
            floatValue = (float) (int) (floatValue * powerOfTen) * 1.0f / powerOfTen;
        }
        int intValue = (int) floatValue;
        if (floatValue == (float) intValue) {
            return String.valueOf(intValue);
        } else {
            return String.format(getNumberLocale(context),
                    StringDecoder.decode("", ""),
                    floatValue);
        }
    }

    /**
     * 格式化数值和单位，返回普通字符串
     *
     * @param context 上下文
     * @return 格式化后的字符串
     */
    public static String formatValueWithUnit(Context context) {
        float weightKg = AppSettings.getWeightKg(context);
        // Unit type 0 means kilograms; any other value selects pounds. The stored weight is passed
        // to both branches unchanged, with no conversion here.
        boolean isKilogram = AppSettings.getUnitType(context) == 0;
        Locale locale = getNumberLocale(context);
        if (isKilogram) {
            return String.format(locale,
                    StringDecoder.decode("", ""),
                    weightKg,
                    context.getString(R.string.unit_kg));
        } else {
            return String.format(locale,
                    StringDecoder.decode("", ""),
                    weightKg,
                    context.getString(R.string.unit_lb));
        }
    }

    /**
     * 格式化数值和单位，单位部分缩小显示，两者之间用半角空格分隔
     *
     * @param context 上下文
     * @return 格式化后的Spanned字符串
     */
    public static Spanned formatValueWithUnitSpanned(Context context) {
        float weightKg = AppSettings.getWeightKg(context);
        boolean isKilogram = AppSettings.getUnitType(context) == 0;
        Locale locale = getNumberLocale(context);
        String valueStr = String.format(locale,
                StringDecoder.decode("", ""),
                weightKg);
        String unitStr = isKilogram ? context.getString(R.string.unit_kg)
                : context.getString(R.string.unit_lb);
        String fullStr = valueStr + " " + unitStr;
        SpannableString spannableString = new SpannableString(fullStr);
        // The unit starts one character after the value, past the space. For example, the value
        // "60.5" has length 4, so the label runs from index 5 to 5 plus the label's length.
        int unitStart = valueStr.length() + 1;
        int unitEnd = unitStart + unitStr.length();
        spannableString.setSpan(new RelativeSizeSpan(0.46f), unitStart, unitEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 小数分隔符是否不是点号
     */
    public static boolean usesCommaDecimal(Context context) {
        // Any separator other than '.' returns true, not only a comma.
        return getDecimalSeparator(context) != '.';
    }

    // ---- Names the home screen's cards use ----
    public static String formatDecimal(Context context, float value) {
        return formatFloatOneDecimal(context, value);
    }

    public static String formatDistance(Context context, float value) {
        // Distance shows two decimals, rounded half up.
        return formatFloatTwoDecimals(context, value);
    }

    public static String formatVolume(Context context, float value) {
        // Volume shows one decimal, truncated rather than rounded.
        return formatRounded(context, value, 1);
    }

    /** What a value shows before it is set. */
    public static String getPlaceholder(Context context) {
        return "--";
    }
}
