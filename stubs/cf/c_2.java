package cf;

import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The consent state: -1 while the user hasn't answered the notice. */
public class c_2 {
    public static int j(Context context) {
        return -1;
    }
}
