package app.lottie;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A task that refreshes one view's text each time it runs; the view is held weakly, so a row that
 * was recycled or destroyed is simply skipped.
 */
public abstract class TextUpdater<V extends View> implements Runnable {
    private WeakReference<V> viewRef;

    public void bind(V view) {
        viewRef = new WeakReference<>(view);
    }

    public abstract void update(V view);

    @Override
    public void run() {
        V view = viewRef != null ? viewRef.get() : null;
        if (view != null) {
            update(view);
        }
    }
}
