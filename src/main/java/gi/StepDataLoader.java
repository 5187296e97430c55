package gi;

import android.content.Context;

import app.config2.DateUtil;
import app.config2.StepRecordDao;
import app.util.AppSettings;
import app.timeline2.DailyUsage;
import model.DailySummary;

/** Reads days' totals from the step database as summaries. */
public class StepDataLoader {
    public static int getCount(Context context) {
        return StepRecordDao.queryStepCount(context);
    }

    public static DailySummary getDay(Context context, long day) {
        return DailySummary.of(StepRecordDao.getRecordByTime(context, day));
    }

    public static DailySummary loadDailySummary(Context context, long day) {
        return getDay(context, day);
    }

    /** The days from start to end, or null when none could be read. */
    public static DailySummary[] getDays(Context context, long start, long end) {
        DailyUsage[] usages = StepRecordDao.getRecordsBetween(context, start, end);
        if (usages == null) {
            return null;
        }
        DailySummary[] summaries = new DailySummary[usages.length];
        for (int i = 0; i < usages.length; i++) {
            summaries[i] = DailySummary.of(usages[i]);
        }
        return summaries;
    }

    public static DailySummary[] loadDailySummaries(Context context, long start, long end) {
        return getDays(context, start, end);
    }

    /** Days since the first day of use that have no record in the database. */
    public static int countLostDays(Context context) {
        long firstDate = AppSettings.getFirstRealDate(context);
        int days = DateUtil.daysBetweenKeys(firstDate, DateUtil.todayKey()) + 1;
        return Math.max(0, days - getCount(context));
    }
}
