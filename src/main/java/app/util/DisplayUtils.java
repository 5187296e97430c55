/*
 * Static helpers that read display metrics and window bounds to compute screen sizes, the aspect
 * ratio, proportional scaling and view rectangles. Most calls read fresh values from the given
 * context or activity. The exception is isScreenNarrowerThan, which lazily caches a width in the
 * static field. getScreenSize and getCurrentScreenSize declare local variables that shadow that
 * field, so they never fill the cache. When the activity is null, the size methods fall back to
 * system resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;

import app.base.StringDecoder;

public class DisplayUtils {
    /**
     * Lazily filled by isScreenNarrowerThan. Zero or negative means it has not been read yet.
     */
    private static int screenWidth;
    /**
     * Scales value by target/base. For example, value 10, target 360 and base 720 give 10 * 0.5 =
     * 5.
     */
    public static float scaleBy(Context context, int value, int target, float base) {
        // A null context, a zero base or a zero target returns value unchanged. Checking base also
        // avoids dividing by zero.
        if (context == null || 0.0f == base || target == 0) {
            return value;
        }
        return value * ((float)target * 1.0f / base);
    }

    /**
     * Returns height divided by width from the context's display metrics. Example: 1080x1920 gives
     * about 1.778.
     */
    public static float getScreenAspectRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Metric fields are logged only when this setting allows it. Logging does not change the
        // result.
        if (AppSettings.isNotRestricted()) {
            String tag = StringDecoder.decode("", "");
            StringBuilder builder = new StringBuilder();
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.widthPixels);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.heightPixels);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.density);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.densityDpi);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.scaledDensity);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.xdpi);
            builder.append(StringDecoder.decode("", ""));
            builder.append(metrics.ydpi);
            Log.i(tag, builder.toString());
        }
        int width = metrics.widthPixels;
        if (width > 0) {
            int height = metrics.heightPixels;
            if (height > 0) {
                return (float)height * 1.0f / (float)width;
            }
        }
        // Fallback when either dimension is zero or negative.
        return 1.777f;
    }

    /**
     * Returns {width, height} in pixels. It starts from resource metrics and, with an activity,
     * replaces them with the full window or display size.
     */
    public static float[] getScreenSize(Activity activity) {
        Resources resources = activity == null ? Resources.getSystem() : activity.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        if (activity != null) {
            int realHeight;
            int realWidth;
            WindowManager wm = activity.getWindowManager();
            if (null != wm) {
                // API 30 and above use the maximum window bounds. Older levels read the real
                // display metrics, which are not reduced by system bars.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowMetrics windowMetrics = wm.getMaximumWindowMetrics();
                    realWidth = windowMetrics.getBounds().width();
                    screenHeight = windowMetrics.getBounds().height();
                    screenWidth = realWidth;
                } else {
                    Display display = wm.getDefaultDisplay();
                    if (null != display) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getRealMetrics(metrics);
                        // Despite the variable names, screenWidth ends up with widthPixels and
                        // screenHeight with heightPixels.
                        realHeight = metrics.widthPixels;
                        realWidth = metrics.heightPixels;
                        screenWidth = realHeight;
                        screenHeight = realWidth;
                    }
                }
            }
        }
        return new float[]{screenWidth, screenHeight};
    }

    /**
     * Like getScreenSize, but takes the height from the current window instead of the maximum or
     * real display.
     */
    public static float[] getCurrentScreenSize(Activity activity) {
        Resources resources = activity == null ? Resources.getSystem() : activity.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            if (null != wm) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // Only the height follows the current window; the width stays from the resources.
                    Rect bounds = wm.getCurrentWindowMetrics().getBounds();
                    screenHeight = bounds.height();
                } else {
                    Display display = wm.getDefaultDisplay();
                    if (null != display) {
                        // Below API 30 the height comes from the default display.
                        screenHeight = display.getHeight();
                    }
                }
            }
        }
        return new float[]{screenWidth, screenHeight};
    }

    /**
     * Builds the view's window-space rectangle from its location and measured size, then shifts it
     * by the negated offsets. Example: a view at (100,200) measuring 50x30 with offset (10,20)
     * gives (90,180,140,210). A null view gives an empty Rect.
     */
    public static Rect getViewRect(View view, int offsetX, int offsetY) {
        if (view == null) {
            return new Rect();
        }
        int[] inWindow = new int[2];
        view.getLocationInWindow(inWindow);
        Rect rect = new Rect();
        rect.set(inWindow[0], inWindow[1], view.getMeasuredWidth() + inWindow[0], inWindow[1] + view.getMeasuredHeight());
        rect.offset(-offsetX, -offsetY);
        return rect;
    }

    /**
     * True when height/width is below 1.21. A 1080x1920 portrait screen (about 1.78) is not
     * narrow, while a landscape 1600x1200 screen (0.75) is.
     */
    public static boolean isNarrowAspectScreen(Context context) {
        return getScreenAspectRatio(context) < 1.21f;
    }

    public static boolean isScreenNarrowerThan(float width) {
        // The width is read from system resources on the first call. After that, the positive
        // cached value is reused.
        if (screenWidth <= 0) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return screenWidth < width;
    }
}
