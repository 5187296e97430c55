package utils

import android.app.Activity
import pedometer.steptracker.calorieburner.stepcounter.R

/** Puts the feedback screens' theme on an activity before it inflates its views. */
object ThemeHelper {
    @JvmStatic
    fun apply(activity: Activity) {
        activity.setTheme(R.style.AppTheme_Feedbackv2)
    }
}
