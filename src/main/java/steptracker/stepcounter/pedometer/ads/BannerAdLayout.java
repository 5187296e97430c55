/*
 * Holds the banner's WaterfallAdLoader and two flags, and each setter calls update. update resumes
 * the loader only when the page is resumed and refreshing is not paused, and pauses it otherwise.
 * destroy releases the loader with the activity found behind the view's context, then empties the
 * layout.
 */
package steptracker.stepcounter.pedometer.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ads3.WaterfallAdLoader;

/**
 * The banner container of a screen. It holds the loader of the banner it shows and lets the
 * banner refresh only while its page is resumed and refreshing isn't paused (app in background).
 */
public class BannerAdLayout extends LinearLayout {
    private WaterfallAdLoader banner;
    /**
     * With these defaults, a banner attached before any page or pause signal starts resumed.
     */
    private boolean pageResumed = true;
    private boolean refreshPaused = false;

    public BannerAdLayout(Context context) {
        super(context);
    }

    public BannerAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachBanner(WaterfallAdLoader banner) {
        this.banner = banner;
        // The current flags apply at once, so a banner attached while paused starts paused.
        update();
    }

    public void setPageResumed(boolean resumed) {
        pageResumed = resumed;
        update();
    }

    public void setRefreshPaused(boolean paused) {
        refreshPaused = paused;
        update();
    }

    private void update() {
        if (banner == null) {
            return;
        }
        if (pageResumed && !refreshPaused) {
            banner.resume();
        } else {
            banner.pause();
        }
    }

    public void destroy() {
        if (banner != null) {
            Activity activity = findActivity(getContext());
            // If no Activity is found, the loader is dropped without being released.
            if (activity != null) {
                banner.release(activity);
            }
            banner = null;
        }
        removeAllViews();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity appears; a
        // chain that ends in a non-wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
