package app.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The keep-alive permission sheet on its own: the rows of the settings that keep the counter
 * running. Forced, it can only be closed by its own buttons.
 */
public class PermissionDialog extends BaseRatingDialog {
    private boolean forced;

    public static PermissionDialog newInstance(String source) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.setSource(source);
        return dialog;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    @Override
    public boolean isDialogCancelable() {
        return !forced;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return !forced && super.isCanceledOnTouchOutside();
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_keep_alive_notice;
    }

    @Override
    protected int setupViews(Context context, View view) {
        ((TextView) view.findViewById(R.id.rate_title)).setText(R.string.permission_dialog_title);
        ((TextView) view.findViewById(R.id.rate_message)).setText(R.string.keep_alive_message);
        return 0;
    }
}
