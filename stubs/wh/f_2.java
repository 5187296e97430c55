package wh;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** Told when the promotion popup closes itself. */
public interface f_2 {
    void a();
}
