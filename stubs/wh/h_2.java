package wh;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The promotion behind the main screen's "funny" icon. With no promotion to show, it shows nothing and closes. */
public class h_2 extends g_2 {
    private final f_2 listener;

    public h_2(Context context, f_2 listener) {
        this.listener = listener;
    }

    public void e(Activity activity, FrameLayout container, boolean animate) {
        if (listener != null) {
            listener.a();
        }
    }
}
