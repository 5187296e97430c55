package qi;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Watches the main screen's bottom area (banner and tabs) while the plan start page shows, and
 * tells the page its new height so the page's own button stays above it.
 */
public class BottomLayoutListener implements View.OnLayoutChangeListener {
    public static final String ACTION_BOTTOM_HEIGHT = "ACTION_LOCAL_BROADCAST_MAIN_BOTTOM_HEIGHT";

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            LocalBroadcastManager.getInstance(view.getContext())
                    .sendBroadcast(new Intent(ACTION_BOTTOM_HEIGHT).putExtra("height", bottom - top));
        }
    }
}
