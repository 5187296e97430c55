package profile

import android.content.Context
import app.util.AppSettings
import app.util.StepUtils

/**
 * The person's gender and age as a heart-rate measurement records them (from the profile
 * settings), read once and again after the person confirms a change.
 */
object UserProfile {
    private var loaded = false
    private var gender = 0
    private var age = 25
    private var measureState = 0

    @JvmStatic
    fun ensureLoaded(context: Context) {
        if (!loaded) load(context)
    }

    /** The person confirmed new profile values (e.g. the birthday). */
    @JvmStatic
    fun onConfirmed(context: Context) {
        load(context)
    }

    private fun load(context: Context) {
        gender = StepUtils.getGender(context)
        age = AppSettings.getAgeFromBirthday(context)
        loaded = true
    }

    @JvmStatic
    fun getGender(): Int = gender

    @JvmStatic
    fun getAge(): Int = age

    /** The state the person measures in (0: at rest). */
    @JvmStatic
    fun getMeasureState(): Int = measureState
}
