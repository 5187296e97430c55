/*
 * Builds a rationale dialog whose two buttons each fire a caller-given action through
 * ActivityPermissionDialog.send: one to retry the request, one to close.
 */
package ej;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Says why steps need the physical-activity permission; allowing sends retryAction. */
public class PermissionRationaleDialog extends AlertDialog {
    public PermissionRationaleDialog(Context context, String retryAction, String closeAction) {
        super(context);
        setTitle(R.string.activity_permission_title);
        setMessage(context.getString(R.string.activity_permission_message));
        // Because the dialog is not cancelable, back or an outside tap can't close it; one of the
        // two actions is always sent.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.allow), ActivityPermissionDialog.send(context, retryAction));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), ActivityPermissionDialog.send(context, closeAction));
    }
}
