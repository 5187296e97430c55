/*
 * Forwards session events as key and text pairs to the callback held by WorkoutManager's
 * singleton, and each method does nothing when no callback is set. Every key is a decoded string,
 * and most values start with the sessionId followed by a decoded piece and the event's data.
 */
package app.support;

import app.base.StringDecoder;
import app.workout.WorkoutManager;

public class ReportLogger {
    /**
     * Keys are decoded once when the class loads and reused by every report.
     */
    private static final String OPEN_KEY = StringDecoder.decode("", "");
    private static final String CLOSE_KEY = StringDecoder.decode("", "");
    private static final String ERROR_KEY = StringDecoder.decode("", "");
    private static final String PROGRESS_KEY = StringDecoder.decode("", "");
    private static final String RESULT_KEY = StringDecoder.decode("", "");
    private static final String DETAIL_KEY = StringDecoder.decode("", "");
    private static final String SUMMARY_KEY = StringDecoder.decode("", "");
    private static final String DONE_KEY = StringDecoder.decode("", "");

    public static void reportOpen(long sessionId) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // The value is the sessionId followed by a decoded suffix.
            WorkoutManager.getInstance().getCallback().onResult(OPEN_KEY, sessionId + StringDecoder.decode("", ""));
        }
    }

    public static void reportError(long sessionId, String reason) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // The reason text follows the sessionId after a decoded piece.
            WorkoutManager.getInstance().getCallback().onResult(ERROR_KEY, sessionId + StringDecoder.decode("", "") + reason);
        }
    }

    public static void reportClose(long sessionId) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // Unlike the other reports, the value is the bare sessionId with no decoded part.
            WorkoutManager.getInstance().getCallback().onResult(CLOSE_KEY, "" + sessionId);
        }
    }

    public static void reportResult(long sessionId, int code, String status) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // The value joins sessionId, code and status with decoded pieces; reportDetail builds
            // the same shape under a different key.
            WorkoutManager.getInstance().getCallback().onResult(RESULT_KEY, sessionId + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + status);
        }
    }

    public static void reportProgress(long sessionId, int progress) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            WorkoutManager.getInstance().getCallback().onResult(PROGRESS_KEY, sessionId + StringDecoder.decode("", "") + progress);
        }
    }

    public static void reportMessage(String message) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // The key is decoded inline, and the message is passed through unchanged.
            WorkoutManager.getInstance().getCallback().onResult(StringDecoder.decode("", ""), message);
        }
    }

    public static void reportDone(long sessionId) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            WorkoutManager.getInstance().getCallback().onResult(DONE_KEY, sessionId + StringDecoder.decode("", ""));
        }
    }


    public static void reportDetail(long sessionId, int code, String status) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            WorkoutManager.getInstance().getCallback().onResult(DETAIL_KEY, sessionId + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + status);
        }
    }

    public static void reportSummary(long sessionId, int code) {
        if (WorkoutManager.getInstance().getCallback() != null) {
            // The value is the sessionId, a decoded piece and the code.
            WorkoutManager.getInstance().getCallback().onResult(SUMMARY_KEY, sessionId + StringDecoder.decode("", "") + code);
        }
    }

}
