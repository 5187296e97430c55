package bj;

import android.content.Context;

import util.NotificationChannels;

/** Gets the notification channels ready before the main screen's reminders may post. */
public class PushHelper {
    public static void init(Context context) {
        NotificationChannels.createChannels(context);
    }
}
