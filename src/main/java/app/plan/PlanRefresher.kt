package app.plan

import android.content.Context
import android.content.Intent
import app.broadcast.LocalBroadcaster

/** Tells the plan screens to reload after the plan data changed underneath them (a restore). */
object PlanRefresher {
    fun refresh(context: Context) {
        LocalBroadcaster.getInstance(context)
            .sendBroadcast(Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"))
    }
}
