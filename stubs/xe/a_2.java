package xe;

import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The ad consent notice: set up from the ad config server, which isn't here, so it never shows. */
public class a_2 {
    private static e_2 options;

    public static void c(Context context, e_2 config) {
        options = config;
    }

    /** Shows the consent notice with where to find the settings later; false when it isn't shown. */
    public static boolean i(Context context, String settingsPath, boolean force) {
        return false;
    }

    public static class e_2 {
        /** The ad config server. */
        public String c;
        /** Whether a test config is used. */
        public boolean d;
        /** The consent region. */
        public int f;
    }
}
