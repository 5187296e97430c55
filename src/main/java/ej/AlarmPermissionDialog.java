/*
 * Builds an alert dialog whose positive button opens the system screen where this app may be
 * allowed to schedule exact alarms, and whose negative button only closes it. The settings intent
 * goes through DeviceUtils.startActivitySafely with a package: URI naming this app, so the screen
 * opens on its own entry.
 */
package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Asks to allow exact alarms, which the reminders and the midnight reset need; opens that setting. */
public class AlarmPermissionDialog extends AlertDialog {
    public AlarmPermissionDialog(Context context) {
        super(context);
        setTitle(R.string.alarm_permission_title);
        setMessage(context.getString(R.string.alarm_permission_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from API 31, so on older
                // versions the button just closes the dialog.
                if (Build.VERSION.SDK_INT >= 31) {
                    DeviceUtils.startActivitySafely(context, new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + context.getPackageName())));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
