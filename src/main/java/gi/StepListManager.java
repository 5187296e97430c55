package gi;

import java.util.ArrayList;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.timeline2.DailyUsage;
import model.DailySummary;

/**
 * The step history list under the names the main, report, notification and debug screens use; the
 * list itself is {@link StepHistoryManager}'s.
 */
public class StepListManager extends StepHistoryManager {

    /** The loaded days, newest first, as summaries. */
    public static ArrayList<DailySummary> getRecords() {
        ArrayList<DailyUsage> records = ensureRecords();
        ArrayList<DailySummary> summaries = new ArrayList<>(records.size());
        for (DailyUsage record : records) {
            summaries.add(DailySummary.of(record));
        }
        return summaries;
    }

    public static ArrayList<DailyUsage> getCachedList() {
        return ensureRecords();
    }

    public static ArrayList<DailyUsage> getStepList() {
        return ensureRecords();
    }

    public static long todayKey() {
        return DateUtil.todayKey();
    }
}
