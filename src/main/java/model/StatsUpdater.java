package model;

import android.content.Context;
import android.content.Intent;

import app.broadcast.LocalBroadcaster;

/**
 * Tells the plan screens that a plan day's stats changed (a workout of the plan was finished), so
 * the calendar and the plan card read the days done again.
 */
public class StatsUpdater {
    public static final String ACTION_REFRESH_PLAN =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN";

    /** planLevel is the plan whose day changed; event and value say what changed (5: a day finished). */
    public static void update(Context context, int planLevel, int event, int value) {
        Intent intent = new Intent(ACTION_REFRESH_PLAN);
        intent.putExtra("plan_level", planLevel);
        intent.putExtra("event", event);
        intent.putExtra("value", value);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }
}
