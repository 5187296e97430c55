package handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity
import java.lang.ref.WeakReference

/**
 * Cycles the measure screen's tip text: each message goes to the screen while it lives.
 */
class TipTextHandler(activity: HeartRateMeasureActivity) : Handler(Looper.getMainLooper()) {
    private val activityRef = WeakReference(activity)

    override fun handleMessage(msg: Message) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        activity.handleTipMessage(msg)
    }
}
