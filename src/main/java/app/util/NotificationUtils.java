/*
 * Inspects the notifications currently shown through NotificationManager, in order to detect or
 * cancel them by id or by a tag string kept under the "NotificationUtils" extras key. It also
 * builds analytics labels that join a type or action with a "high" or "other" priority level. The
 * bundles from trackExtras and trackExtrasWithEnd carry the tag and end event that hasNotifyTag
 * and trackNotification later read back from notification.extras. getActiveNotifications turns any
 * failure into null, and every caller treats null like an empty list.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.notification.NotificationIds;

public class NotificationUtils {
    /**
     * Does nothing when the context, the manager or the active list is missing or empty. Otherwise
     * it logs a vanish event if id 35 is showing, then cancels id 35.
     */
    public static void cancelUpdateNotice(Context context) {
        if (context == null) return;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        StatusBarNotification[] statusBarNotifications =
                getActiveNotifications(notificationManager);
        if (statusBarNotifications != null && statusBarNotifications.length != 0) {
            try {
                for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                    if (statusBarNotification.getId() == 35) {
                        AnalyticsReporter.instance
                                .logEvent(context, "track_update", "update_notice_vanish");
                        // Stops at the first match so that the vanish event is logged at most once
                        // per call.
                        break;
                    }
                }
                // Runs even when no id 35 was found, as long as some notification is active.
                NotificationManagerCompat.from(context).cancel(35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source event goes under the same "NotificationUtils" key that hasNotifyTag matches
     * against. trackNotification appends the "endEvent" value to its priority label.
     */
    public static Bundle trackExtrasWithEnd(String sourceEvent, String endEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("NotificationUtils", sourceEvent);
        bundle.putString("endEvent", endEvent);
        return bundle;
    }

    public static boolean isTrackingEnabled() {
        return false;
    }

    /**
     * Same as trackIntentWithEnd with no end event, so labels have only the type or action and the
     * priority.
     */
    public static void trackIntent(Context context, androidx.core.app.NotificationCompat.Builder builder, Intent intent,
                                   String action, String type) {
        trackIntentWithEnd(context, builder, intent, action, type, null);
    }

    /**
     * Example: type "goal", action "show", a builder on a high channel and end event "done" put
     * "goal_high_done" into the intent and log "show_high_done". Without an end event, the labels
     * are "goal_high" and "show_high".
     */
    public static void trackIntentWithEnd(Context context, androidx.core.app.NotificationCompat.Builder builder, Intent intent,
                                          String action, String type, String endEvent) {
        String priority = priorityLevel(builder);
        if (endEvent == null) {
            intent.putExtra("track_notify", type + "_" + priority);
            AnalyticsReporter.instance.logEvent(context, "track_notify", action + "_" + priority);
        } else {
            intent.putExtra("track_notify", type + "_" + priority + "_" + endEvent);
            AnalyticsReporter.instance.logEvent(context, "track_notify",
                    action + "_" + priority + "_" + endEvent);
        }
    }

    /**
     * Uses the same extra format as trackIntentWithEnd but always appends value and logs no event;
     * context is not used.
     */
    public static void putTrackExtra(Context context, androidx.core.app.NotificationCompat.Builder builder, Intent intent, String type, String value) {
        String priority = priorityLevel(builder);
        intent.putExtra("track_notify", type + "_" + priority + "_" + value);
    }

    /**
     * Looks for a showing notification with this id. For each match that has a Notification
     * object, it logs a "notify_cover" pair with its priority level. A match whose extras or tag
     * are missing is skipped and the search goes on. The first match that carries a non-empty tag
     * also logs the tag with its priority, plus the end event if one is stored, and returns true.
     * The method returns false when nothing qualifies or anything throws.
     */
    public static boolean trackNotification(Context context, int id) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        StatusBarNotification[] statusBarNotifications =
                getActiveNotifications(notificationManager);
        if (statusBarNotifications == null || statusBarNotifications.length == 0) {
            return false;
        }
        try {
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                if (statusBarNotification.getId() == id) {
                    Notification notification = statusBarNotification.getNotification();
                    if (notification == null) {
                        continue;
                    }
                    AnalyticsReporter analyticsReporter = AnalyticsReporter.instance;
                    analyticsReporter.logEventPair(context, "track_notify",
                            "notify_cover", priorityLevel(notification));
                    Bundle extras = notification.extras;
                    if (extras == null) {
                        continue;
                    }
                    String string = extras.getString("NotificationUtils");
                    if (TextUtils.isEmpty(string)) {
                        continue;
                    }
                    String priority = priorityLevel(notification);
                    if (extras.containsKey("endEvent")) {
                        priority = priority + "_" + extras.getString("endEvent");
                    }
                    analyticsReporter.logEventPair(context, "track_notify", string, priority);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the tag on every showing notification, not only on id 32, which cancelAchieveCover
     * then removes.
     */
    private static boolean hasAchieveCover(Context context) {
        return hasNotifyTag(context, "notify_achive_cover");
    }

    public static void cancelAchieveCover(Context context) {
        if (context != null && hasAchieveCover(context)) {
            NotificationManagerCompat.from(context).cancel(32);
        }
    }

    /**
     * True when any showing notification has this id. A null context, a missing manager, an empty
     * list or an exception all give false.
     */
    public static boolean hasNotification(Context context, int id) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        StatusBarNotification[] statusBarNotifications =
                getActiveNotifications(notificationManager);
        if (statusBarNotifications != null && statusBarNotifications.length != 0) {
            try {
                for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                    if (statusBarNotification.getId() == id) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Cancels directly through the system service, skipping the active-list lookup. It only acts
     * when the service really is a NotificationManager.
     */
    public static void cancelNotification(Context context, int id) {
        if (context != null) {
            Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService instanceof NotificationManager) {
                ((NotificationManager) systemService).cancel(id);
            }
        }
    }

    public static void handleEvent(NotificationIds.Action action) {
    }

    private static boolean hasGoalOrRecordCover(Context context) {
        return hasNotifyTag(context, "notify_goal1_cover",
                "notify_goal0_cover", "notify_newrecord_cover");
    }

    private static boolean hasGoalCover(Context context) {
        return hasNotifyTag(context, "notify_goal1_cover", "notify_goal0_cover");
    }

    /**
     * Id 32 is cancelled only when a goal or new-record tag is showing, while id 37 is cancelled
     * on every call with a non-null context.
     */
    public static void cancelRecordCovers(Context context) {
        if (context == null) {
            return;
        }
        if (hasGoalOrRecordCover(context)) {
            NotificationManagerCompat.from(context).cancel(32);
        }
        NotificationManagerCompat.from(context).cancel(37);
    }

    private static boolean hasNewRecordCover(Context context) {
        return hasNotifyTag(context, "notify_newrecord_cover");
    }

    public static void cancelGoalCovers(Context context) {
        if (context != null && hasGoalCover(context)) {
            NotificationManagerCompat.from(context).cancel(32);
        }
    }

    public static void cancelNewRecordCover(Context context) {
        if (context != null && hasNewRecordCover(context)) {
            NotificationManagerCompat.from(context).cancel(32);
        }
    }

    /**
     * Any exception from the system call becomes null, so callers need a null check rather than a
     * try block.
     */
    public static StatusBarNotification[] getActiveNotifications(NotificationManager notificationManager) {
        try {
            return notificationManager.getActiveNotifications();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scans every showing notification and compares its "NotificationUtils" extra with each given
     * tag. Once found is true it stays true, and the inner break only ends the tag loop for that
     * notification. An empty tags array gives false. If an exception occurs midway, the result
     * found up to that point is returned.
     */
    public static boolean hasNotifyTag(Context context, String... tags) {
        if (context == null || tags == null) return false;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        StatusBarNotification[] statusBarNotifications =
                getActiveNotifications(notificationManager);
        if (statusBarNotifications == null || statusBarNotifications.length == 0) {
            return false;
        }
        boolean found = false;
        try {
            int length = statusBarNotifications.length;
            for (int i = 0; i < length; i++) {
                Notification notification = statusBarNotifications[i].getNotification();
                if (notification != null) {
                    Bundle extras = notification.extras;
                    if (extras != null) {
                        String string = extras.getString("NotificationUtils");
                        if (!TextUtils.isEmpty(string)) {
                            for (String str : tags) {
                                if (string.equals(str)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return found;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    public static Bundle trackExtras(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("NotificationUtils", str);
        return bundle;
    }

    /**
     * On API 26 and above, which have notification channels, the level is "high" only for the two
     * named channel ids. Below 26, it is "high" for legacy priority values 1 or 2. A null
     * notification gives "other".
     */
    public static String priorityLevel(Notification notification) {
        if (notification == null) {
            return "other";
        }
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = notification.getChannelId();
            return ("step_alarm_silent_channel".equals(channelId) || "step_alarm_channel".equals(channelId)) ? "high" : "other";
        } else {
            int priority = notification.priority;
            return (priority == 1 || priority == 2) ? "high" : "other";
        }
    }

    /**
     * Applies the same rules as the Notification overload, but calls builder.build() to read the
     * channel or priority, so each call builds a notification.
     */
    public static String priorityLevel(androidx.core.app.NotificationCompat.Builder builder) {
        if (builder == null) {
            return "other";
        }
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = builder.build().getChannelId();
            return ("step_alarm_silent_channel".equals(channelId) || "step_alarm_channel".equals(channelId)) ? "high" : "other";
        } else {
            int priority = builder.build().priority;
            return (priority == 1 || priority == 2) ? "high" : "other";
        }
    }
}
