package app.util;

import android.content.Context;
import android.util.SparseIntArray;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** The voice coach's sentence templates, by their numbers. */
public final class StringResolver {
    private static final SparseIntArray TEMPLATES = new SparseIntArray();

    static {
        TEMPLATES.put(11, R.string.template_duration);
        TEMPLATES.put(12, R.string.template_calories);
        TEMPLATES.put(13, R.string.template_distance);
        TEMPLATES.put(14, R.string.template_pace);
        TEMPLATES.put(16, R.string.template_label_minutes);
        TEMPLATES.put(27, R.string.template_label_seconds);
    }

    private StringResolver() {
    }

    /** The template in the app's current language (-1); "" for a number with no template. */
    public static String getTemplate(Context context, int language, int id) {
        int res = TEMPLATES.get(id);
        return res == 0 ? "" : context.getString(res);
    }
}
