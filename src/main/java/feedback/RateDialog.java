package feedback;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import bj.RateHelper;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Asks for a rating. In the rate layout the positive button opens the app's store page; in the
 * default layout it opens the in-app rating prompt.
 */
public class RateDialog extends AlertDialog {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_RATE_LAYOUT = 1;

    private int mode = MODE_DEFAULT;

    public RateDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        super(activity);
        setTitle(R.string.rate_us);
        setMessage(activity.getString(R.string.rate_us_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.rate_us), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == MODE_RATE_LAYOUT) {
                    RateHelper.showGoogleRate(activity, "debug");
                } else {
                    RateHelper.showRate(activity, "debug");
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.btn_cancel), (OnClickListener) null);
        setOnDismissListener(listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
