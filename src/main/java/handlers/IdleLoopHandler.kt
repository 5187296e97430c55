package handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity
import java.lang.ref.WeakReference

/**
 * Restarts the measure screen's idle loop (tip scroll and vibration) while it lives.
 */
class IdleLoopHandler(activity: HeartRateMeasureActivity) : Handler(Looper.getMainLooper()) {
    private val activityRef = WeakReference(activity)

    override fun handleMessage(msg: Message) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        activity.restartIdle()
    }
}
