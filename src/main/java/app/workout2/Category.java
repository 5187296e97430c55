package app.workout2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/**
 * The groups the daily workouts are listed in. type is the id the exercises name their category
 * by, key names the group in stored orders, and mode says which workout set shows it (0 or 1, 2
 * for both).
 */
public enum Category {
    HEADER(0, "header", 2, R.string.category_header_title, R.string.category_header_description, R.drawable.category_header),
    RECENT(1, "recent", 2, R.string.category_recent_title, R.string.category_recent_description, R.drawable.category_recent),
    PRIMARY(2, "primary", 2, R.string.category_primary_title, R.string.category_primary_description, R.drawable.category_primary),
    SECONDARY(3, "secondary", 2, R.string.category_secondary_title, R.string.category_secondary_description, R.drawable.category_secondary);

    private final int type;
    private final String key;
    private final int mode;
    private final int titleRes;
    private final int descriptionRes;
    private final int imageRes;

    Category(int type, String key, int mode, int titleRes, int descriptionRes, int imageRes) {
        this.type = type;
        this.key = key;
        this.mode = mode;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
    }

    /** The groups a workout set lists, header first. */
    public static Category[] forMode(Context context, int mode) {
        return values();
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public String getName(Context context) {
        return getTitle(context);
    }

    public String getDescription(Context context) {
        return context.getString(descriptionRes);
    }

    public int getImageRes() {
        return imageRes;
    }
}
