/*
 * Shows the refusal texts in the base prompt. The caller's actions pass through, so the base click
 * handler broadcasts positiveAction for the positive button and targetAction for the other.
 */
package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Tells that the location permission was refused and asks again (or for the settings). */
public class PermissionDeniedDialog extends NotificationDialog {

    public PermissionDeniedDialog(Context context, boolean alternate, String positiveAction, boolean cancelable,
                                  String targetAction) {
        super(context, alternate, positiveAction, cancelable, targetAction);
    }

    @Override
    protected int getTitleRes() {
        return R.string.location_denied_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.location_denied_message;
    }

    @Override
    protected int getPositiveRes() {
        // With alternate, the button is labelled "open settings" instead of "allow". Only the
        // label changes; the same positiveAction is broadcast either way.
        return alternate ? R.string.open_settings : R.string.allow;
    }
}
