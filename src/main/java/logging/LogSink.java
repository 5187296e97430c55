/*
 * Declares logging operations behind one interface; every method except bindText takes a Context,
 * and all behavior comes from the implementing class.
 */
package logging;

import android.content.Context;
import android.widget.TextView;

/**
 * 日志处理
 */
public interface LogSink {

    boolean isReady(Context context);

    boolean isEnabled(Context context, String tag);

    void flush(Context context);

    /** Applies the app's language to a screen's context. */
    void refreshLocale(Context context);

    void bindText(TextView textView, String msg, boolean newLine);

    void logEvent(Context context, int priority, String tag, String msg, String extra);

    void logError(Context context, String tag, Throwable throwable, boolean extra);

    String getMessage(Context context, int code);
}
