/*
 * Builds the whole dialog in its constructor: the positive button opens InstructionsActivity with
 * true and the caller's from value, and the negative one only closes it.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.InstructionsActivity;

/** Tells that steps may stop being counted and opens the fix-counting-issue help page. */
public class FixIssueDialog extends AlertDialog {
    public FixIssueDialog(Context context, String from) {
        super(context);
        setTitle(R.string.how_to_fix_issue);
        setMessage(context.getString(R.string.fix_issue_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.fix_issue_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InstructionsActivity.start(context, true, from);
            }
        });
        // The cast picks the listener overload of setButton over the Message one; a null listener
        // leaves the button to just dismiss.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
