package steptracker.stepcounter.pedometer.helper;

import android.content.Context;

import java.util.ArrayList;

import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;
import app.timeline2.DailyUsage;

/**
 * The loaded step days as the timeline edits them: the list is {@link StepHistoryManager}'s, and
 * saving stores the days the timeline changed.
 */
public class StepRecordManager {
    private static final StepRecordManager instance = new StepRecordManager();

    public static StepRecordManager getInstance(Context context) {
        return instance;
    }

    /** The loaded days, newest first. */
    public static ArrayList<DailyUsage> getRecords() {
        return StepHistoryManager.ensureRecords();
    }

    /** Stores every day marked dirty and clears the mark. */
    public void save(Context context) {
        for (DailyUsage record : getRecords()) {
            if (record.dirty && StepRecordDao.upsertRecord(context, record)) {
                record.dirty = false;
            }
        }
    }
}
