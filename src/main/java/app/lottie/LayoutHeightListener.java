/*
 * Records the measured height of the ad container and sizes two content sections around it. The
 * constructor takes the container's height if it is already laid out, then broadcasts after 200 ms
 * unless the activity is going away. onLayoutChange updates the height and broadcasts again on
 * every relayout of the container. applyBannerHeight gives the height to layout_like or
 * popular_lottie_layout and collapses the other, depending on whether the banner should show.
 * hideBannerViews collapses both sections.
 */
package app.lottie;

import app.base.StringDecoder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public class LayoutHeightListener implements View.OnLayoutChangeListener {

    private boolean hasContentHeight = false;
    private int contentHeight;

    /**
     * The constructor does not register itself: onLayoutChange runs only once this object has been
     * added as a layout listener on a view.
     */
    public LayoutHeightListener(final MainActivity activity) {
        View adContainer = activity.findViewById(R.id.ad_layout);
        if (adContainer != null) {
            int height = adContainer.getHeight();
            // A height of 0 means the container is not laid out yet. In that case nothing is
            // recorded and nothing is broadcast, so getContentHeight stays 0 until the first
            // layout change.
            if (height != 0) {
                contentHeight = height;
                hasContentHeight = true;
                adContainer.postDelayed(() -> {
                    // Checked when the delayed task runs, because the activity may have finished
                    // during the 200 ms wait.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(StringDecoder.decode("", ""));
                    intent.setPackage(StringDecoder.decode("", ""));
                    activity.sendBroadcast(intent);
                }, 200);
            }
        }
    }

    public static void applyBannerHeight(MainActivity activity, View rootView, int height) {
        // A null activity or view, or a negative height, leaves every layout untouched.
        if (activity == null || rootView == null || height < 0) return;

        boolean shouldShowAd = activity.shouldShowBanner();

        // With no banner and a height of 0, nothing changes and both sections keep their old
        // heights. Example: banner shown and height 150 gives layout_like 0 and
        // popular_lottie_layout 150.
        if (shouldShowAd || height != 0) {
            View layoutLike = rootView.findViewById(R.id.layout_like);
            View popularLayout = rootView.findViewById(R.id.popular_lottie_layout);

            if (shouldShowAd) {
                if (layoutLike != null) {
                    ViewGroup.LayoutParams params = layoutLike.getLayoutParams();
                    if (params != null) {
                        params.height = 0;
                        layoutLike.setLayoutParams(params);
                    }
                }
                if (popularLayout != null) {
                    ViewGroup.LayoutParams params = popularLayout.getLayoutParams();
                    if (params != null) {
                        params.height = height;
                        popularLayout.setLayoutParams(params);
                    }
                }
            } else {
                if (layoutLike != null) {
                    ViewGroup.LayoutParams params = layoutLike.getLayoutParams();
                    if (params != null) {
                        params.height = height;
                        layoutLike.setLayoutParams(params);
                    }
                }
                if (popularLayout != null) {
                    ViewGroup.LayoutParams params = popularLayout.getLayoutParams();
                    if (params != null) {
                        params.height = 0;
                        popularLayout.setLayoutParams(params);
                    }
                }
            }
        }
    }

    public int getContentHeight() {
        // Until a height has been recorded this returns 0, the same value a measured zero height
        // gives.
        if (!hasContentHeight) return 0;
        return contentHeight;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only layouts of the ad container count. It broadcasts on each of them, even when the
        // height did not change.
        if (view.getId() == R.id.ad_layout) {
            int newHeight = bottom - top;
            contentHeight = newHeight;
            hasContentHeight = true;

            // Notify that the content height changed
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setPackage(StringDecoder.decode("", ""));
            view.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Collapses both sections to zero height whatever the banner state, and skips any section or
     * params that are missing.
     */
    public static void hideBannerViews(View rootView) {
        if (rootView == null) return;

        View layoutLike = rootView.findViewById(R.id.layout_like);
        if (layoutLike != null) {
            ViewGroup.LayoutParams params = layoutLike.getLayoutParams();
            if (params != null) {
                params.height = 0;
                layoutLike.setLayoutParams(params);
            }
        }

        View popularLayout = rootView.findViewById(R.id.popular_lottie_layout);
        if (popularLayout != null) {
            ViewGroup.LayoutParams params = popularLayout.getLayoutParams();
            if (params != null) {
                params.height = 0;
                popularLayout.setLayoutParams(params);
            }
        }
    }
}
