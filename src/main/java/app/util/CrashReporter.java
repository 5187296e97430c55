/*
 * Wraps Firebase Crashlytics behind a lazily created singleton. initCrashlytics runs the Firebase
 * setup on a new thread, then installs CrashHandler as the default uncaught-exception handler.
 * logMessage and logException send to Crashlytics only when four conditions hold: a context is
 * given, the advanced-feature flag is off, the matching switch is on, and getStatus is
 * non-negative. The status and both switches are read from FeatureFlags once and kept in instance
 * fields, so later flag changes are not seen by the same instance. The remaining methods delegate
 * to initCrashlytics, logMessage or logException.
 */
package app.util;

import android.content.Context;

import app.config2.FeatureFlags;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import startup.FirebaseInitializer;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class CrashReporter {
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public static CrashReporter get() {
        return getInstance();
    }

    public static CrashReporter instance ;
    /**
     * -2 means not read yet. Whatever getUseCounter returns is kept, so a stored -1 makes
     * isAvailable false for the life of the instance. Only a returned -2 would be read again on
     * the next call.
     */
    private int cachedStatus = -2;
    /**
     * Tri-state cache for isReportEnabled: -1 not read yet, 1 enabled, 0 disabled.
     */
    private int cachedSwitchB = -1;
    /**
     * The same tri-state cache, used by isLogEnabled.
     */
    private int cachedSwitchC = -1;

    public int getStatus(Context context) {
        return cachedStatus == -2 ? cachedStatus = FeatureFlags.getUseCounter(context) : cachedStatus;
    }

    public void initCrashlytics(final Context context) {
        // Read on the calling thread before the worker starts, so CrashHandler gets the caller's
        // thread id rather than the worker's.
        final long mainThreadId = Thread.currentThread().getId();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInitializer.initialize(context);
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                        // The same derived id is set as the Crashlytics user id and also written
                        // as a log line.
                        String anrId = AnrExceptionHandler.getAnrUuid(MyFileProvider.getStoredId(context.getApplicationContext()));
                        FirebaseCrashlytics.getInstance().setUserId(anrId);
                        FirebaseCrashlytics.getInstance().log(anrId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Installed whether or not the Crashlytics setup above succeeded
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, mainThreadId));
                    }
                }
            }).start();
        } catch (Exception e) {
            // Covers only creating and starting the thread; failures inside run() are caught by
            // the inner handler.
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }

    public boolean isLogEnabled(Context context) {
        if (this.cachedSwitchC == -1) {
            this.cachedSwitchC = FeatureFlags.isCrashLogEnabled(context) ? 1 : 0;
        }
        return this.cachedSwitchC == 1;
    }

    public boolean isReportEnabled(Context context) {
        if (this.cachedSwitchB == -1) {
            this.cachedSwitchB = FeatureFlags.isNonCrashLogEnabled(context) ? 1 : 0;
        }
        return this.cachedSwitchB == 1;
    }

    public boolean isAvailable(Context context) {
        return getStatus(context) >= 0;
    }

    public void logMessage(Context context, String message) {
        try {
            // Null or empty messages are dropped before any flag is read.
            if (message != null && !message.equals("")) {
                if (context != null && !FeatureFlags.isAdvancedFeatureEnabled(context) && isLogEnabled(context) && isAvailable(context)) {
                    FirebaseCrashlytics.getInstance().log(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logException(Context context, Throwable throwable) {
        try {
            if (throwable != null) {
                // Printed locally for every non-null throwable, even when the report gates below
                // are closed.
                throwable.printStackTrace();
            }
            if (throwable != null && context != null && !FeatureFlags.isAdvancedFeatureEnabled(context) && isReportEnabled(context) && isAvailable(context)) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize(Context context) {
        initCrashlytics(context);
    }

    public void log(Context context, String message) {
        logMessage(context, message);
    }

    public void trace(Context context, String message) {
        logMessage(context, message);
    }

    /** Logs the message with the stack of the calling thread. */
    public void recordStack(Context context, String message) {
        // new Throwable() captures the stack at this point, so the appended trace starts in
        // recordStack and runs through its callers.
        logMessage(context, message + "\n" + android.util.Log.getStackTraceString(new Throwable()));
    }

    public void report(Context context, Throwable throwable) {
        logException(context, throwable);
    }
}
