package app.util;

import ads.tracking.CrashReporter;
import app.base.StringDecoder;

class RetryCallback implements InstalledAppGate.Callback {
    final ConfigCallback config;

    RetryCallback(ConfigCallback configCallback) {
        this.config = configCallback;
    }

    @Override
    public void onResult(Boolean hit) {
        if (hit != null) {
            InstalledAppGate.persistFlag(this.config.runnable.gate, this.config.runnable.context, hit.booleanValue());
            InstalledAppGate.completeCheck(this.config.runnable.gate, this.config.runnable.context, hit.booleanValue());
            CrashReporter.getInstance().logMessage(this.config.runnable.context, StringDecoder.decode("", "")+hit);
            return;
        }
        InstalledAppGate.completeCheck(this.config.runnable.gate, this.config.runnable.context, false);
        InstalledAppGate.persistFlag(this.config.runnable.gate, this.config.runnable.context, false);
    }
}
