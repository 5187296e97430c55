/*
 * Runs one sync attempt each time the service is created and reports the outcome. Without a
 * network, onCreate records an analytics event, broadcasts a failed result and stops at once. With
 * a network, it calls insertFitnessData. The handler maps a result code to an analytics event,
 * user feedback and a result broadcast, then stops the service whatever code arrived.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import steptracker.stepcounter.pedometer.R;
import bj.AnalyticsTracker;
import ads.policy.NetworkChecker;

public class FitbitService extends Service {

    /**
     * Built in the constructor with the no-argument Handler, so it uses the looper of the thread
     * that creates the service.
     */
    private Handler handler;
    /**
     * These are final with constant values, which makes them constant expressions usable as the
     * case labels below.
     */
    private final int successMessage = 1;
    private final int failureMessage = 2;
    private final int finishMessage = 3;

    public FitbitService() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case successMessage:
                        //同步成功
                        AnalyticsTracker.sendEvent(FitbitService.this, "FitbitService", "同步成功", "");
                        // Success shows a long toast and reports true.
                        Toast.makeText(FitbitService.this, getString(R.string.fitbit_sync_success), Toast.LENGTH_LONG).show();
                        sendSyncResult(true);
                        break;
                    case failureMessage:
                        //同步失败
                        AnalyticsTracker.sendEvent(FitbitService.this, "FitbitService", "同步失败", "");
                        // Failure posts a notification whose tap sends the fitbit action
                        // broadcast, then reports false.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(FitbitService.this);
                        Intent intent = new Intent();
                        intent.setAction("steptracker.stepcounter.pedometer.fitbit");
                        PendingIntent pIntent = PendingIntent.getBroadcast(FitbitService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setSmallIcon(R.drawable.ic_notification);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(getString(R.string.app_name));
                        builder.setContentText(getString(R.string.auth_failed_tip));
                        builder.setContentIntent(pIntent);
                        // The fixed id 4 means a later failure replaces the earlier notification
                        // instead of adding another.
                        notificationManager.notify(4, builder.build());
                        sendSyncResult(false);
                        break;
                    case finishMessage:
                        //没有新数据
                        AnalyticsTracker.sendEvent(FitbitService.this, "FitbitService", "结束", "没有数据需要同步");
                        // No new data still counts as success, so listeners receive true.
                        sendSyncResult(true);
                        break;
                    default:
                        break;
                }

                // Runs after every message, including unknown codes, so each handled message ends
                // the service.
                stopSelf();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("fitbit==onCreate==");
        if (NetworkChecker.isNetworkConnected(this)) {
            insertFitnessData();
        } else {
            AnalyticsTracker.sendEvent(this, "FitbitService", "结束", "没有网络");
            sendSyncResult(false);
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void insertFitnessData() {

        System.out.println("fitbit==insertFitnessData==");


    }

    /**
     * Listeners receive true for success or no new data and false for failure or no network, under
     * the boolean extra below.
     */
    private void sendSyncResult(boolean result) {
        Intent intent = new Intent("com.pupularapp.abdpminalexercise.service.action.FITBIT_SYNC_RESULT");
        intent.putExtra("fitbit_sync_result_return_code", result);
        sendBroadcast(intent);
    }
}
