package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Asks to confirm leaving without saving; the alternate wording is for a running workout. */
public class ConfirmDialog extends NotificationDialog {

    public ConfirmDialog(Context context, boolean alternate) {
        super(context, alternate, null, true, null);
    }

    @Override
    protected int getTitleRes() {
        return alternate ? R.string.confirm_quit_workout_title : R.string.confirm_discard_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.confirm_discard_message;
    }

    @Override
    protected int getPositiveRes() {
        return android.R.string.ok;
    }
}
