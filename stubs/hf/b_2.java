package hf;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** Whether this is a release build, where the debug step editor stays closed. */
public class b_2 {
    public static boolean b() {
        return !config.DebugFlags.isDebug;
    }
}
