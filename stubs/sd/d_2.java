package sd;

import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The daily workout library's config for this app. */
public class d_2 {
    public static Object a(Context context) {
        return context.getApplicationContext();
    }
}
