package ej;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Confirms that Google Fit is connected and steps will be synced to it. */
public class FitConnectedDialog extends AlertDialog {
    public FitConnectedDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.fit_connected));
        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), (OnClickListener) null);
    }
}
