package ui

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import pedometer.steptracker.calorieburner.stepcounter.R

/** Short messages at the bottom of a screen. */
object SnackHelper {
    fun showSaveSuccess(activity: Activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.save_success, Snackbar.LENGTH_SHORT).show()
    }
}
