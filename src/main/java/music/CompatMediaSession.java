package music;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.List;

/**
 * Reaches a player that shows no media session: its media-button receiver gets the keys as the
 * system's ACTION_MEDIA_BUTTON broadcasts. It reports nothing back, so the listener only hears
 * that the session ended.
 */
public class CompatMediaSession {
    private Context context;
    private String packageName;
    private StateListener listener;

    /** True when the player has a media-button receiver to send keys to. */
    public boolean connect(Context context, String packageName, StateListener listener) {
        Intent query = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(packageName);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, 0);
        if (receivers == null || receivers.isEmpty()) {
            return false;
        }
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.listener = listener;
        return true;
    }

    /** Sends the key pressed and released to the player. */
    public boolean sendKeyEvent(int keyCode) {
        if (context == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        send(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        send(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return true;
    }

    private void send(KeyEvent event) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(packageName);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
        context.sendBroadcast(intent);
    }

    /** Stops following the player. */
    public void stop() {
        if (listener != null) {
            listener.onSessionDestroyed();
        }
        listener = null;
    }

    public void destroy() {
        listener = null;
        context = null;
        packageName = null;
    }
}
