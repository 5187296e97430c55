package gi;

import android.content.Context;

import java.util.ArrayList;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.timeline2.DailyUsage;
import model.DailySummary;

/**
 * The step history list under the names the main, report, notification and debug screens use; the
 * list itself is {@link StepHistoryManager}'s.
 */
public class StepListManager {

    public static StepHistoryManager getInstance(Context context) {
        return StepHistoryManager.getInstance(context);
    }

    public static StepHistoryManager get(Context context) {
        return StepHistoryManager.getInstance(context);
    }

    public static int getSkippedCount() {
        return StepHistoryManager.getSkippedCount();
    }

    /** The loaded days, newest first, as summaries. */
    public static ArrayList<DailySummary> getRecords() {
        ArrayList<DailyUsage> records = StepHistoryManager.ensureRecords();
        ArrayList<DailySummary> summaries = new ArrayList<>(records.size());
        for (DailyUsage record : records) {
            summaries.add(DailySummary.of(record));
        }
        return summaries;
    }

    public static ArrayList<DailyUsage> getCachedList() {
        return StepHistoryManager.ensureRecords();
    }

    public static ArrayList<DailyUsage> getStepList() {
        return StepHistoryManager.ensureRecords();
    }

    public static long todayKey() {
        return DateUtil.todayKey();
    }
}
