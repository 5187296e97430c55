/*
 * When an animator ends, makes the given text visible and hides the week goal view's fireworks,
 * swapping the celebration for the text.
 */
package steptracker.stepcounter.pedometer.widgets

import android.animation.Animator
import android.view.View

class HideAnimationOnEndListener(
    private val text: View,
    private val view: WeekGoalView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        text.visibility = View.VISIBLE
        view.apply {
            ivFireworks.visibility = View.GONE
            // Hiding alone would leave playback running, so the animation is also cancelled.
            ivFireworks.cancelAnimation()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
