/*
 * Lets an activity that implements this interface draw behind the system bars and then pad its
 * content from window insets. applyEdgeToEdge installs an insets listener on the view found by
 * getContentViewId. On each inset pass it works out top and bottom padding from the system-bar and
 * keyboard insets and the implementer's flags, resizes optional status and navigation bar spacer
 * views looked up through ResourceIds, and consumes the insets. setNavigationBarColor separately
 * turns on androidx edge-to-edge and makes the navigation bar transparent. These two do nothing
 * unless the implementer is a ComponentActivity or an Activity respectively.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

public interface EdgeToEdge {

    int getNavigationBarColor();

    int getContentViewId();

    boolean isLightStatusBar();

    boolean isLightNavigationBar();

    /**
     * Default false. When true, the bottom system-bar inset counts as zero, so the navigation bar
     * spacer gets height 0 and no bottom padding comes from that inset.
     */
    default boolean shouldIgnoreNavigationBarInset() {
        return false;
    }

    /**
     * An optional extra listener. If non-null it is called first on every inset pass, its return
     * value is ignored, and padding is still applied here afterwards.
     */
    default OnApplyWindowInsetsListener getInsetsListener() {
        return null;
    }

    boolean isStatusBarInsetEnabled();

    boolean isNavigationBarInsetEnabled();

    /**
     * Zero means no colour: applyEdgeToEdge leaves the status bar spacer background unchanged when
     * this returns 0.
     */
    default int getStatusBarColor() {
        return 0;
    }

    default void setBlackNavigationBar() {
        this.setNavigationBarColor(Color.BLACK);
    }

    /**
     * The color argument is applied only below Android O, when the status bar is light and
     * contrast enforcement is on; in every other case the navigation bar is left transparent.
     * Contrast enforcement defaults to true and is taken from shouldTintNavigationBar when the
     * activity implements NavigationBarTintable.
     */
    default void setNavigationBarColor(int color) {
        if (this instanceof ComponentActivity) {
            final var componentActivity = (ComponentActivity) this;
            androidx.activity.EdgeToEdge.enable(componentActivity);
            StatusBarUtils.applySystemBarStyle(componentActivity, this.isLightStatusBar(),
                this.isLightNavigationBar());
            var enforceContrast = true;
            if (componentActivity instanceof NavigationBarTintable) {
                enforceContrast = ((NavigationBarTintable) componentActivity).shouldTintNavigationBar();
            }
            final var window = componentActivity.getWindow();
            if (window != null) {
                // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
                // the window paint the bar colour itself. setNavigationBarContrastEnforced exists
                // only from API 29, hence the version check.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(false);
                }
            }
            if (enforceContrast) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && this.isLightStatusBar()
                    && window != null) {
                    window.setNavigationBarColor(color);
                }
            }
        }
    }

    /**
     * ignoreStatusBarInset affects only the bottom: when true, the keyboard inset is dropped from
     * the bottom padding. Nothing is installed if the content view is not found.
     */
    default void applyEdgeToEdge(final boolean ignoreStatusBarInset) {
        if (this instanceof Activity) {
            final var activity = (Activity) this;
            final var targetView = activity.findViewById(this.getContentViewId());
            if (targetView != null) {
                final var activityWindow = activity.getWindow();
                if (activityWindow != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activityWindow.setNavigationBarColor(Color.TRANSPARENT);
                    }
                }
                // last applied status bar and navigation bar heights
                final var currentPadding = new int[] { -1, -1 };
                final var ctx = activity.getApplicationContext();
                // The listener runs on every inset dispatch. Because currentPadding starts at -1,
                // the first pass always resizes both spacer views, and later passes resize one
                // only when its height changes.
                ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, insets) -> {
                    final var insetsListener = getInsetsListener();
                    if (insetsListener != null) {
                        insetsListener.onApplyWindowInsets(v, insets);
                    }

                    final var systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    var paddingBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

                    // The IME bottom inset is discarded when a FragmentActivity is below STARTED
                    // or when ignoreStatusBarInset is set. A plain Activity never counts as
                    // stopped here.
                    final var isStopped = activity instanceof FragmentActivity
                        && !((FragmentActivity) activity).getLifecycle().getCurrentState()
                        .isAtLeast(Lifecycle.State.STARTED);
                    if (isStopped || ignoreStatusBarInset) {
                        paddingBottom = 0;
                    }
                    // cutout is the bottom system-bar inset. It serves both as the navigation bar
                    // spacer height and as the fallback bottom padding.
                    final var cutoutBottom = systemInsets.bottom;
                    var cutout = cutoutBottom;
                    if (shouldIgnoreNavigationBarInset()) {
                        cutout = 0;
                    }
                    // With the status bar spacer enabled, the spacer supplies the top gap, so the
                    // view's own top padding is zero.
                    var paddingTop = systemInsets.top;
                    if (isStatusBarInsetEnabled()) {
                        paddingTop = 0;
                    }
                    // Worked example: IME bottom 800, bar inset 48. With the navigation spacer
                    // enabled, the padding is 800 - 48 = 752, since the spacer already covers 48.
                    // With the spacer disabled, the padding stays 800, and with no keyboard it
                    // falls back to 48.
                    if (isNavigationBarInsetEnabled()) {
                        paddingBottom = Math.max(paddingBottom - cutout, 0);
                    } else if (paddingBottom <= 0) {
                        paddingBottom = cutout;
                    }
                    // StatusBarUtils.statusBarHeight is a static field shared across activities.
                    // It is filled only once, from the first pass that reports a positive top
                    // inset.
                    if (StatusBarUtils.statusBarHeight <= 0 && systemInsets.top > 0) {
                        StatusBarUtils.statusBarHeight = systemInsets.top;
                        StatusBarUtils.cacheStatusBarHeight(ctx, insets);
                    }
                    StatusBarUtils.applyInsets(activity, insets);

                    // Spacer views are changed only while the activity is neither finishing nor
                    // destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        final var statusBarHeight = StatusBarUtils.statusBarHeight;
                        if (currentPadding[0] != statusBarHeight) {
                            currentPadding[0] = statusBarHeight;
                            final var statusBarView = activity
                                .findViewById(ResourceIds.statusBarViewId);
                            // The status bar spacer takes the cached shared height, not this
                            // pass's top inset, and is resized only when isStatusBarInsetEnabled
                            // is true.
                            if (statusBarView != null && isStatusBarInsetEnabled()) {
                                final var layoutParams = statusBarView.getLayoutParams();
                                layoutParams.height = statusBarHeight;
                                statusBarView.requestLayout();
                                final var statusBarColor = this.getStatusBarColor();
                                if (statusBarColor != 0) {
                                    statusBarView.setBackgroundColor(statusBarColor);
                                }
                            }
                        }

                        if (currentPadding[1] != cutout) {
                            currentPadding[1] = cutout;
                            final var navigationBarView =
                                activity.findViewById(ResourceIds.navigationBarViewId);
                            // The navigation bar spacer height is cutout, so it becomes 0 when
                            // shouldIgnoreNavigationBarInset is true. A colour of 0 leaves its
                            // background alone.
                            if (navigationBarView != null && isNavigationBarInsetEnabled()) {
                                final var layoutParams = navigationBarView.getLayoutParams();
                                layoutParams.height = cutout;
                                navigationBarView.requestLayout();
                                final var navigationBarColor = this.getNavigationBarColor();
                                if (navigationBarColor != 0) {
                                    navigationBarView.setBackgroundColor(navigationBarColor);
                                }
                            }
                        }
                    }

                    // Padding is left untouched when the status bar spacer is off and the top
                    // inset is 0. Left and right padding always come from the system-bar insets.
                    if (isStatusBarInsetEnabled() || paddingTop > 0) {
                        v.setPadding(systemInsets.left, paddingTop, systemInsets.right,
                            paddingBottom);
                    }

                    // Returning CONSUMED stops the insets from being dispatched further to this
                    // view's children.
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        }
    }

    /**
     * Same as applyEdgeToEdge(false), so keyboard padding is kept.
     */
    default void enableEdgeToEdge() {
        this.applyEdgeToEdge(false);
    }

}
