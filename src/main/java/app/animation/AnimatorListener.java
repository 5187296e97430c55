package app.animation;

import android.animation.AnimatorListenerAdapter;

/** An animator listener that needs to override only the callbacks it uses. */
public abstract class AnimatorListener extends AnimatorListenerAdapter {
}
