package pi;

import android.content.Context;
import android.content.Intent;

import bj.ActivityLauncher;
import steptracker.stepcounter.pedometer.ReminderActivity;
import xi.EntrySource;

/** The Settings tab, over the settings dashboard. */
public class SettingsFragment extends app.fragments.DashboardFragment {
    /** Opens a setting from outside the tab: the notification entry opens the reminder settings. */
    public static void open(Context context, EntrySource source) {
        if (source == EntrySource.NOTIFICATION) {
            ActivityLauncher.startActivitySafely(context, new Intent(context, ReminderActivity.class));
        }
    }
}
