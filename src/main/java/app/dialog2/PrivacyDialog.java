package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Tells what the backup keeps and where, from the backup sheet's "more". */
public class PrivacyDialog extends AlertDialog {

    public PrivacyDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.backup_privacy_message));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.feedback_ok), (d, which) -> {
        });
    }
}
