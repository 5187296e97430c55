package helper;

import android.content.Context;

import app.timeline2.Session;
import app.util.LocalDataCleaner;
import app.util.StepHelper;

/**
 * Ends a walking workout that is not shown on the share screen: its plan day is stored as done.
 */
public class WorkoutRepository {

    /** Stores the workout of this plan level, week and day that started at this time. */
    public static void finishRecord(Context context, int level, int week, int day, long time) {
        Session session = LocalDataCleaner.findSession(context, time);
        if (session == null) {
            session = Session.create(level, week, day);
            session.setTime(time);
        }
        StepHelper.saveDayAndNotify(context, session);
    }
}
