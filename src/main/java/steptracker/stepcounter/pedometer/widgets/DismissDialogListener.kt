/*
 * When an animator ends, clears the week goal view's animating flag and, while the view still has
 * a context, marks it dismissed, refreshes its state and broadcasts a local dialog-dismiss intent
 * to the main screen.
 */
package steptracker.stepcounter.pedometer.widgets

import android.animation.Animator
import android.content.Intent
import app.broadcast.LocalBroadcaster

class DismissDialogListener(private val view: WeekGoalView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Cleared before the context check, so the flag resets even when nothing else runs; a
        // cancelled animator also reaches this callback.
        view.isAnimating = false
        // Without a context no broadcaster can be obtained.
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
        manager.sendBroadcast(intent)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
