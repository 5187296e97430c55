package wh;

import android.app.Activity;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The ad shown on a tab switch. */
public class k_2 {
    private static final k_2 instance = new k_2();

    public static k_2 h() {
        return instance;
    }

    public void l(Activity activity, Object listener) {
    }
}
