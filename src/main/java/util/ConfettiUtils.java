package util;

import android.view.View;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Confetti of the result and record screens: the particles stop with the screen, so a closed
 * screen leaves no system drawing on.
 */
public class ConfettiUtils {

    public static void register(final KonfettiView view) {
        if (view == null) return;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.reset();
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public static void start(KonfettiView view) {
        register(view);
    }

    public static void observe(KonfettiView view) {
        register(view);
    }
}
