package app.guide

import android.content.Context
import app.update.InAppUpdateManager
import app.update.UpdateFlowController

/** Starts the store update that the update guide's button offers. */
object TextFormatter {

    /** With the store's last answer, or else once the store has answered; no update, no flow. */
    @JvmStatic
    fun start(controller: UpdateFlowController?, context: Context) {
        if (controller == null) return
        val info = InAppUpdateManager.lastUpdateInfo
        if (info != null) {
            controller.startUpdate(context, true, info)
            return
        }
        InAppUpdateManager.fetchUpdateInfoAndNotify { fetched ->
            if (fetched != null) controller.startUpdate(context, true, fetched)
        }
    }
}
