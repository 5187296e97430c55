/*
 * The location-permission prompt, built on the base layout. The base click handler broadcasts the
 * caller's positiveAction or targetAction; a listener of those actions carries out the request.
 */
package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Asks for the location permission before a walk's route is tracked (or for the settings). */
public class PermissionDialog extends NotificationDialog {

    public PermissionDialog(Context context, boolean alternate, String positiveAction, boolean cancelable,
                            String targetAction) {
        super(context, alternate, positiveAction, cancelable, targetAction);
    }

    @Override
    protected int getTitleRes() {
        return R.string.location_permission_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.location_permission_message;
    }

    @Override
    protected int getPositiveRes() {
        // Only this label depends on alternate; the broadcast for the positive button is the same
        // in both wordings.
        return alternate ? R.string.open_settings : R.string.allow;
    }
}
