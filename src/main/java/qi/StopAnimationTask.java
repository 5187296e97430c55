package qi;

import android.view.View;
import android.view.animation.Animation;

/**
 * Stops a view's running animation once posted. Mode 0 also takes the animation off the view;
 * any other mode only cancels it.
 */
public class StopAnimationTask implements Runnable {
    private final View view;
    private final int mode;

    public StopAnimationTask(View view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void run() {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        if (mode == 0) {
            view.clearAnimation();
        }
    }
}
