/*
 * Ends the week goal view's dismiss animation: the animating flag is always cleared, and only when
 * a context exists is the view marked dismissed, updated, and a local broadcast sent to the main
 * screen with the dialog code and normal set to true.
 */
package steptracker.stepcounter.pedometer.widgets

import android.animation.Animator
import android.content.Intent
import app.broadcast.LocalBroadcaster

class DismissDialogWithNormalListener(private val view: WeekGoalView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.isAnimating = false
        // Returning here skips the dismissed flag and the broadcast, which both need a context.
        if (view.context == null) {
            return
        }

        view.isDismissed = true
        view.updateState()

        // Tell the main screen that the dialog has been dismissed
        val context = view.context
        val manager = LocalBroadcaster.getInstance(context)
        val intent = Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISS")
        intent.putExtra("bundle_key_dialog", 262144)
        // Receivers read this extra to learn the dismissal came through the normal path.
        intent.putExtra("bundle_key_is_normal", true)
        manager.sendBroadcast(intent)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
