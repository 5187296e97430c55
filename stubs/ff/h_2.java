package ff;

import android.app.Activity;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The in-app rating step that follows an ad. */
public class h_2 {
    private static final h_2 instance = new h_2();

    public static h_2 b() {
        return instance;
    }

    public void e(Activity activity) {
    }
}
