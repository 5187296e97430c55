/*
 * Layout ids for the workout instruction screens; each constant equals the R.layout id of the same
 * name.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class LayoutRes2 {
    public static final int item_replace_action = R.layout.item_replace_action;
    public static final int item_instruction = R.layout.item_instruction;
    public static final int item_instruction_edit = R.layout.item_instruction_edit;
    public static final int item_instruction_list = R.layout.item_instruction_list;
    public static final int activity_workout_download_ins = R.layout.activity_workout_download_ins;
    public static final int recycler_header = R.layout.recycler_header;

    private LayoutRes2() {
    }
}
