package app.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The keep-alive sheet shown when counting was found stopped: it names the settings that keep
 * the counter running. A sheet that is not retryable offers no "later".
 */
public class ErrorCode extends BaseRatingDialog {

    private boolean retryable = true;

    public static ErrorCode fromKey(String source) {
        ErrorCode dialog = new ErrorCode();
        dialog.setSource(source);
        return dialog;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_keep_alive_notice;
    }

    @Override
    protected int setupViews(Context context, View view) {
        ((TextView) view.findViewById(R.id.rate_title)).setText(R.string.keep_alive_stopped_title);
        ((TextView) view.findViewById(R.id.rate_message)).setText(R.string.keep_alive_message);
        view.findViewById(R.id.cancel_button).setVisibility(retryable ? View.VISIBLE : View.GONE);
        return 0;
    }
}
