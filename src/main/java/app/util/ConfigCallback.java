package app.util;

import ads.tracking.CrashReporter;
import app.base.StringDecoder;

class ConfigCallback implements InstalledAppGate.Callback {
    final StartupRunnable runnable;

    ConfigCallback(StartupRunnable runnable2) {
        this.runnable = runnable2;
    }

    @Override
    public void onResult(Boolean hit) {
        if (hit != null) {
            InstalledAppGate.completeCheck(this.runnable.gate, this.runnable.context, hit.booleanValue());
            CrashReporter.getInstance().logMessage(this.runnable.context, StringDecoder.decode("", "") + hit);
            return;
        }
        CrashReporter.getInstance().logMessage(this.runnable.context, StringDecoder.decode("", ""));
        InstalledAppGate.runInstalledAppsCheck(this.runnable.gate, this.runnable.context, new RetryCallback(this));
    }
}
