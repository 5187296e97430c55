/*
 * On animation end, resets the week goal view's animating flag and, if a context is present, sets
 * it dismissed, calls updateState and sends the main screen a local dialog-dismiss broadcast
 * carrying an extra normal flag.
 */
package steptracker.stepcounter.pedometer.widgets

import android.animation.Animator
import android.content.Intent
import app.broadcast.LocalBroadcaster

class DismissDialogWithNormalFlagListener(private val view: WeekGoalView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Runs before the null check, so a detached view still leaves the animating state.
        view.isAnimating = false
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
        // This boolean extra is all that separates this broadcast from the plain dismiss one,
        // letting receivers tell them apart.
        intent.putExtra("bundle_key_is_normal", true)
        manager.sendBroadcast(intent)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
