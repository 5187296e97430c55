/*
 * Static helpers that read display sizes and system dimension resources, and that switch an
 * Activity's window between immersive, full-screen and cut-out layouts. Some readers use
 * Resources.getSystem(), which ignores any Context, and others use the given Context's resources.
 * applyStatusBarColors and applyStatusBarDefaults first call enableShortEdges, then hide bars
 * through WindowInsetsControllerCompat, while hideSystemUi uses the older window flags and
 * setSystemUiVisibility. The inset helpers print and swallow their exceptions, so callers get
 * neither an error nor a result.
 */
package app.lottie;

import app.util.AppSettings;

import app.config.DensityUtils;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class ScreenUtils {

    /**
     * Uses system-wide density, so a per-Context override is ignored; the added 0.5 makes a later
     * int cast round to nearest, e.g. 10 dp at density 2.75 gives 28.0.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density + 0.5f;
    }

    public static int getStatusBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            // Name, type and package come from StringDecoder; if nothing matches, the id is 0,
            // getDimensionPixelSize throws, and the catch makes the method return 0.
            int resourceId = resources.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return resources.getDimensionPixelSize(resourceId);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // getIdentifier returns 0 when no such resource exists, so a missing dimension yields 0
        // instead of an exception.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    public static void applyStatusBarColors(Activity activity) {

        if (activity == null) return;
        final Window window = activity.getWindow();
        if (window == null || window.getDecorView() == null) return;
        try {
            enableShortEdges(activity);
            final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (insetsController != null) {
                // Hides the cut-out and status bar inset types but keeps tappable elements shown;
                // with the swipe behaviour a swipe brings the bars back briefly before they hide
                // again.
                insetsController.hide(WindowInsetsCompat.Type.displayCutout());
                insetsController.show(WindowInsetsCompat.Type.tappableElement());
                insetsController.hide(WindowInsetsCompat.Type.statusBars());
                insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } catch(Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Reads the whole display's width, not a window's; 480 px or less counts as narrow, so 480 is
     * narrow and 720 is not.
     */
    public static boolean isNarrowScreen(){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int minWidth  = 480;
        return metrics.widthPixels <= minWidth;
    }


    public static boolean isShortScreen(Context context){
        DisplayMetrics metrics = null;
        float widthpx = 0, heightpx = 0;
        float minHeightToWidthRate = 1.5f;
        if(context != null && context.getResources() != null &&
                context.getResources().getDisplayMetrics() != null){
            metrics = context.getResources().getDisplayMetrics();
            widthpx = metrics.widthPixels * 1.0f;
            heightpx = metrics.heightPixels * 1.0f;
        }
        // Zero width or height, as with a null context, gives false; otherwise a ratio of 1.5 or
        // less is short, e.g. 1080x1620 gives 1.5 and true, 1080x1920 about 1.78 and false, and
        // any landscape metrics give true.
        return (widthpx > 0 && heightpx > 0 && (heightpx / widthpx) <= minHeightToWidthRate);
    }

    public static void applyStatusBarDefaults(Activity activity) {

        if (activity == null) return;
        final Window window = activity.getWindow();
        if (window == null || window.getDecorView() == null) return;
        try {
            enableShortEdges(activity);
            final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (insetsController != null) {

                insetsController.hide(WindowInsetsCompat.Type.systemBars());
                insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void hideSystemUi(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;


        // Passing the same bits as value and mask sets both flags and leaves every other window
        // flag as it was.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );


        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // IMMERSIVE without STICKY keeps the bars hidden until the user swipes, after which
            // they stay visible until the flags are set again.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            AppSettings.enableShortEdges(activity);

        }


    }

    public static void enableShortEdges(final Activity activity) {
        try {
            // layoutInDisplayCutoutMode exists only from API 28, so older versions return with the
            // window unchanged; a null activity throws inside the try and is only printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The attributes are edited on the object the window returned, so setAttributes is
            // what applies the new cut-out mode.
            activity.getWindow().setAttributes(attrs);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 判断是否为全面屏
     */
    public static boolean isFullScreen(Context con) {
        // Returns false only for an Activity whose decor view's measured height equals
        // displayHeight plus the navigation and status bar heights, e.g. 2232 + 126 + 42 = 2400
        // against a decor of 2400; a non-Activity context, a null window or any other height gives
        // true.
        if (con instanceof Activity) {
            Activity activity = (Activity) con;
            if (activity.getWindow() == null) {
                return true;
            } else {
                // 正常屏幕大小
                int screenHeight = activity.getWindow().getDecorView().getMeasuredHeight();
                int displayHeight = DensityUtils.getDisplayHeight(con);
                // navigationBar高度
                int navigationHeight = getNavigationBarHeight(con);
                int statusHeight = getStatusBarHeight(con);
                // 全面屏
                if (screenHeight == displayHeight) {
                    return true;
                } else {
                    if (screenHeight == displayHeight + navigationHeight + statusHeight) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isCompactDevice(Context context){
      return isCompactMetrics(context, null);
    }

    public static boolean isCompactMetrics(Context context, DisplayMetrics metrics){
        if(metrics == null) {
            metrics = context.getResources().getDisplayMetrics();
        }
        // Only a width of exactly 720 px with height up to 1208 px and density up to 320 dpi
        // matches, so 720x1208 at 320 dpi is compact but 720x1280 is not.
        return metrics.widthPixels == 720 && metrics.heightPixels <= 1208 && metrics.densityDpi <=320;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getContextScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static float spToPx(float sp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so the same sp gives more pixels with
        // larger system text; 0.5 is added for rounding as in dpToPx.
        return sp * metrics.scaledDensity + 0.5f;
    }

    public static int screenWidth(Context context) {
        return getContextScreenWidth(context);
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so the answer is the same in
        // portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Shows the screen full-screen (status bar hidden) or with its status bar. */
    public static void updateWindow(boolean fullScreen, Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        // Only FLAG_FULLSCREEN is toggled, so a FLAG_LAYOUT_NO_LIMITS set by hideSystemUi stays on
        // after leaving full-screen.
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
