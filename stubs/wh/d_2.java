package wh;

import android.app.Activity;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** A full-screen ad slot. c: the slot has a rating step to run after its ad (never, here). */
public class d_2 {
    public boolean c;

    public void c(Activity activity) {
    }
}
