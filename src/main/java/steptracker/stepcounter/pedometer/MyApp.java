package steptracker.stepcounter.pedometer;

import android.app.Application;

import com.cylalor.permissionguide.PermissionGuide;

import bj.AnalyticsTracker;
import steptracker.stepcounter.pedometer.utils.CrashHandler;
import app.util.CrashReporter;
import app.util.LocaleUtils;

/**
 * 应用
 */

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the other init calls so that a crash thrown while they run on this
        // thread already reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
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
    }
}
