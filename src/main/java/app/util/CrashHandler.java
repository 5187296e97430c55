/*
 * Handles uncaught exceptions and passes each one either to nowhere, to AppLogger, or to the
 * handler that was the default when this instance was built. Only throwables on threads other than
 * the given main thread, and only those with a non-empty stack trace, are filtered. A
 * RuntimeException whose top frame names DialogUtils and whose message equals a decoded string is
 * dropped. A throwable whose top frame and message contain decoded markers is reported instead.
 */
package app.util;

import android.content.Context;

import app.base.StringDecoder;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private long mainThreadId;

    public CrashHandler(Context context, long mainThreadId) {
        this.context = context;
        // Captured at construction, so the handler that was installed at that moment receives
        // everything this one does not filter.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.mainThreadId = mainThreadId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null && thread.getId() != mainThreadId && throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
            String str = throwable.getStackTrace()[0].toString();
            if (str.contains(DialogUtils.class.getName()) && throwable instanceof RuntimeException) {
                String message = throwable.getMessage();
                if (StringDecoder.decode("", "").equals(message)) {
                    return;
                }
            }

            if (str.contains(StringDecoder.decode("", ""))) {
                if (throwable.getMessage() != null && throwable.getMessage().contains(StringDecoder.decode("", ""))) {
                    AppLogger.getInstance().reportException(context, throwable, true);
                    return;
                }
            }
        }

        // Main-thread crashes and null throwables always reach this line.
        defaultHandler.uncaughtException(thread, throwable);
    }
}
