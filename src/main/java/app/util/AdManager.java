/*
 * Performs one-time startup wiring on the application context of the given Activity. It turns off
 * locale debugging, enables and initialises the startup manager, and runs start when
 * hasStoredValue succeeds, setting the public ready flag to match. start sets the shared context
 * provider, initialises the event tracker, configures AppConfig with a listener that forwards
 * events to LogUtils, and initialises the workout manager. Image requests are initialised either
 * way, and when StepUtils.isNotRestricted is true a resource load is started and the elapsed time
 * is logged.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.lp.decode.Decoder;
import app.context.AppContextProvider;
import config.AppConfig;
import app.image.ImageRequests;
import loader.ResourceLoader;
import locale.LocaleManager;
import startup.StartupManager;
import app.base.StringDecoder;
import dj.EventTracker;
import workout.WorkoutManager;

public class AdManager {
    /**
     * Becomes true only at the end of init, so a call with a null activity or null application
     * context leaves it false and a later call can still run the setup.
     */
    private static boolean initialized = false;

    public static void init(Activity activity) {
        if (!initialized) {
            if (activity != null && activity.getApplicationContext() != null) {
                // Start time, read only by the elapsed-time log at the end of init.
                long ts = System.currentTimeMillis();
                Context context = activity.getApplicationContext();
                LocaleManager.setDebug(false);
                StartupManager.INSTANCE.setEnabled(true);
                StartupManager.INSTANCE.init(context);
                // hasStoredValue returns true whenever reading the preferences does not throw,
                // whatever string is stored, so start normally runs here.
                if (hasStoredValue(context, StringDecoder.decode("", ""))) {
                    start(context);
                    AdManager.ready = true;
                } else {
                    AdManager.ready = false;
                }
                ImageRequests.init(context);
                // verbose mirrors the same restriction check that gates the logging below.
                AppConfig.verbose = StepUtils.isNotRestricted();
                if (StepUtils.isNotRestricted()) {
                    // Passes the activity, a decoded name and a resource id to the loader; the
                    // callback only logs the result it receives.
                    ResourceLoader.INSTANCE.load(activity, StringDecoder.decode("", ""), 2131689473,
                            result -> Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + result));
                }
                initialized = true;
                if (StepUtils.isNotRestricted()) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + (System.currentTimeMillis() - ts) + StringDecoder.decode("", "") + AdManager.ready);
                }
            }
        }
    }

    // Intentionally empty.
    private static void prepare(Context context) {
    }

    /**
     * setupPrimary runs first so the shared context and event tracker are set before AppConfig and
     * the workout manager are initialised. Exceptions are printed and swallowed unless
     * Decoder.debug is set, in which case they are rethrown to the caller.
     */
    public static void start(Context context) {
        try {
            setupPrimary(context);
            registerCallbacks(context);
            WorkoutManager.init(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (Decoder.debug) {
                throw e;
            }
        }
    }

    /**
     * Calls the empty prepare hook, enables AppConfig, then initialises it on the application
     * context with a listener that passes each (s, t) event pair to LogUtils.logWithExtra.
     */
    private static void registerCallbacks(final Context context) {
        prepare(context);
        AppConfig.setEnabled(true);
        AppConfig.init(context.getApplicationContext(), "", new AppConfig.EventListener() {
            @Override
            public void onEvent(String s, String t) {
                LogUtils.logWithExtra(context, s, t);
            }
        });
    }

    private static void setupPrimary(Context context) {
        AppContextProvider.context = context;
        EventTracker.INSTANCE.init(context);
    }

    /**
     * The key argument appears only in the debug log and does not choose which preference is read.
     * The result reports only whether opening the preferences and reading the decoded entry
     * completed without an exception.
     */
    public static boolean hasStoredValue(Context context, String key) {
        boolean ret = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
            String value = sp.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (StepUtils.isTrackingEnabled()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + value);
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Written only by init: true after start has run, false when hasStoredValue returned false.
     */
    public static boolean ready = false;
}
