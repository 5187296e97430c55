/*
 * Timer stepped between 0 and count by step, which moves index by one and restarts the segment,
 * while update jumps index to count once getElapsed reaches 60000.
 */
package app.timeline2;

import android.os.SystemClock;

/**
 * Object encapsulating state of a timer
 */
public class Throttle extends BaseTimer {
    public Throttle() {
        super(1);
    }

    @Override
    protected int getModeFlag() {
        return 16384;
    }

    @Override
    public int update(long now) {
        lastUpdate = now;
        long elapsed = getElapsed();
        // With index below count and getElapsed at least 60000, index jumps to count; otherwise
        // any index short of count drops back to 0, so partial steps don't survive an update.
        if (index < count && elapsed >= 60000) {
            index = count;
            startTime = segmentStart + pausedTotal + 60 * 1000; // original starting point plus one minute
        } else if (index != count) {
            index = 0;
        }
        return index;
    }

    public Throttle copy() {
        Throttle copy = new Throttle();
        copy.copyFrom(this);
        copy.shifted = true;
        return copy;
    }

    public int getWindowSeconds()  {
        return 60;
    }

    public int step(boolean up) {
        long now = SystemClock.elapsedRealtime();
        lastUpdate = now;
        if (up) {
            if (index < count) {
                ++index;
                // Stored net of pausedTotal; the startTime lines add it back.
                segmentStart = now - pausedTotal; // start time of current segment
                if (index == count) {
                    startTime = segmentStart + pausedTotal + 60 * 1000; // original starting point plus one minute
                }
            }
        } else {
            if (index > 0) {
                --index;
                segmentStart = now - pausedTotal;
            }
        }

        return index;
    }
}
