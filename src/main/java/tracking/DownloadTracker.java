/*
 * Logs one line when a workout download starts and another on success or error, with the
 * milliseconds since that start. onDownloadStart stores the start time by workout id, and both
 * reports read and drop it through elapsed.
 */
package tracking;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the start, success and failure of each daily workout download, with how long it took.
 */
public class DownloadTracker {

    private static final String TAG = "DailyDownload";
    /**
     * Keyed by workout id; an entry lasts from onDownloadStart until the first ok or error report
     * for that id.
     */
    private static final Map<Long, Long> startTimes = new HashMap<>();

    public static void onDownloadStart(long workoutId) {
        startTimes.put(workoutId, SystemClock.elapsedRealtime());
        Log.i(TAG, "start " + workoutId);
    }

    public static void onDownloadOk(long workoutId) {
        Log.i(TAG, "ok " + workoutId + " in " + elapsed(workoutId) + " ms");
    }

    public static void onDownloadError(long workoutId, String message) {
        Log.w(TAG, "error " + workoutId + " after " + elapsed(workoutId) + " ms: " + message);
    }

    private static long elapsed(long workoutId) {
        Long start = startTimes.remove(workoutId);
        // No stored start (never started, or already reported) gives 0 ms; a start at 10000 and a
        // report at 12500 gives 2500.
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }
}
