/*
 * Builds a dialog whose positive button hands off to DeviceUtils.openNotificationSettings and
 * whose negative button only closes it. ExactAlarmDialog reuses this title, message and cancel
 * button and replaces the positive action.
 */
package ej;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Asks to turn the app's notifications on (the step count lives there); opens that setting. */
public class NotifySettingsDialog extends AlertDialog {
    public NotifySettingsDialog(Context context) {
        super(context);
        setTitle(R.string.notify_settings_title);
        setMessage(context.getString(R.string.notify_settings_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceUtils.openNotificationSettings(context);
            }
        });
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it after
        // any click.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
