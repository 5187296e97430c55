package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Map;
import java.util.WeakHashMap;

import app.config.DensityUtils;
import app.device.DeviceUtils;

/**
 * Status bar height and system bar looks for edge-to-edge screens. The height comes from the
 * window insets once a screen has had them ({@link EdgeToEdge}), is kept for the next start, and
 * until then is read from the system.
 */
public class StatusBarUtils {

    private static final String PREFS = "status_bar";
    private static final String KEY_HEIGHT = "status_bar_height";

    /** Status bar height (px) the window insets reported last; 0 before the first insets. */
    public static int statusBarHeight = 0;

    /** Actions to run once a screen's insets show no soft keyboard (see applyWhenReady). */
    private static final Map<Activity, Runnable> readyActions = new WeakHashMap<>();

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context, true);
    }

    /** useCached: take the height the insets gave before, if there is one. */
    public static int getStatusBarHeight(Context context, boolean useCached) {
        if (useCached && statusBarHeight > 0) {
            return statusBarHeight;
        }
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(((Activity) context).getWindow().getDecorView());
            if (insets != null) {
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                if (top > 0) return top;
            }
        }
        int saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_HEIGHT, 0);
        if (saved > 0) return saved;
        int system = DeviceUtils.getStatusBarHeight(context);
        return system > 0 ? system : DensityUtils.dpToPx(context, 24f);
    }

    /** The space a window drawn under the status bar leaves at its edge for it. */
    public static int getStatusBarOffset(Context context, boolean useCached) {
        return getStatusBarHeight(context, useCached);
    }

    public static void cacheStatusBarHeight(Context context, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        if (top > 0) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, top).apply();
        }
    }

    /** Dark (lightBar true) or light icons on the status and navigation bars. */
    public static void applySystemBarStyle(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        if (activity == null || activity.getWindow() == null) return;
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightStatusBar);
        controller.setAppearanceLightNavigationBars(lightNavigationBar);
    }

    public static void applyStyle(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        applySystemBarStyle(activity, lightStatusBar, lightNavigationBar);
    }

    /**
     * A bottom sheet's window: drawn under a transparent status bar; the sheet's status bar view
     * takes the bar's height when the sheet can open to full height (not fitted to
     * its contents), in the sheet's colour.
     */
    public static void setupStatusBar(Window window, View statusBarView, boolean hideable, boolean fitToContents, int color) {
        if (window == null) return;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(color);
        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            if (params != null) {
                params.height = fitToContents ? 0 : getStatusBarHeight(window.getContext());
                statusBarView.setLayoutParams(params);
            }
            statusBarView.setBackgroundColor(color);
        }
    }

    /** Runs the action each time the screen's insets come with the soft keyboard closed. */
    public static void applyWhenReady(Activity activity, Runnable action) {
        readyActions.put(activity, action);
    }

    public static void applyInsets(Activity activity, WindowInsetsCompat insets) {
        Runnable action = readyActions.get(activity);
        if (action != null && !insets.isVisible(WindowInsetsCompat.Type.ime())) {
            action.run();
        }
    }

    public static void release(Activity activity) {
        readyActions.remove(activity);
    }
}
