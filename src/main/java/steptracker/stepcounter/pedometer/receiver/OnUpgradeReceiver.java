/*
 * Whatever broadcast arrives, it cancels the notification with id 1 and then, if
 * ActivityLauncher.isAlive reports true, calls ServiceStateHelper.setAlarm with 0 and a 60000 ms
 * delay.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bj.ActivityLauncher;
import app.util.ServiceStateHelper;

import app.device.DeviceUtils;

/**
 * 版本更新receiver
 */
public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("OnUpgradeReceiver", "onReceive " + intent.getAction() + ",pid: " + android.os.Process.myPid());
        try {
            // The application context's NotificationManager is used and a null manager is skipped.
            // Any exception is caught and logged, so the alarm step below still runs.
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Log.d("OnUpgradeReceiver", "onReceive: 关闭常驻通知");
                notificationManager.cancel(1);
            }
        }catch (Exception e){
            e.printStackTrace();
            DeviceUtils.logError("OnUpgradeReceiver","关闭常驻通知error-"+e.getMessage());
        }
        // Reschedule reminder alarms when the app should stay alive.
        if (ActivityLauncher.isAlive(context))
            ServiceStateHelper.setAlarm(context, 0, 60000);
    }

}
