package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import steptracker.stepcounter.pedometer.R;

/**
 * The channels the step notifications are posted on. Each ensure method makes its channel once
 * (Android 8 and later) and hands back the one it was given when that is already made.
 */
public class NotificationChannels {

    public static final long[] alarmVibration = {0, 300, 200, 300};
    public static final long[] recordVibration = {0, 500, 200, 500};

    public static NotificationChannel alarmChannel;
    public static NotificationChannel notifyChannel;
    public static NotificationChannel silentChannel;
    public static NotificationChannel recordChannel;

    /** Makes every channel up front, so that the system settings list them before the first post. */
    public static void createChannels(Context context) {
        alarmChannel = ensureAlarmChannel(context, alarmChannel, "step_alarm_channel", alarmVibration);
        notifyChannel = ensureNotifyChannel(context, notifyChannel, "step_notify_channel");
        silentChannel = ensureSilentChannel(context, silentChannel, "step_alarm_silent_channel", alarmVibration);
        recordChannel = ensureRecordChannel(context, recordChannel, "step_record_channel", recordVibration);
    }

    /** Reminders: high importance, sound and the alarm vibration. */
    public static NotificationChannel ensureAlarmChannel(Context context, NotificationChannel channel, String id, long[] vibration) {
        return ensure(context, channel, id, NotificationManager.IMPORTANCE_HIGH, vibration, true);
    }

    /** Achievements shown without sound. */
    public static NotificationChannel ensureSilentChannel(Context context, NotificationChannel channel, String id, long[] vibration) {
        return ensure(context, channel, id, NotificationManager.IMPORTANCE_LOW, vibration, false);
    }

    /** Goal reached and new records. */
    public static NotificationChannel ensureRecordChannel(Context context, NotificationChannel channel, String id, long[] vibration) {
        return ensure(context, channel, id, NotificationManager.IMPORTANCE_HIGH, vibration, true);
    }

    /** Plain notices with the default importance and no vibration. */
    public static NotificationChannel ensureNotifyChannel(Context context, NotificationChannel channel, String id) {
        return ensure(context, channel, id, NotificationManager.IMPORTANCE_DEFAULT, null, true);
    }

    private static NotificationChannel ensure(Context context, NotificationChannel channel, String id, int importance, long[] vibration, boolean sound) {
        if (channel != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channel;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return null;
        }
        NotificationChannel created = new NotificationChannel(id, context.getString(R.string.app_name), importance);
        if (vibration != null) {
            created.enableVibration(true);
            created.setVibrationPattern(vibration);
        }
        if (!sound) {
            created.setSound(null, null);
        }
        manager.createNotificationChannel(created);
        return created;
    }
}
