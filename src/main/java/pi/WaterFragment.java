package pi;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xi.WaterEntry;

/**
 * The water card of the Today page. guideShowing is true while its highlight guide covers the
 * screen; the page that shows the guide keeps it.
 */
public class WaterFragment {
    public static boolean guideShowing;

    /** Asks the Today page to open its water card. */
    public static void open(Context context, WaterEntry entry) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_OPEN_WATER").putExtra("entry", entry.name()));
    }
}
