package wh;

import android.app.Activity;
import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/**
 * The interstitial of the main screen. No ad is ever loaded, so it is never ready or shown; the
 * counter of chances still counts, as the screen's gating expects.
 */
public class l_2 extends d_2 {
    private static l_2 instance;
    private int chances;

    public static synchronized l_2 p(Context context) {
        if (instance == null) {
            instance = new l_2();
        }
        return instance;
    }

    /** Sets the slot up for this activity. */
    public static void r(Activity activity) {
        p(activity);
    }

    /** Whether interstitials are enabled for this install. */
    public boolean s() {
        return false;
    }

    /** Counts a chance to show (TRUE), resets the count (FALSE), or reads it (null). */
    public int x(Boolean count) {
        if (Boolean.TRUE.equals(count)) {
            chances++;
        } else if (Boolean.FALSE.equals(count)) {
            chances = 0;
        }
        return chances;
    }

    /** Loads an ad. */
    public void i(Activity activity) {
    }

    /** Shows a loaded ad. */
    public void u(Activity activity) {
    }

    /** Whether an ad is on screen (it takes the back key). */
    public boolean h() {
        return false;
    }
}
