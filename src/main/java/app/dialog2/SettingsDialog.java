/*
 * A prompt that leads to the system settings. It overrides the positive label with a fixed one, so
 * alternate changes nothing it shows. The base click handler still broadcasts positiveAction or
 * targetAction.
 */
package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Asks to open the system settings a feature needs (the positive action opens them). */
public class SettingsDialog extends NotificationDialog {

    public SettingsDialog(Context context, boolean alternate, String positiveAction, boolean cancelable,
                          String targetAction) {
        // cancelable only controls the back key; closing that way sends no broadcast, because the
        // base handles only button clicks.
        super(context, alternate, positiveAction, cancelable, targetAction);
    }

    @Override
    protected int getTitleRes() {
        return R.string.settings_dialog_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.settings_dialog_message;
    }

    @Override
    protected int getPositiveRes() {
        return R.string.open_settings;
    }
}
