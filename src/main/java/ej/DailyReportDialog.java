package ej;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Yesterday's steps, shown once a day on the main screen. Showing it stamps the day, so it isn't
 * shown again before tomorrow.
 */
public class DailyReportDialog extends AlertDialog {
    public DailyReportDialog(Context context) {
        super(context);
        int steps = ActivityLauncher.getYesterdaySteps(context);
        int goal = ActivityLauncher.getGoal(context);
        setTitle(R.string.daily_report_title);
        setMessage(context.getString(steps >= goal ? R.string.daily_report_reached : R.string.daily_report_steps, steps, goal));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        ActivityLauncher.putLong(getContext(), "key_last_show_daily_report_time", System.currentTimeMillis());
        super.show();
    }
}
