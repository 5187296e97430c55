package dialog;

import android.content.Context;

import app.dialog2.NotificationDialog;
import steptracker.stepcounter.pedometer.R;

/** Asked when the warm-up is left early: start the walk now, or go on warming up. */
public class WarmUpDialog extends NotificationDialog {

    public WarmUpDialog(Context context, boolean alternate, String startAction, boolean cancelable,
                        String continueAction) {
        super(context, alternate, startAction, cancelable, continueAction);
    }

    @Override
    protected int getTitleRes() {
        return R.string.warm_up_quit_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.warm_up_quit_message;
    }

    @Override
    protected int getPositiveRes() {
        return R.string.start_walking;
    }
}
