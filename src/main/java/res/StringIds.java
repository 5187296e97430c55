/*
 * Holds seven rating message string ids and one button string id as int constants copied from the
 * app's R class.
 */
package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    public static final int rating_message_1 = R.string.rating_message_1;
    public static final int rating_message_2 = R.string.rating_message_2;
    public static final int rating_message_3 = R.string.rating_message_3;
    public static final int rating_message_4 = R.string.rating_message_4;
    public static final int rating_message_5 = R.string.rating_message_5;
    public static final int rating_message_6 = R.string.rating_message_6;
    public static final int rating_message_7 = R.string.rating_message_7;
    /**
     * The field name and the resource name differ here: ok holds the id of btn_ok.
     */
    public static final int ok = R.string.btn_ok;

    private StringIds() {
    }
}
