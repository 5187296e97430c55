package dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import bj.ActivityLauncher;
import app.util.ServiceStateHelper;
import steptracker.stepcounter.pedometer.R;

/**
 * Asked once a regular water logger has added a cup: turn on the drink-water reminders? "Turn
 * on" sets the water reminder switch and schedules the next reminder.
 */
public class WaterDialog extends AppCompatDialog {
    public WaterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_water_reminder);
        findViewById(R.id.btn_water_turn_on).setOnClickListener(v -> {
            ActivityLauncher.isWaterReminderOn(getContext(), true);
            ServiceStateHelper.scheduleWaterReminder(getContext());
            dismiss();
        });
        findViewById(R.id.btn_water_later).setOnClickListener(v -> dismiss());
    }
}
