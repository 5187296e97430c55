package log;

import android.util.Log;

/** Writes an error line to the log. */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }
}
