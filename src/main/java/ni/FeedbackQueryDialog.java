package ni;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Asks once whether the user likes the app: yes leads to a rating, no to the low-rate help. */
public class FeedbackQueryDialog extends AlertDialog {

    public FeedbackQueryDialog(Context context, FeedbackQueryListener listener) {
        super(context);
        setMessage(context.getString(R.string.feedback_query_message));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.feedback_query_yes),
                (d, which) -> listener.onPositive());
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.feedback_query_no),
                (d, which) -> listener.onNegative());
        setOnDismissListener(d -> listener.onDismiss());
    }
}
