/*
 * Handles a date picker's outcome by sending the heart rate activity to its result either way;
 * only a confirmed date also calls UserProfile.onConfirmed first, while cancelling skips it.
 */
package steptracker.stepcounter.pedometer.hr

import android.content.Context
import app.dialog2.DatePickerDialogFragment
import profile.UserProfile

class ResultCallback(private val context: Context, private val activity: HeartRateMeasureActivity) :
    DatePickerDialogFragment.OnDateSelectedListener {
    override fun onDateSet(field: Int) {
        UserProfile.onConfirmed(context)
        HeartRateMeasureActivity.Companion.goToResult(activity)
    }

    override fun onCancel() {
        HeartRateMeasureActivity.Companion.goToResult(activity)
    }
}
