package calc;

import java.util.Locale;

/**
 * Formats the calories a workout burns: whole numbers as they are, others with one decimal.
 */
public class NumberFormatter {

    public static String formatCalories(double calories) {
        double rounded = Math.round(calories * 10) / 10.0;
        if (rounded == Math.floor(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.format(Locale.getDefault(), "%.1f", rounded);
    }
}
