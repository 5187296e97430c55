/*
 * Reuses the base prompt with the step-counting texts. The base gets null actions, so a click
 * sends no broadcast and only closes the prompt.
 */
package app.dialog2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/** Explains how steps are counted; its one button closes it. */
public class InfoDialog extends NotificationDialog {

    public InfoDialog(Context context) {
        super(context, false, null, true, null);
    }

    /**
     * The base constructor calls this before any subclass field is set, so it must return a
     * constant.
     */
    @Override
    protected int getTitleRes() {
        return R.string.info_dialog_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.info_dialog_message;
    }

    @Override
    protected int getPositiveRes() {
        return R.string.got_it;
    }
}
