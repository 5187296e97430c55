package od;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** Holds the daily workout library's config. */
public class a_2 {
    private static Object config;

    public static void o(Object newConfig) {
        config = newConfig;
    }
}
