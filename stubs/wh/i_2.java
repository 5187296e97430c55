package wh;

import android.app.Activity;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The exit ad shown when leaving the main screen with back. None loads, so back goes on as usual. */
public class i_2 {
    public static void a(Activity activity) {
    }

    /** Shows the exit ad, which closes the screen through closer; false when none is shown. */
    public static boolean b(Activity activity, mf.a_2.d_2 closer) {
        return false;
    }

    public static void c(Activity activity) {
    }

    public static void d() {
    }
}
