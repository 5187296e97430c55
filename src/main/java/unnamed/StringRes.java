/*
 * String ids for the explore my-training and tips modules; each constant is the R.string id of the
 * same name, so the text comes from the string resources.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringRes {
    public static final int explore_my_training_title = R.string.explore_my_training_title;
    public static final int explore_tips_default_name = R.string.explore_tips_default_name;
    public static final int explore_add_training = R.string.explore_add_training;
    public static final int explore_exercise_unit = R.string.explore_exercise_unit;

    private StringRes() {
    }
}
