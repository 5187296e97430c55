package app.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

/** The app's kinds of notification, and the channel each built notification belongs to. */
public final class NotificationIds {

    /** What a BaseNotification shows. */
    public enum Type {
        PROGRESS,
        REMINDER
    }

    /** The notifications the debug screen can fire; key() names the settings stored for each. */
    public enum Summary {
        NEAR_GOAL("Near goal"),
        BROADCAST_PRIMARY("Broadcast 1"),
        BROADCAST_SECONDARY("Broadcast 2"),
        REMINDER("Reminder"),
        DAILY("Daily"),
        ACHIEVEMENT("Achievement"),
        BUILT_STEP_NOTIFICATION("Built step notification"),
        SERVICE("Service"),
        STEP_NOTIFICATION("Step notification"),
        GUIDE("Guide"),
        NOTIFICATION_ACTION_FIRST("Notification action 1"),
        NOTIFICATION_ACTION_SECOND("Notification action 2"),
        NOTIFICATION_ACTION_THIRD("Notification action 3"),
        PROMPT("Prompt"),
        PROGRESS("Progress");

        private final String title;

        Summary(String title) {
            this.title = title;
        }

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        public String title() {
            return title;
        }
    }

    /** What happened to a notification, handed to NotificationUtils.handleEvent. */
    public enum Action {
    }

    /** The channel a notification is posted to, with the priority it stands for before Android 8. */
    public enum Channel {
        STEP(NotificationCompat.PRIORITY_LOW),
        GOAL(NotificationCompat.PRIORITY_HIGH);

        final int priority;

        Channel(int priority) {
            this.priority = priority;
        }
    }

    /** Gives a built notification its channel's priority (used where channels don't exist). */
    public static final class Router {
        private Router() {
        }

        public static void apply(Context context, Channel channel, NotificationCompat.Builder builder) {
            builder.setPriority(channel.priority);
        }
    }

    private NotificationIds() {
    }
}
