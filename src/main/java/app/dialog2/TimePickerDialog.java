/*
 * Wraps the platform time picker. It opens at the hour and minute of a timestamp, in the device's
 * time zone, and follows the system's 24-hour setting.
 */
package app.dialog2;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/** Picks a time of day, starting at the given moment (0 or less: now). */
public class TimePickerDialog extends android.app.TimePickerDialog {

    public TimePickerDialog(Context context, long timeMillis) {
        // The calendar is built by a static helper, because the call to the other constructor must
        // come first.
        this(context, calendarOf(timeMillis));
    }

    private TimePickerDialog(Context context, Calendar start) {
        super(context, null, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
    }

    private static Calendar calendarOf(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        // Zero or less keeps the current time, so 0 opens the picker at now, not at midnight of
        // 1970.
        if (timeMillis > 0) {
            calendar.setTimeInMillis(timeMillis);
        }
        return calendar;
    }
}
