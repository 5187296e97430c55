/*
 * Puts the location rationale into the base prompt layout. Its actions are null, so either button
 * only closes it and sends nothing.
 */
package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Explains, before the system asks, why a walking workout needs the location. */
public class LocationSettingsDialog extends NotificationDialog {

    public LocationSettingsDialog(Context context) {
        // The back key can close it, but a touch outside cannot, because the base sets that.
        super(context, false, null, true, null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.location_rationale_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.location_rationale_message;
    }

    @Override
    protected int getPositiveRes() {
        return android.R.string.ok;
    }
}
