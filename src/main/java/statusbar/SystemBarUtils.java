/*
 * Shows or hides only the status bar of an activity's window, through the AndroidX insets
 * controller; the navigation bar is left as it is.
 */
package statusbar;

import android.app.Activity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Shows or hides the status bar, e.g. while a full-screen guide covers the page. */
public final class SystemBarUtils {
    private SystemBarUtils() {
    }

    public static void setVisible(Activity activity, boolean visible) {
        // If the activity or its window is null, the call does nothing instead of throwing.
        if (activity == null || activity.getWindow() == null) return;
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }
}
