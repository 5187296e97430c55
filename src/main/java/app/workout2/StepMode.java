package app.workout2;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppSettings;
import steptracker.stepcounter.pedometer.R;

/**
 * The goal header of the Today page's daily list: shown while new, refreshed or selected, and
 * until the user starts it. index is the category the header was selected for (-1 none); value
 * and unit are the step goal it shows.
 */
public class StepMode {
    public static final int STATUS_NEW = 0;
    public static final int STATUS_SELECTED = 1;
    public static final int STATUS_REFRESH = 2;
    public static final int STATUS_UNFINISHED = 3;
    public static final int STATE_STARTED = 1;

    private static final String PREFS = "daily_step_mode";

    public final int status;
    public int index;
    public String value = "";
    public String unit = "";

    public StepMode(int status, int index) {
        this.status = status;
        this.index = index;
    }

    public StepMode(int status) {
        this(status, defaultIndex());
    }

    public static int defaultIndex() {
        return -1;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getStatus(Context context) {
        return prefs(context).getInt("status", STATUS_NEW);
    }

    /** Starting the header's goal ends the new / refreshed / selected status. */
    public static void setState(Context context, int state) {
        prefs(context).edit().putInt("state", state).putInt("status", STATUS_UNFINISHED).apply();
    }

    public void saveStatus(Context context, int status) {
        prefs(context).edit().putInt("status", status).putInt("index", index).apply();
    }

    /** Reads the selected category (when none is given) and the step goal. */
    public void load(Context context) {
        if (index == defaultIndex()) {
            index = prefs(context).getInt("index", defaultIndex());
        }
        value = String.valueOf(AppSettings.getGoal(context));
        unit = context.getString(R.string.steps);
    }

    public boolean isFinished(Context context) {
        return prefs(context).getInt("state", 0) == STATE_STARTED;
    }
}
