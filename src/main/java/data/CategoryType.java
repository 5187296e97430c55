/*
 * Links each daily workout category to a numeric id and two string resources, a title and a
 * description, which are resolved against the caller's context when asked. The ids run from 0 to 6
 * in declaration order, so they equal ordinal(). Reordering or inserting entries would shift the
 * ordinals but not the ids.
 */
package data;

import android.content.Context;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The daily workout categories, by the id the Today tab's entries and the category list use.
 */
public enum CategoryType {
    STRETCH(0, R.string.daily_category_stretch, R.string.daily_category_stretch_des),
    FACE(1, R.string.daily_category_face, R.string.daily_category_face_des),
    PAIN(2, R.string.daily_category_pain, R.string.daily_category_pain_des),
    CORRECTION(3, R.string.daily_category_correction, R.string.daily_category_correction_des),
    WARM_UP(4, R.string.daily_category_warm_up, R.string.daily_category_warm_up_des),
    FAST_WORKOUT(5, R.string.daily_category_fast, R.string.daily_category_fast_des),
    BODY_FOCUS(6, R.string.daily_category_body_focus, R.string.daily_category_body_focus_des);

    private final int id;
    private final int titleRes;
    private final int subtitleRes;

    CategoryType(int id, int titleRes, int subtitleRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }

    public int getId() {
        return id;
    }

    /**
     * The string is resolved on each call, so the text follows the given context's current locale.
     */
    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public String getSubtitle(Context context) {
        return context.getString(subtitleRes);
    }
}
