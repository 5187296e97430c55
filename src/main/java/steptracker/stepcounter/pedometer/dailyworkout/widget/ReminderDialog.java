/*
 * An AlertDialog whose two buttons both end in answer. The positive button stores the daily
 * reminder switch as on before the optional callback hears true. The negative button only reports
 * false.
 */
package steptracker.stepcounter.pedometer.dailyworkout.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.util.AppSettings;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Offers the daily workout reminder: turning it on sets the switch the notification service reads
 * before it reminds of the day's workout.
 */
public class ReminderDialog extends AlertDialog {

    public interface Callback {
        void onReminderSet(boolean on);
    }

    /**
     * Optional and set after construction; answer skips it when null, so the dialog works without
     * one.
     */
    private Callback callback;

    public ReminderDialog(Context context) {
        super(context);
        setTitle(R.string.daily_reminder_title);
        // Both buttons are added in the constructor; no message is set here, so a caller calls
        // setMessage before showing.
        setButton(BUTTON_POSITIVE, context.getString(R.string.turn_on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(true);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(false);
            }
        });
    }

    /** An empty message shows the default text. */
    @Override
    public void setMessage(CharSequence message) {
        // TextUtils.isEmpty also treats null as empty, so a null message shows the default text
        // too.
        super.setMessage(TextUtils.isEmpty(message) ? getContext().getString(R.string.daily_reminder_message) : message);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void answer(boolean on) {
        // Only the positive answer writes the switch; cancelling leaves any earlier value as it
        // was and never turns it off.
        if (on) {
            AppSettings.saveBoolean(getContext(), "key_reminder_daily_switch", true);
        }
        if (callback != null) {
            callback.onReminderSet(on);
        }
    }
}
