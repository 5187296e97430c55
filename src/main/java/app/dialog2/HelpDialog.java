package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Help on the notification settings: why the step notification stays and how to quiet it. */
public class HelpDialog extends NotificationDialog {

    public HelpDialog(Context context) {
        super(context, false, null, true, null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.notification_help_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.notification_help_message;
    }

    @Override
    protected int getPositiveRes() {
        return R.string.got_it;
    }
}
