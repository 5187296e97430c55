package jalnovan

import Lc.CoroutineScope
import Lc.i0_2
import Lc.launch
import android.app.job.JobParameters
import android.content.Intent
import app.util.ErrorReporter
import app.util.ReminderScheduler
import steptracker.stepcounter.pedometer.service.CheckJobService

fun CheckJobService.onJobStartAsync(params: JobParameters?): Boolean {
    if (params == null) return false

    try {
        CoroutineScope(i0_2.b()).launch {
            sendJobBroadcast(this@onJobStartAsync, params)
            try {
                this@onJobStartAsync.jobFinished(params, false)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        return true
    } catch (e: Throwable) {
        ErrorReporter.report(e)
    }

    sendJobBroadcast(this, params)
    return false
}

private fun sendJobBroadcast(context: CheckJobService, params: JobParameters) {
    try {
        ReminderScheduler.buildAlarmIntent(params.jobId - ReminderScheduler.requestCodeBase).apply {
            flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            context.sendBroadcast(this)
        }
    } catch (e: Exception) {
        ErrorReporter.report(e)
    }
}
