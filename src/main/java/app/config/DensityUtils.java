package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Converts dp and sp to pixels, reads the screen size and dimension resources. The callers name
 * the same conversions under several names (dpToPx, dp2px, toPixels, dimenPx ...); each name
 * is kept here so that they all share one implementation.
 */
public class DensityUtils {

    /** Width in dp that layouts are designed for; applyDensity scales the activity to it. */
    private static final float DESIGN_WIDTH_DP = 360f;

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /** Rounds to the nearest pixel, as TypedValue does for sizes. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dpToPx(float dp, Context context) {
        return dpToPx(context, dp);
    }

    /** Uses the system metrics, for callers with no context at hand. */
    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(float dp, Context context) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Truncates, like Resources.getDimensionPixelOffset. */
    public static int toPixelOffset(int dp, Context context) {
        return (int) (dp * metrics(context).density);
    }

    /** Rounds and never gives 0 for a non-zero size, like Resources.getDimensionPixelSize. */
    public static int toPixelSize(int dp, Context context) {
        float px = dp * metrics(context).density;
        int size = (int) (px >= 0 ? px + 0.5f : px - 0.5f);
        if (size != 0) {
            return size;
        }
        return px == 0 ? 0 : (px > 0 ? 1 : -1);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    /** A text size in sp as pixels, for Paint.setTextSize. */
    public static float scaleTextSize(float sp, Context context) {
        return sp * metrics(context).scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return app.ui2.StatusBarUtils.getStatusBarHeight(context);
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * The width the screen scales to: callers divide the screen height by it for the aspect
     * ratio, and size full-width views with it.
     */
    public static int getScaleFactor(Context context) {
        return getScreenWidth(context);
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics m = metrics(context);
        return m.widthPixels / m.density;
    }

    public static float screenWidthDp(Context context) {
        return getScreenWidthDp(context);
    }

    /** The whole display height, system bars included, where the window manager tells it. */
    public static int getDisplayHeight(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                DisplayMetrics real = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(real);
                if (real.heightPixels > 0) {
                    return real.heightPixels;
                }
            }
        }
        return getScreenHeight(context);
    }

    /** Scales the activity's metrics so that the screen is DESIGN_WIDTH_DP wide. */
    public static void applyDensity(Activity activity) {
        DisplayMetrics app = activity.getApplication() != null
                ? activity.getApplication().getResources().getDisplayMetrics() : metrics(activity);
        float density = app.widthPixels / DESIGN_WIDTH_DP;
        float scaledDensity = density * (app.scaledDensity / app.density);
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        m.density = density;
        m.scaledDensity = scaledDensity;
        m.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static float getDimen(Context context, int resId) {
        return getDimension(context, resId);
    }

    public static float floatSize(Context context, int resId) {
        return getDimension(context, resId);
    }

    public static float dimenPx(Context context, int resId) {
        return getDimension(context, resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPx(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPx(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int pixelSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int dimenPixelSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }
}
