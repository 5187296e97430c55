/*
 * Scales music volume by time of day and day of the week. computeVolume reads the current
 * STREAM_MUSIC level as a fraction of its maximum. It then picks a target: 0 during the night and
 * midday quiet windows, at most 0.1 during weekday working hours, and the current level otherwise.
 * It returns the target capped at the current level, or in relative mode the factor
 * target/current, which never exceeds 1. getAdjustedVolume uses the relative mode.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.util.Log
import app.base.StringDecoder
import java.util.Calendar

object VolumeHelper {

    @JvmStatic
    fun getAdjustedVolume(context: Context): Float = computeVolume(context, true)

    @JvmStatic
    fun computeVolume(context: Context, relative : Boolean) : Float {
        // Without a service the method falls through to the 0.7 fallback.
        val am = context.getSystemService(StringDecoder.decode("", "")) as AudioManager?
        if (am != null) {
            val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            val currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume
            Log.d(StringDecoder.decode("", ""), "currentVolume: $currentVolume")
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val minute = cal.get(Calendar.MINUTE)
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1, values
            // 1 to 5 are Monday to Friday.
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1
            var selectedVolume: Float
            //mute 23 -> 8 and 13 -> 15, except after 7:00 and after 14:00
            if (hour == 23 || (hour in 0..7) || (hour in 13..14)) {
                // For example, 07:00 stays muted while 07:01 keeps the current level, and 14:00
                // and 14:01 behave the same way; every minute of 13:xx is muted.
                if ((hour == 14 || hour == 7) && minute > 0) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    selectedVolume = currentVolume
                } else {
                    selectedVolume = 0f
                }
            } else {
                selectedVolume = currentVolume
            }
            //weekdays 8 -> 18: at most 0.1, muted 13:00 -> 14:00
            if (!(dayOfWeek < 1 || dayOfWeek >= 6) && (hour in 8..17)) {
                // At 17:01 or later the value chosen above stays, which is the current level,
                // while 17:00 still gets the 0.1 cap.
                if (hour == 17 && minute > 0) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } else if ((hour == 13) || (hour == 14 && minute == 0)) {
                    selectedVolume = 0f
                } else {
                    selectedVolume = 0.1f
                    if (currentVolume < 0.1f) { // do not raise it
                        selectedVolume = currentVolume
                    }
                }
            }

            Log.d(StringDecoder.decode("", ""), "hour: $hour:$minute" + "" + dayOfWeek + "" + selectedVolume)
            // For example, with current 0.5 and target 0.1, relative mode gives 0.2 and the other
            // mode gives 0.1. If the current level is 0, the comparison fails and relative mode
            // returns 1 instead of dividing.
            if (relative) {
                return if (currentVolume > selectedVolume) {
                    selectedVolume / currentVolume
                } else 1f
            } else {
                return if (currentVolume > selectedVolume)
                                selectedVolume
                    else currentVolume
            }
        } else {
            return 0.7f
        }
    }

}
