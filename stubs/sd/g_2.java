package sd;

import android.content.Context;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The daily workout library's resources. */
public class g_2 {
    /** Reloads the downloaded resources. */
    public static void q(Context context) {
    }

    /** Told how a download of the resources ended. */
    public interface g_3 {
        void a(String reason);

        void b(boolean success);
    }
}
