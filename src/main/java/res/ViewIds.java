/*
 * Holds twelve view ids as int constants copied from the app's R class, so callers can find these
 * views without importing that R class.
 */
package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    /**
     * Each value is fixed from R when the class is compiled, so a removed or renamed id in the
     * layouts fails the build here rather than at runtime.
     */
    public static final int switch_one = R.id.switch_one;
    public static final int switch_two = R.id.switch_two;
    public static final int switch_three = R.id.switch_three;
    public static final int rate_button = R.id.rate_button;
    public static final int close_button = R.id.close_button;
    public static final int not_now_button = R.id.not_now_button;
    public static final int feedback_text = R.id.feedback_text;
    public static final int message_text = R.id.message_text;
    public static final int rating_layout = R.id.rating_layout;
    public static final int rating_message = R.id.rating_message;
    public static final int rating_image = R.id.rating_image;
    public static final int off_message_layout = R.id.off_message_layout;

    private ViewIds() {
    }
}
