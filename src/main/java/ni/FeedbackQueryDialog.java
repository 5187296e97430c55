/*
 * An AlertDialog wired so each outcome reaches one FeedbackQueryListener: yes calls onPositive, no
 * calls onNegative, and any way of closing calls onDismiss.
 */
package ni;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Asks whether the user likes the app: yes leads to rating, no to telling what is wrong. */
public class FeedbackQueryDialog extends AlertDialog {
    public FeedbackQueryDialog(Context context, final FeedbackQueryListener listener) {
        super(context);
        setMessage(context.getString(R.string.feedback_query_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositive();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegative();
            }
        });
        // A button click also closes the dialog, so this runs after either button. The listener
        // then sees onPositive or onNegative followed by onDismiss, while back or an outside tap
        // gives only onDismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
