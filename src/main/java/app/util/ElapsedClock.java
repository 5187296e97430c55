package app.util;

import android.os.SystemClock;

/** Minutes since the device booted, the uptime that failure reports carry. */
public class ElapsedClock {
    public long now() {
        return SystemClock.elapsedRealtime() / 60000L;
    }
}
