/*
 * Handles a CheckJobService job start by sending an alarm broadcast built from the job id. The
 * broadcast is sent on an IO coroutine that then calls jobFinished. If the coroutine cannot be
 * launched, the broadcast is sent synchronously and false is returned.
 */
package jalnovan

import android.app.job.JobParameters
import android.content.Intent
import app.util.ErrorReporter
import app.util.ServiceStateHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import steptracker.stepcounter.pedometer.service.CheckJobService

fun CheckJobService.onJobStartAsync(params: JobParameters?): Boolean {
    if (params == null) return false

    try {
        CoroutineScope(Dispatchers.IO).launch {
            sendJobBroadcast(this@onJobStartAsync, params)
            try {
                this@onJobStartAsync.jobFinished(params, false)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        // Returning true tells the system the work goes on until jobFinished is called.
        return true
    } catch (e: Throwable) {
        ErrorReporter.report(e)
    }

    // Fallback path: the work is done here, so false marks the job finished.
    sendJobBroadcast(this, params)
    return false
}

private fun sendJobBroadcast(context: CheckJobService, params: JobParameters) {
    try {
        // The alarm code is the job id minus requestCodeBase.
        ServiceStateHelper.buildAlarmIntent(params.jobId - ServiceStateHelper.requestCodeBase).apply {
            flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            context.sendBroadcast(this)
        }
    } catch (e: Exception) {
        ErrorReporter.report(e)
    }
}
