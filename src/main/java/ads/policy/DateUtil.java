/*
 * Converts between day numbers packed as year*10000 + month*100 + day and millisecond times, and
 * compares times by their formatted day string.
 */
package ads.policy;

import app.base.StringDecoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Both parsed times keep the current time of day, so the difference counts whole days. Across
     * a daylight-saving shift, integer division can come out one day short.
     */
    public static int daysBetween(int i, int i2) {
        long start = parseDate(i);
        return (int) ((parseDate(i2) - start) / 86400000);
    }

    public static int todayDate() {
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode("", "")));
        return (instance.get(1) * 10000) + ((instance.get(2) + 1) * 100) + instance.get(5);
    }

    public static String formatDate(long j) {
        DateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH);
        Date date = new Date();
        date.setTime(j);
        return simpleDateFormat.format(date);
    }

    public static long parseDate(int i) {
        Calendar instance = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are year, month and day of month; months are zero-based,
        // which is why one is subtracted.
        instance.set(1, i / 10000);
        instance.set(2, ((i % 10000) / 100) - 1);
        instance.set(5, i % 100);
        return instance.getTimeInMillis();
    }

    public static boolean isSameDay(long j, long j2) {
        return formatDate(j).equals(formatDate(j2));
    }
}
