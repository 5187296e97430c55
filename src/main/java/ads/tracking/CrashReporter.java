/*
 * Sends diagnostic messages and exceptions to Firebase Crashlytics, or to the local log when
 * SdkInitializer.debugEnabled is set, through one shared instance. Any error raised while
 * reporting is caught and printed, so callers never see an exception from these methods.
 */
package ads.tracking;

import ads.util.SdkInitializer;

import app.base.StringDecoder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static CrashReporter instance = new CrashReporter();

    private CrashReporter() { }

    public static CrashReporter getInstance() {
        // A new instance is built only if the public static field has been set to null from
        // outside.
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void logMessage(Context c, String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                // In debug mode, messages go to Logcat at error level instead of to Crashlytics;
                // empty or null messages are dropped in both modes.
                if (!SdkInitializer.debugEnabled) {
                    FirebaseCrashlytics.getInstance().log(msg);
                } else {
                    Log.e(StringDecoder.decode("", ""), msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logException(Context c, Throwable e) {
        try {
            // The stack trace is printed in both modes, but only release mode records the
            // throwable with Crashlytics.
            e.printStackTrace();
            if (!SdkInitializer.debugEnabled) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
