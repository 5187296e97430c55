package gf;

import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The consent region of this install: 0 outside the regions that need a consent notice. */
public class a_2 {
    public static int a(Context context) {
        return 0;
    }
}
