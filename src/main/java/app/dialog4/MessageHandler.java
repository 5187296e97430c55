package app.dialog4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.util.LoadingOverlay;

/**
 * Shows the account and local-data work on the screen that started it: 1 while the work runs
 * (loading view), 2 when the local data was removed (the screen reloads), 3 when nothing was done.
 */
public class MessageHandler extends Handler {

    private final WeakReference<Activity> activityRef;

    public MessageHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 1:
                LoadingOverlay.showLoadingView(activity);
                break;
            case 2:
                LoadingOverlay.removeLoadingView(activity);
                activity.recreate();
                break;
            case 3:
                LoadingOverlay.removeLoadingView(activity);
                break;
        }
    }
}
