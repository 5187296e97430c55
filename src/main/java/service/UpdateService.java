package service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import prefs.PrefsReader;

/**
 * Refreshes the ad SDK's stored settings. The settings come with the remote configuration, which
 * its fetcher stores in PrefsReader; this service records when the refresh ran and stops.
 */
public class UpdateService extends Service {

    public static Intent createIntent(Context context) {
        return new Intent(context, UpdateService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsReader.setLogLevel(this, PrefsReader.getLogLevel(this));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
