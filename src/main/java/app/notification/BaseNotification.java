package app.notification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

/**
 * A notification the app posts under a fixed id on a channel: a subclass fills the builder
 * (onConfigBuilder, then onConfigCustomLayout) and post() shows it. A tap opens the app through
 * EmptyActivity, with the extras the subclass adds to {@link #createIntent()}.
 */
public abstract class BaseNotification {
    private final Context context;
    private final NotificationIds.Type type;
    private final int id;
    private final String channelId;

    protected BaseNotification(Context context, NotificationIds.Type type, int id, String channelId) {
        this.context = context;
        this.type = type;
        this.id = id;
        this.channelId = channelId;
    }

    public Context getContext() {
        return context;
    }

    public NotificationIds.Type getType() {
        return type;
    }

    /** The intent a tap on the notification starts. */
    public Intent createIntent() {
        Intent intent = new Intent(context, EmptyActivity.class).setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    protected void onConfigBuilder(NotificationCompat.Builder builder) {
        builder.setAutoCancel(true);
    }

    protected void onConfigCustomLayout(NotificationCompat.Builder builder) {
    }

    public void post() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        onConfigBuilder(builder);
        onConfigCustomLayout(builder);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
