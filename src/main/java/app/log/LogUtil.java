package app.log;

import app.util.AppLogger;

/** Debug lines through AppLogger. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        AppLogger.getInstance().d(tag, message);
    }
}
