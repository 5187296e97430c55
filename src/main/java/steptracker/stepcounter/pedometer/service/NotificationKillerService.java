/*
 * Bound-only service whose binder hands clients this service instance; it starts no work of its
 * own and only logs on bind, with the process ID, and on destroy.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotificationKillerService extends Service {

    /**
     * Binder that hands bound clients this service instance.
     */
    public class LocalBinder extends Binder {
        public NotificationKillerService getService() {
            return NotificationKillerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind() pid:" + android.os.Process.myPid());

        // Each bind creates a new LocalBinder, but every binder returns this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }

}
