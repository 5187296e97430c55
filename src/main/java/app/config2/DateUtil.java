/*
 * Converts between epoch milliseconds, Calendar objects and day keys packed as yyyyMMdd longs,
 * counts days and weeks between them, and builds the duration strings and date formats the screens
 * show. Most methods make a fresh Calendar.getInstance() per call, so results follow the default
 * time zone and locale at the moment of the call. addDaysToCalendar, truncateToDay and
 * daysBetweenWithCalendar instead change the Calendar they are given. Week math reads the user's
 * first weekday from StepUtils.getFirstDayOfWeek, which the code treats as 0 for Sunday and turns
 * into a Calendar.DAY_OF_WEEK value by adding 1.
 */
package app.config2;

import app.util.LocaleUtils;
import app.util.StepHelper;
import app.util.StepUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import steptracker.stepcounter.pedometer.R;

public class DateUtil {

    /**
     * Changes the caller's calendar: it is cut back to midnight first and then moved by days, so
     * the result is the start of the target day in epoch milliseconds, whatever the time of day
     * was; negative days go back.
     */
    public static long addDaysToCalendar(Calendar c, int days) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // normalize the calendar to the start of day
        c.set(year, month, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // add rolls month and year over, so day 31 plus 1 lands on the 1st of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static long todayKey() {
        Calendar cal = Calendar.getInstance();
        return keyFromCalendar(cal);
    }

    /**
     * Works on a clone, so the caller's calendar and its time of day are kept; only the returned
     * millis carry the shift.
     */
    public static long addDaysCopy(Calendar cal, int days) {
        Calendar temp = (Calendar) cal.clone();
        temp.add(Calendar.DAY_OF_MONTH, days);
        return temp.getTimeInMillis();
    }

    /**
     * Returns epoch milliseconds, not a key: local midnight of the day that lies days after key.
     */
    public static long addDaysToKey(long key, int days) {
        Calendar cal = calendarFromKey(key);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    /**
     * Splits whole seconds, with the fraction dropped by the cast, into hours, minutes and
     * seconds; e.g. 3725.9 gives 1 h, 2 min and 5 s.
     */
    public static Pair<String, Integer> formatDurationWithUnit(float duration) {
        int total = (int) duration;
        int hr = total / 3600;
        total -= hr * 3600;
        int min = total / 60;
        total -= min * 60;
        int sec = total;

        // With at least one hour only hours and minutes are formatted (1 and 2 in the example) and
        // seconds are dropped; the Integer paired with the text differs between the two branches,
        // so callers can tell which pair they got.
        if (hr > 0) {
            return new Pair<>(String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), hr, min), 2131886708);
        } else {
            return new Pair<>(String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), min, sec), 2131886852);
        }
    }

    /**
     * Same split as formatDurationWithUnit, but all three parts go to the format, in the default
     * app locale.
     */
    public static String formatHms(float duration) {
        int total = (int) duration;
        int hr = total / 3600;
        total -= hr * 3600;
        int min = total / 60;
        total -= min * 60;
        int sec = total;
        return String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), hr, min, sec);
    }

    /**
     * Like formatHms, but the text is formatted under the caller's locale.
     */
    public static String formatHmsLocale(float duration, Locale locale) {
        int total = (int) duration;
        int hr = total / 3600;
        total -= hr * 3600;
        int min = total / 60;
        total -= min * 60;
        int sec = total;
        return String.format(locale, StringDecoder.decode("", ""), hr, min, sec);
    }

    public static long startOfTodayMillis() {
        Calendar cal = Calendar.getInstance();
        // normalize the calendar
        truncateToDay(cal);
        return cal.getTimeInMillis();
    }

    /**
     * Position of the key's weekday counted from the user's first weekday, from 0 to 6; e.g. with
     * Monday first (setting 1, Calendar value 2), a Sunday (1) gives -1, which wraps to 6.
     */
    public static int weekdayIndex(Context context, long key) {
        Calendar c = calendarFromKey(key);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        int first = StepUtils.getFirstDayOfWeek(context) + 1;
        int weekdayIndex = weekday - first;
        if (weekdayIndex < 0)
            weekdayIndex += 7;
        return weekdayIndex;
    }

    /**
     * Drops month and day from a yyyyMMdd key; the modulo keeps only four year digits.
     */
    public static int extractYear(long key) {
        int year = (int) ((key / 10000L) % (long) 10000);
        return year;
    }

    /**
     * add on DAY_OF_YEAR crosses month and year starts, so on the first day of a year it gives the
     * last day of the year before.
     */
    public static long yesterdayKey() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return keyFromCalendar(cal);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        return isSameDayDates(new Date(millis1), new Date(millis2));
    }

    /**
     * One calendar is reused for both dates in the default zone; equal year and day of year mean
     * the same local day, whatever the times.
     */
    public static boolean isSameDayDates(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        int date1Year = cal.get(Calendar.YEAR);
        int date1Day = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(date2);
        int date2Year = cal.get(Calendar.YEAR);
        int date2Day = cal.get(Calendar.DAY_OF_YEAR);
        return date1Year == date2Year && date1Day == date2Day;
    }

    /**
     * Both keys are moved back to the first day of their week and those start keys are compared;
     * equal keys return early without building calendars.
     */
    public static boolean isSameWeek(Context context, long first, long second) {
        if (first == second)
            return true;

        Calendar c1 = DateUtil.calendarFromKey(first);
        Calendar c2 = DateUtil.calendarFromKey(second);
        // The offset is 0 or negative, so c1 moves back to its week's first day.
        long offset = weekStartOffset(context, c1.getTimeInMillis());
        c1.add(Calendar.DAY_OF_YEAR, (int) offset);
        long start1 = DateUtil.keyFromCalendar(c1);
        offset = weekStartOffset(context, c2.getTimeInMillis());
        c2.add(Calendar.DAY_OF_YEAR, (int) offset);
        long start2 = DateUtil.keyFromCalendar(c2);
        return start1 == start2;
    }

    /**
     * Mutates and returns the same calendar, so calls can be chained.
     */
    public static Calendar truncateToDay(Calendar cal) {
        // normalize the calendar
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    // keys are encoded as yyyyMMdd
    public static Calendar calendarFromKey(long key) {
        // Splits the key by place value: a key ending in 0305 gives day 5 and month 3, and the
        // decrement below turns the month into Calendar's zero-based 2.
        int day = (int) (key % 100L);
        int month = (int) ((key / 100L) % 100L);
        int year = (int) ((key / 10000L) % (long) 10000);
        month--;
        Calendar cal = Calendar.getInstance();
        // clear() wipes the time fields, so the result is midnight with zero milliseconds rather
        // than the current time of day.
        cal.clear();
        cal.set(year, month, day);
        return cal;
    }

    /**
     * Same decoding as calendarFromKey, but into a caller's calendar, which keeps that calendar's
     * zone and avoids a new instance.
     */
    private static Calendar setCalendarFromKey(Calendar cal, long key) {
        int day = (int) (key % 100L);
        int month = (int) ((key / 100L) % 100L);
        int year = (int) ((key / 10000L) % (long) 10000);
        month--;
        cal.clear();
        cal.set(year, month, day);
        return cal;
    }

    /**
     * Packs the fields as year*10000 + month*100 + day; the +1 undoes Calendar's zero-based MONTH.
     */
    public static long keyFromCalendar(Calendar c) {
        long key = (long) c.get(Calendar.YEAR) * 10000L + (long) (c.get(Calendar.MONTH) + 1) * (100L)
                + (long) c.get(Calendar.DAY_OF_MONTH);
        return key;
    }

    /**
     * Starts at the first instant of 1970 in the default zone, not UTC, and adds offset units
     * chosen by pref; a pref not listed returns that start unchanged.
     */
    public static long millisFromUnitOffset(int pref, int offset) {
        Calendar now = Calendar.getInstance();
        now.set(1970, 0, 1, 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        switch (pref) {
            case 0:
                now.add(Calendar.DAY_OF_YEAR, offset);
                break;
            case 1:
                now.add(Calendar.DAY_OF_YEAR, offset * 7);
                break;
            case 2:
                // Months are split into whole years and the remainder: offset 14 adds 1 year and 2
                // months, and -14 subtracts 1 year and 2 months, because Java's / and % keep the
                // sign.
                now.add(Calendar.YEAR, (offset / 12));
                now.add(Calendar.MONTH, offset % 12);
                break;
            case 3:
                now.add(Calendar.YEAR, offset);
                break;
        }
        return now.getTimeInMillis();
    }

    /**
     * Uses the default zone, so the same instant can give different keys in different zones.
     */
    public static long keyFromMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return keyFromCalendar(cal);
    }

    /**
     * Zeroes the time fields on the same day, giving local midnight.
     */
    public static long startOfDayMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Divides the raw gap by a 24-hour day and rounds, so a 23- or 25-hour day across a
     * daylight-saving change still counts as 1; the sign follows millis2 minus millis1.
     */
    public static int daysBetweenMillis(long millis1, long millis2) {
        double dayLength = 86400000.0;
        double diff = millis2 - millis1;
        return (int) Math.round(diff / dayLength);
    }

    /**
     * Both keys become local midnights and 8.64E7 is the number of milliseconds in a day; rounding
     * absorbs daylight-saving shifts, so a 25-hour gap gives 1.
     */
    public static int daysBetweenKeys(long key1, long key2) {
        Calendar c1 = calendarFromKey(key1);
        Calendar c2 = calendarFromKey(key2);
        double diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        return (int) Math.round(diff / 8.64E7);
    }

    /**
     * Reuses holder instead of making two calendars and overwrites its fields, so both keys are
     * read in the holder's own zone; a null holder falls back to daysBetweenKeys.
     */
    public static int daysBetweenWithCalendar(Calendar holder, long key1, long key2) {
        if (null == holder)
            return daysBetweenKeys(key1, key2);

        setCalendarFromKey(holder, key1);
        long ts1 = holder.getTimeInMillis();
        setCalendarFromKey(holder, key2);
        long ts2 = holder.getTimeInMillis();
        double diff = ts2 - ts1;
        return (int) Math.round(diff / 8.64E7);
    }

    /**
     * Days to add to reach the first day of millis's week, from 0 down to -6; e.g. with Sunday
     * first (0), a Wednesday (4) gives 1 - 4 = -3.
     */
    public static int weekStartOffset(Context context, long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = StepUtils.getFirstDayOfWeek(context);
        int offset = 0;
        switch (firstDayOfWeek) {
            case 0:
                offset = 1 - dayOfWeek;
                break;
            // Monday first: Sunday is the week's last day, so it goes back 6, and other days use 2
            // - dayOfWeek, a Wednesday giving -2.
            case 1:
                if (dayOfWeek == Calendar.SUNDAY)
                    offset = -6;
                else
                    offset = 2 - dayOfWeek;
                break;
            // Saturday first: a Saturday stays put, and other days go back dayOfWeek days, so a
            // Wednesday (4) goes back 4 to the previous Saturday.
            case 6:
                if (dayOfWeek == Calendar.SATURDAY)
                    offset = 0;
                else
                    offset = -dayOfWeek;
                break;
            // For other first days, the gap to the Calendar value firstDayOfWeek + 1 is pulled
            // back a week if it lies ahead; e.g. Tuesday (3) first and a Monday (2) gives 1, then
            // -6.
            default:
                int first = firstDayOfWeek + 1;
                offset = first - dayOfWeek;
                if (offset > 0) {
                    offset -= 7;
                }
                break;
        }
        return offset;
    }

    /**
     * Picks one of two patterns by the device's 24-hour setting and builds a new formatter in the
     * app locale from StepHelper.
     */
    public static SimpleDateFormat timeOfDayFormat(Context context) {
        SimpleDateFormat sdf;
        String format;
        if (DateFormat.is24HourFormat(context)) {
            format = StringDecoder.decode("", "");
        } else {
            format = StringDecoder.decode("", "");
        }
        sdf = new SimpleDateFormat(format, StepHelper.getAppLocale(context));
        return sdf;
    }

    /**
     * Same choice as timeOfDayFormat, but uses the locale of the resources' configuration, which
     * can differ from the app locale.
     */
    public static SimpleDateFormat timeOfDayFormatLocale(Context context) {
        SimpleDateFormat sdf;
        String format;
        if (DateFormat.is24HourFormat(context)) {
            format = StringDecoder.decode("", "");
        } else {
            format = StringDecoder.decode("", "");
        }

        sdf = new SimpleDateFormat(format, context.getResources().getConfiguration().locale);
        return sdf;
    }

    /**
     * Picks between two patterns by comparing the configuration locale's lowercase language code.
     */
    public static SimpleDateFormat localizedDateFormat(Context context) {
        SimpleDateFormat sdf;
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage().toLowerCase();
        if (lang.equals(StringDecoder.decode("", ""))) {
            final String format = StringDecoder.decode("", "");
            sdf = new SimpleDateFormat(format, locale);
        } else {
            final String format = StringDecoder.decode("", "");
            sdf = new SimpleDateFormat(format, locale);
        }
        return sdf;
    }


    /**
     * These four wrappers read the locale from the resources' configuration and hand it to
     * LocaleUtils; which pattern each one returns is set by the LocaleUtils method it calls, not
     * by the wrapper's name.
     */
    public static SimpleDateFormat dateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = LocaleUtils.getDateFormat(context, locale);
        return format;
    }

    public static SimpleDateFormat monthFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = LocaleUtils.getYearFormat(context, locale);
        return format;
    }

    public static SimpleDateFormat weekdayFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = LocaleUtils.getMonthYearFormat(context, locale);
        return format;
    }

    public static SimpleDateFormat yearFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = LocaleUtils.getFullDateFormat(context, locale);
        return format;
    }

    /**
     * Treats key as epoch milliseconds, not as a yyyyMMdd key, and formats it in the English
     * locale, whatever the device locale is.
     */
    public static String formatKeyEnglish(long key) {
        String format = StringDecoder.decode("", "");
        java.text.DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        Date today = new Date();
        today.setTime(key);
        String s = formatter.format(today);
        return s;
    }

    /**
     * Both dates are cut to local midnight first, so the times of day don't count; e.g. 23:00 on
     * one day to 01:00 on the next gives 1.
     */
    public static int daysBetweenDates(Date d1, Date d2) {
        // use floor dates
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        double diff = cal2.getTimeInMillis() - cal.getTimeInMillis();
        return (int) Math.round(diff / 8.64E7);
    }

    /**
     * value is in seconds: minutes come from truncating value/60 and seconds from the remainder,
     * both without fractions, so 125.7 gives 2 and 5.
     */
    public static String formatMinutesSeconds(Context context, float value, boolean hideZero) {
        int min = (int) (value / 60.0f);
        int sec = (int) (value - min * 60.0f);
        Locale l = StepHelper.getDefaultLocale();

        // A non-zero value under one second would show as zero; with hideZero set, only the two
        // unit labels are formatted, without numbers.
        if (min == 0 && sec == 0 && value != 0 && hideZero) {
            return String.format(l, StringDecoder.decode("", ""), context.getString(2131887457), context.getString(2131887459));
        } else {
            return String.format(l, StringDecoder.decode("", ""), min, context.getString(2131887457),
                    sec, context.getString(2131887459));
        }
    }

    /**
     * Same split as formatMinutesSeconds without labels; in the hideZero case a fixed text is
     * returned instead of the numbers.
     */
    public static String formatMinutesSecondsPlain(float value, boolean hideZero) {
        int min = (int) (value / 60.0f);
        int sec = (int) (value - min * 60.0f);

        if (min == 0 && sec == 0 && value != 0 && hideZero) {
            return StringDecoder.decode("", "");
        } else {
            return min + StringDecoder.decode("", "") + sec;
        }
    }

    public static int hourOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Packs hour and minute as hh*100 + mm in the default zone, so 14:05 gives 1405.
     */
    public static int hhmmFromMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        int value = hh * 100 + mm;
        return value;
    }

    // keys are encoded as HHmm
    public static int minutesBetweenKeys(long key1, long key2) {
        // Reads each key as hours (key/100) and minutes (key%100) and returns the gap in minutes;
        // e.g. 930 to 1045 gives 60 + 15 = 75, and the result is negative when key2 is earlier.
        int hhmm1 = (int) (key1 / 100L);
        int minutes1 = (int) (key1 % 100L);
        int hhmm2 = (int) (key2 / 100L);
        int minutes2 = (int) (key2 % 100L);
        int diff = (hhmm2 - hhmm1) * 60 + (minutes2 - minutes1);
        return diff;
    }

    /**
     * Returns the epoch milliseconds of the start of tomorrow, not a yyyyMMdd key.
     */
    public static long tomorrowKey() {
        return addDaysToCalendar(Calendar.getInstance(), 1);
    }

    /**
     * Splits seconds into truncated minutes and seconds and joins them with two context strings;
     * 95 gives 1, a label, 35 and a label.
     */
    public static String formatDurationLocalized(Context c, float duration) {
        int min = (int) (duration / 60.0f);
        int sec = (int) (duration - min * 60);
        return min + c.getString(2131887459) + sec + c.getString(2131887460);
    }

    // The names below are the ones the screens call; each maps onto a method above.

    public static long today() {
        return todayKey();
    }

    public static long getTodayStart() {
        return startOfTodayMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Start of the next day, when the day's counters roll over. */
    public static long nextMidnight() {
        // Same value as tomorrowKey: local midnight at the start of the next day, in milliseconds.
        return addDaysToCalendar(Calendar.getInstance(), 1);
    }

    public static long dayOf(Calendar c) {
        return keyFromCalendar(c);
    }

    public static long toDate(Calendar c) {
        return keyFromCalendar(c);
    }

    public static long getDayKey(Calendar c) {
        return keyFromCalendar(c);
    }

    /** A yyyyMMdd key as a calendar at the start of that day. */
    public static Calendar toCalendar(long key) {
        return calendarFromKey(key);
    }

    /** Days from one yyyyMMdd key to another. */
    public static int daysBetween(long key1, long key2) {
        return daysBetweenKeys(key1, key2);
    }

    /** Start of page index of a report: type 0 days, 1 weeks, 2 months, 3 years since 1970. */
    public static long getPageStartTime(int type, int index) {
        return millisFromUnitOffset(type, index);
    }

    public static long getPeriodStart(int type, int index) {
        return millisFromUnitOffset(type, index);
    }

    public static int getWeekStartOffset(Context context, long millis) {
        return weekStartOffset(context, millis);
    }

    public static SimpleDateFormat getDateFormat(Context context) {
        return dateFormat(context);
    }

    public static SimpleDateFormat getSameYearWeekFormat(Context context) {
        return dateFormat(context);
    }

    public static SimpleDateFormat getDateYearFormat(Context context) {
        return yearFormat(context);
    }

    public static SimpleDateFormat getDateFormatWithYear(Context context) {
        return yearFormat(context);
    }

    public static SimpleDateFormat getDiffYearWeekFormat(Context context) {
        return yearFormat(context);
    }

    public static SimpleDateFormat getMonthYearFormat(Context context) {
        return weekdayFormat(context);
    }

    /** The month name alone, for a month of the current year. */
    public static SimpleDateFormat getMonthFormat(Context context) {
        // LLLL is SimpleDateFormat's stand-alone full month name, read in the configuration
        // locale.
        return new SimpleDateFormat("LLLL", context.getResources().getConfiguration().locale);
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        return timeOfDayFormat(context);
    }

    /** Hours with one decimal, and the hour unit when withUnit is set. */
    public static String formatHours(Context context, float hours, boolean withUnit) {
        // %.1f rounds to one decimal in the app locale, so 2.46 gives 2.5, with a comma in locales
        // that use one.
        String value = String.format(StepHelper.getDefaultLocale(), "%.1f", hours);
        return withUnit ? value + " " + context.getString(R.string.str_unit_hour) : value;
    }

    /** A duration in minutes as hours and minutes, or minutes alone under an hour. */
    public static String formatDuration(Context context, float minutes) {
        // Rounds to whole minutes first, so 59.6 becomes 60 and takes the hour branch as 1 hour 0
        // min, while 125.4 gives 2 hours 5 min.
        int total = Math.round(minutes);
        int min = total % 60;
        if (total < 60) {
            return min + " " + context.getString(R.string.min);
        }
        return (total / 60) + " " + context.getString(R.string.str_unit_hour) + " " + min + " " + context.getString(R.string.min);
    }

    public static String formatMinutes(Context context, float minutes, boolean withUnit) {
        // Without the unit, the text is only the rounded minute count, not split into hours.
        return withUnit ? formatDuration(context, minutes) : String.valueOf(Math.round(minutes));
    }

    /** Calendars are made per call with the default zone, so only that zone is reset. */
    public static void onTimezoneChanged() {
        // Passing null makes the next TimeZone.getDefault() read the system zone again.
        java.util.TimeZone.setDefault(null);
    }
}
