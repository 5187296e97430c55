package startup;

import android.app.Activity;

import ads.tracking.CrashReporter;
import consent.ConsentManager;

/** The ad SDK's last start step: records how it started and the consent it found. */
public class StartupTask {
    public void run(Activity activity, boolean trackingEnabled) {
        CrashReporter.getInstance().logMessage(activity, "sdk started, tracking " + trackingEnabled
                + ", consent " + ConsentManager.describeState(ConsentManager.getInstance().resolveConsentState(activity)));
    }
}
