/*
 * Runnable that reveals the week goal view's fireworks and plays the celebration animation once at
 * normal speed, then sets its progress partway in.
 */
package steptracker.stepcounter.pedometer.widgets

import android.view.View
import steptracker.stepcounter.pedometer.R

internal class AnimationStarter(val view: WeekGoalView) : Runnable {
    override fun run() {
        view.ivFireworks.visibility = View.VISIBLE
        view.ivFireworks.setAnimation(R.raw.celebration_3)
        // Zero repeats means a single playthrough.
        view.ivFireworks.repeatCount = 0
        view.ivFireworks.setSpeed(1.0f)
        view.ivFireworks.playAnimation()
        view.ivFireworks.progress = 0.236f
    }
}
