/*
 * Gives plurals resource ids of the level sets the names their callers use. A plurals id yields a
 * form chosen by a quantity when it is resolved, not a fixed text.
 */
package app.progress;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Plurals of the level (achievement) sets under the names their callers use. */
public final class UnitLabelIds {
    public static final int itemValue = R.plurals.level_item_value;
    public static final int countValue = R.plurals.level_count_value;
    public static final int storedDetail = R.plurals.level_stored_detail;
    public static final int countLabel = R.plurals.level_count_label;
    public static final int countDetail = R.plurals.level_count_detail;
    /**
     * imageLabel and imageDetail resolve to steps plurals, while quantityDetail and unitLabelF
     * resolve to days plurals.
     */
    public static final int imageLabel = R.plurals.level_steps_label;
    public static final int imageDetail = R.plurals.level_steps_detail;
    public static final int quantityDetail = R.plurals.level_days_detail;
    public static final int unitLabelF = R.plurals.level_days;

    private UnitLabelIds() {
    }
}
