/*
 * Shows a full-window Lottie loading animation over an activity's decor view and takes it away
 * again. Showing first removes any existing view with the loading id, so repeated calls replace
 * the overlay instead of stacking it. The overlay removes itself when its animation ends, or
 * removeLoadingView cancels it and detaches it earlier. Both paths do nothing for a null,
 * destroyed or finishing activity.
 */
package app.util;

import steptracker.stepcounter.pedometer.R;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import android.animation.AnimatorListenerAdapter;

public class LoadingOverlay {
  public static void removeLoadingView(Activity activity) {
    if (activity == null || activity.isDestroyed() || activity.isFinishing())
      return;
    final LottieAnimationView loadingView = (LottieAnimationView) activity.findViewById(R.id.loading);
    if (loadingView != null) {
      loadingView.cancelAnimation();
      // If the parent is not a ViewGroup, the view cannot be removed, so it is hidden instead.
      if (loadingView.getParent() instanceof ViewGroup) {
        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
      } else
        loadingView.setVisibility(View.GONE);
    }
  }

  public static void showLoadingView(final Activity activity) {
    showLoadingViewWithListener(activity, null);
  }

  public static void showLoadingViewWithListener(final Activity activity, Animator.AnimatorListener listener) {
    if (activity == null || activity.isDestroyed() || activity.isFinishing())
      return;

    Window window = activity.getWindow();

    // The overlay is added straight to the decor view, so that view must be a ViewGroup.
    if (window == null || !(window.getDecorView() instanceof ViewGroup)) {
      return;
    }
    try {
      removeLoadingView(activity);
      final ViewGroup decorView = (ViewGroup) window.getDecorView();
      final LottieAnimationView loadingView = new LottieAnimationView(activity);
      final int androidId = R.id.loading;
      loadingView.setId(androidId);
      loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      loadingView.setAnimation(R.raw.loading_animation);

      decorView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      loadingView.playAnimation();
      if (listener != null) {
        loadingView.addAnimatorListener(listener);
      }
      // This removal listener runs in addition to any caller listener and detaches the overlay
      // once the animation ends.
      loadingView.addAnimatorListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (decorView != null) {
            decorView.removeView(loadingView);
          }
        }
      });
    } catch (Exception e) {
      // Any failure while building or attaching the overlay is reported rather than thrown, so the
      // caller continues with no overlay.
      LogUtils.reportCrash(e);
    }
  }
}
