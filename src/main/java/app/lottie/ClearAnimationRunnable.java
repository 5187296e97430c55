/*
 * Task to post on a handler that clears a view's animation when it runs. It holds the view only
 * weakly, so a pending post does not keep the view alive.
 */
package app.lottie;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runnable that clears the animation of a view
 * Uses WeakReference to prevent memory leaks
 */
public class ClearAnimationRunnable implements Runnable {

    final WeakReference<View> viewRef;
    final int visibility;
    final Object payload;
    final int startOffset;

    public ClearAnimationRunnable(View targetView, int visibility) {
        this(targetView, visibility, 0, null);
    }

    public ClearAnimationRunnable(View targetViewArg, int visibility, int startOffsetArg, Object payload) {
        this.viewRef = new WeakReference<>(targetViewArg);
        this.visibility = visibility;
        this.startOffset = startOffsetArg;
        this.payload = payload;
    }

    @Override
    public void run() {
        View targetView = viewRef.get();
        // Does nothing if the view has been collected, or if the stored visibility is anything
        // other than View.VISIBLE.
        if (targetView != null && visibility == View.VISIBLE) {
            targetView.clearAnimation();
        }
    }
}
