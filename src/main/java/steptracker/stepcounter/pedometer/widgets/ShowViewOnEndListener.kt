/*
 * Makes the given view visible once the animator ends, including after cancellation, and ignores
 * every other animator event.
 */
package steptracker.stepcounter.pedometer.widgets

import android.animation.Animator
import android.view.View

class ShowViewOnEndListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
