/*
 * Keeps X and Y scale factors, both starting at 1.0 and writable only by subclasses or
 * same-package code, together with the animator update listener given to the constructor.
 */
package animation;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class ScaleHolder {
    protected float scaleX = 1.0F;
    protected float scaleY = 1.0F;

    private ValueAnimator.AnimatorUpdateListener updateListener;

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public ScaleHolder(ValueAnimator.AnimatorUpdateListener updateListener){
        this.updateListener = updateListener;
    }
}
