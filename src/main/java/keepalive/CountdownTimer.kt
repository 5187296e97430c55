package keepalive

import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import pedometer.steptracker.calorieburner.stepcounter.R

/**
 * Times a permission sheet from the moment it shows until the user answers. While it runs and
 * the sheet is not done, the first back press only warns; a second one within two seconds
 * closes the sheet.
 */
class CountdownTimer(private val fragment: DialogFragment, private val source: String) {
    private var startedAt = 0L
    private var running = false
    private var lastBackAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
        running = true
    }

    fun cancel() {
        if (running) {
            Log.d("CountdownTimer", "$source answered after ${SystemClock.elapsedRealtime() - startedAt} ms")
        }
        running = false
    }

    fun finish(dismiss: Boolean) {
        cancel()
        if (dismiss) {
            fragment.dismissAllowingStateLoss()
        }
    }

    fun handleBack(done: Boolean): Boolean {
        if (!running || done) {
            return false
        }
        val now = SystemClock.elapsedRealtime()
        if (lastBackAt != 0L && now - lastBackAt < 2000) {
            return false
        }
        lastBackAt = now
        fragment.context?.let { Toast.makeText(it, R.string.guide_back_again, Toast.LENGTH_SHORT).show() }
        return true
    }
}
