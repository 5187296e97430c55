package config;

import java.util.Calendar;

/** Calendar helpers of the Today week card. */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /** Midnight of the first of the seven days the week card shows (six days before today). */
    public static long currentWeekStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -6);
        return c.getTimeInMillis();
    }
}
