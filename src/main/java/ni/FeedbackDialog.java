package ni;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

/** Invites the user to tell what to improve; its button opens the feedback screen. */
public class FeedbackDialog extends AlertDialog {

    public static final int MODE_NORMAL = 0;
    /** Shown after a rating: the feedback is tagged as coming from the rate prompt. */
    public static final int MODE_RATE = 1;

    private int mode = MODE_NORMAL;

    public FeedbackDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        super(activity);
        setMessage(activity.getString(R.string.feedback_invite_message));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.feedback_invite_send),
                (d, which) -> MyFeedbackActivity.start(activity, mode == MODE_RATE ? "rate" : "main"));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.not_now), (d, which) -> {
        });
        setOnDismissListener(listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
