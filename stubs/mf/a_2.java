package mf;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
public class a_2 {
    /** Closes the screen that showed an exit ad. */
    public interface d_2 {
        void close();
    }
}
