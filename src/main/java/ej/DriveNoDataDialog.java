package ej;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Tells that the signed-in Drive account holds no backup to restore. */
public class DriveNoDataDialog extends AlertDialog {
    public DriveNoDataDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.drive_no_data));
        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), (OnClickListener) null);
    }
}
