package app.widget

import android.content.Context
import android.content.Intent

/** Asks the home-screen widgets (through their update receiver) to redraw with the current values. */
object WidgetUpdater {
    @JvmStatic
    fun updateWidget(context: Context?) {
        if (context == null) return
        val intent = Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS")
        intent.setClassName(context, "steptracker.stepcounter.pedometer.receiver.WidgetUpdateReceiver")
        context.sendBroadcast(intent)
    }
}
