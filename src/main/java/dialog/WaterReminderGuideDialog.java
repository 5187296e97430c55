/*
 * Builds the dialog in its constructor from fixed texts. A tap on turn on sets the water reminder
 * switch and then schedules the reminder, and either button closes the dialog after its action.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.util.ServiceStateHelper;
import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Suggests the water reminder; turning it on sets its switch and schedules the next reminder. */
public class WaterReminderGuideDialog extends AlertDialog {
    public WaterReminderGuideDialog(Context context) {
        super(context);
        setTitle(R.string.water_reminder_guide_title);
        setMessage(context.getString(R.string.water_reminder_guide_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.turn_on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityLauncher.isWaterReminderOn(context, true);
                ServiceStateHelper.scheduleWaterReminder(context);
            }
        });
        // Cast to pick the listener overload; with no listener, the button only dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
