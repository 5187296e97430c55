/*
 * Builds an AlertDialog on each show around an inflated layout whose time label opens a
 * TimePickerDialog. The picked time lives in the time field until confirm reads it. setFromType
 * and setCallback must come before a button is tapped: fromType decides whether confirm writes any
 * settings, and callback hears which button was pressed.
 */
package steptracker.stepcounter.pedometer.dailyworkout.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ej.TimePickerDialog;
import pedometer.steptracker.calorieburner.stepcounter.R;
import util.ActivityLauncher;

/**
 * Offered once, after the first daily workout: when to be reminded of the next one. The time
 * shows as text (a tap opens the time picker); "set" stores it as the daily-exercise reminder
 * time (HHMM, like key_reminder_daily_time) and turns that reminder on, then tells the callback.
 */
public class ReminderSetDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private String fromType;
    private Callback callback;
    /**
     * Time of day as HHMM, e.g. 2145 for 21:45; read from the stored setting in the constructor
     * and changed by the picker.
     */
    private int time;

    public ReminderSetDialog(Context context) {
        this.context = context;
        long stored = ActivityLauncher.getLong(context, "key_reminder_daily_time", -1L);
        // With nothing stored (-1), the default is 8 * 100 + 30 = 830, i.e. 08:30; a stored value
        // is narrowed to int, which any HHMM value fits.
        this.time = stored < 0 ? 8 * 100 + 30 : (int) stored;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        // Inflated with no parent, because the AlertDialog supplies the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_set, null);
        final TextView timeText = view.findViewById(R.id.tv_reminder_set_time);
        timeText.setText(ActivityLauncher.formatTime(context, time));
        timeText.setOnClickListener(v -> {
            // The picker starts at the current field value, so a second tap reopens it at the last
            // picked time.
            TimePickerDialog picker = new TimePickerDialog(context, 3, time);
            picker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(int hhmm) {
                    // Only the field and the label change here; nothing is stored until the set
                    // button calls confirm.
                    time = hhmm;
                    timeText.setText(ActivityLauncher.formatTime(context, time));
                }

                // Cancelling the picker keeps the earlier time.
                @Override
                public void cancel() {
                }
            });
            picker.show();
        });
        // A new AlertDialog is built on every show call; the negative button reports onCancel
        // without writing any setting.
        new AlertDialog.Builder(context)
                .setTitle(R.string.schedule_next_workout)
                .setView(view)
                .setPositiveButton(R.string.daily_reminder_set, (dialog, which) -> confirm())
                .setNegativeButton(R.string.not_now, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    private void confirm() {
        // Settings are written only when fromType equals "type_from_daily"; for any other or unset
        // fromType, the set button just calls onConfirm.
        if ("type_from_daily".equals(fromType)) {
            ActivityLauncher.putLong(context, "key_reminder_daily_time", time);
            ActivityLauncher.putBoolean(context, "key_reminder_daily_switch", true);
        }
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
