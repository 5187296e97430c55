package steptracker.stepcounter.pedometer.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.util.ServiceStateHelper;
import bj.AnalyticsTracker;

/**
 * Job service that turns a scheduled job back into a reminder broadcast. The job ID must be
 * ServiceStateHelper.requestCodeBase plus the notification ID.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters param) {
        Log.d("CheckJobService", "onStartJob");
        int notificationID = param.getJobId() - ServiceStateHelper.requestCodeBase;
        Intent ei = ServiceStateHelper.buildAlarmIntent(notificationID);
        try {
            // This flag lets the broadcast reach receivers in a stopped package. setFlags replaces
            // any flags the built intent carried.
            ei.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(ei);
        } catch (Exception e) {
            AnalyticsTracker.logException(this, "OnStartJob", e, false);
        }
        // False means the work finished here, so no rescheduling callback is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
