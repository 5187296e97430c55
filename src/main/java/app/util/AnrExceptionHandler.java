/*
 * Records every uncaught exception through AppLogger and then forwards it to the handler that was
 * the default when this one was built, except for one pattern that it swallows. The constructor
 * also makes sure a random identifier is stored under "anr_uuid" in the "Global" preferences,
 * creating it only when none is stored yet.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AnrExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private long mainThreadId;
    private Context context;

    /**
     * Construct this on the main thread and before installing it as the default handler, because
     * it records the current thread's id as the main one and keeps the existing default as the
     * delegate.
     */
    public AnrExceptionHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mainThreadId = Thread.currentThread().getId();
        // An empty stored value means no id was saved. The new id is a signed random long written
        // as text, so a value such as "-42" is possible.
        if (getAnrUuid(context).equals("")) {
            setAnrUuid(context, "" + new Random().nextLong());
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // Preferences are opened from the context that StepUtils.getDeviceProtectedContext returns
        // for "Global".
        Context appContext = StepUtils.getDeviceProtectedContext(context, "Global");
        return appContext.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    public static String getAnrUuid(Context context) {
        return getPrefs(context).getString("anr_uuid", "");
    }

    public static void setAnrUuid(Context context, String anrUuid) {
        getPrefs(context).edit().putString("anr_uuid", anrUuid).apply();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        AppLogger.getInstance().recordException(context, e, true);
        // The exception is swallowed only when the thread is not the main one, the top stack frame
        // mentions com.google.android.gms and the message contains "Results have already been
        // set". It is still recorded above but never reaches the default handler.
        if (e != null && t.getId() != mainThreadId &&
                e.getStackTrace() != null && e.getStackTrace().length > 0 &&
                e.getStackTrace()[0].toString().contains("com.google.android.gms") &&
                e.getMessage() != null && e.getMessage().contains("Results have already been set")) {
            return;
        }
        defaultHandler.uncaughtException(t, e);
    }
}
