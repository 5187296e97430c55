/*
 * Builds a warning dialog whose positive button opens the system's internal storage settings
 * through DeviceUtils.startActivitySafely, and whose negative button only closes it.
 */
package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Warns that the phone's storage is nearly full, which can lose step data; opens storage settings. */
public class StorageDialog extends AlertDialog {
    public StorageDialog(Context context) {
        super(context);
        setTitle(R.string.storage_low_title);
        setMessage(context.getString(R.string.storage_low_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is a plain settings action with no package URI, so it opens the general
                // storage screen rather than an entry for this app.
                DeviceUtils.startActivitySafely(context, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
