package app.countdown;

import android.content.Context;

import java.util.Locale;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Times of the exercise player: shown as m:ss, spoken as minutes and seconds. */
public class TimeFormatter {

    /** 65000 ms gives "01:05". */
    public static String format(long millis) {
        return formatTime((int) (millis / 1000));
    }

    /** 65 s gives "01:05". */
    public static String formatTime(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 65 s gives "1 minute 5 seconds", in the words the voice speaks. */
    public static String formatSeconds(Context context, int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (minutes > 0) {
            text.append(context.getResources().getQuantityString(R.plurals.daily_minutes, minutes, minutes));
        }
        if (rest > 0 || minutes == 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(context.getResources().getQuantityString(R.plurals.daily_seconds, rest, rest));
        }
        return text.toString();
    }
}
