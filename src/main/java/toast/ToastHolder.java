package toast;

import android.os.SystemClock;

public final class ToastHolder {
    public static final ToastHolder INSTANCE = new ToastHolder();

    /** How long a short toast stays on screen. */
    private static final long SHORT_DURATION_MS = 2000L;
    private long shownAt;

    /** The app's toast helper showed a toast (true) or cancelled it (false). */
    public void setShowing(boolean showing) {
        shownAt = showing ? SystemClock.uptimeMillis() : 0L;
    }

    /** A toast of the app is on screen. */
    public boolean isShowing() {
        return shownAt != 0L && SystemClock.uptimeMillis() - shownAt < SHORT_DURATION_MS;
    }
}
