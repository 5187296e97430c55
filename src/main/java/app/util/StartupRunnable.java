package app.util;

import android.content.Context;

class StartupRunnable implements Runnable {
    final InstalledAppGate gate;
    final Context context;

    StartupRunnable(InstalledAppGate gate, Context context) {
        this.gate = gate;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InstalledAppGate.setRemoteFetchEnabled(this.gate, StatusHelper.isInstalled(this.context));

        InstalledAppGate.runRemoteFlagCheck(this.gate, this.context, new ConfigCallback(this));
    }
}
