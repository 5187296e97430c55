/*
 * Runs a one-shot vibration, using VibrationEffect on API 26 and above and the deprecated
 * millisecond call on older devices. The two functions differ only in duration and amplitude. A
 * null context or a missing vibrator service makes either call do nothing.
 */
package app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

object VibrationHelper {

    /**
     * Fixed 400 ms at amplitude 255, the top of VibrationEffect's 1–255 range.
     */
    fun vibrate(context: Context?) {
        if (context == null) return

        try {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)

            // VERSION_CODES.O is API 26, the level that added VibrationEffect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        400,
                        255 // amplitude
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(400)
            }

        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so a vibration failure never reaches the
            // caller.
            e.printStackTrace()
        }
    }

    /**
     * Uses the device's default amplitude. createOneShot throws IllegalArgumentException for a
     * durationMs of zero or less, and the catch below absorbs it.
     */
    fun vibrateFor(context: Context?, durationMs: Long) {
        if (context == null) return

        try {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        durationMs,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(durationMs)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
