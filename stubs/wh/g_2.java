package wh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** A promotion popup laid over a container of the screen; a() takes it away. */
public class g_2 {
    protected View view;

    public void a(Activity activity) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
