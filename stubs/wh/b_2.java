package wh;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The main screen's banner. */
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 r() {
        return instance;
    }

    /** Stops refreshing the banner while it is hidden. */
    public void z() {
    }
}
