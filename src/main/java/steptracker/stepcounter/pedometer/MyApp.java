package steptracker.stepcounter.pedometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.PermissionGuide;

import bj.AnalyticsTracker;
import app.util.CrashHandler;
import app.util.CrashReporter;
import app.util.LocaleUtils;
import bj.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 应用
 */

public class MyApp extends Application {
    /** The running application, for code that has no context at hand. */
    public static WeakReference<Context> contextRef;
    /** The device's locale when the app started, before the app's own language is applied. */
    public static Locale appLocale;
    /** This process's id, read once by PidFileReader. */
    public static int pid;
    /** Set once the ad SDKs have been set up; MainActivity asks for it when it is still false. */
    public boolean adsReady;

    public static Context getAppContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contextRef = new WeakReference<>(this);
        app.context.AppContextHolder.INSTANCE.setAppContext(this);
        appLocale = Locale.getDefault();
        // Installed before the other init calls so that a crash thrown while they run on this
        // thread already reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.currentThread().getId()));
        CrashReporter.getInstance().initialize(this);
        LocaleUtils.applyLocale(this);
        PermissionGuide.getInstance().showGuideLayout(this, R.mipmap.ic_launcher, getString(R.string.app_name));
        PermissionGuide.getInstance().setListener(new PermissionGuide.GuideListener() {
            @Override
            public void onGuideEvent(String eventLable) {
                try {
                    // Any exception from the tracker is caught and printed, so a failed analytics
                    // send never breaks the permission guide callback.
                    AnalyticsTracker.sendEvent(getApplicationContext(), "PermissionGuide", eventLable, "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        app.workout.WorkoutManager.initialize(this, new app.support.DownloadConfig.Builder().build());
        core.SessionHolder.create(new app.lottie.SharedAppCallbacks());
        app.update.InAppUpdateManager.INSTANCE.initialize(this, config.DebugFlags.isDebug);
    }

    /**
     * Sets the ad SDKs up once. Ads are not rebuilt here (stubs/com/google/android/gms/ads stands
     * in for the SDK and loads nothing), so there is nothing to start but the flag.
     */
    public void initAds() {
        adsReady = true;
    }

    /** Called shortly after the main screen first shows: the ads are set up then if not yet. */
    public void onMainShown() {
        if (!adsReady) {
            initAds();
        }
    }

    /** Whether the step counter service already runs. */
    public boolean isRunning() {
        return ActivityLauncher.isCounterServiceRunning(this);
    }

    /** A boot starts the counter only when the user keeps it counting in the background. */
    public boolean canHandle(String action) {
        return Intent.ACTION_BOOT_COMPLETED.equals(action) && ActivityLauncher.isAlive(this);
    }

    public void startPedometer() {
        ActivityLauncher.startCounterService(this);
    }
}
