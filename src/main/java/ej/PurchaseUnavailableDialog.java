package ej;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Tells that purchases can't be made on this device (no Google Play billing). */
public class PurchaseUnavailableDialog extends AlertDialog {
    public PurchaseUnavailableDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.purchase_unavailable));
        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), (OnClickListener) null);
    }
}
