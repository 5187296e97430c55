/*
 * Builds a dialog that back or an outside tap can't cancel, so it ends only through one of its two
 * buttons or close(). Each button only broadcasts its action locally, and the receivers decide
 * what happens; the dialog closes after the broadcast.
 */
package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Asks for the physical-activity permission once the system no longer asks: the positive button
 * sends positiveAction (to open the app's settings), the negative one negativeAction.
 */
public class ActivityPermissionDialog extends AlertDialog {
    public ActivityPermissionDialog(Context context, String positiveAction, String negativeAction) {
        super(context);
        setTitle(R.string.activity_permission_title);
        setMessage(context.getString(R.string.activity_permission_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), send(context, positiveAction));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), send(context, negativeAction));
    }

    /**
     * Makes a listener that sends a new Intent with the given action through
     * LocalBroadcastManager, which reaches only receivers registered in this app's process.
     */
    static DialogInterface.OnClickListener send(Context context, String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
            }
        };
    }

    public void close() {
        dismiss();
    }
}
