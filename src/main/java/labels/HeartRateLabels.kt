@file:JvmName("HeartRateLabels")

package labels

import android.content.Context
import android.text.format.DateUtils
import steptracker.stepcounter.pedometer.R

/** The name of a heart-rate zone level (0 slow, 1 normal, 2 fast). */
fun getTitleResId(level: Int): Int = when (level) {
    0 -> R.string.hr_zone_slow
    2 -> R.string.hr_zone_fast
    else -> R.string.hr_zone_normal
}

/** When a measurement was taken: the time today, else the date and time. */
fun formatTime(time: Long, context: Context): String {
    val flags = if (DateUtils.isToday(time)) DateUtils.FORMAT_SHOW_TIME
    else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
    return DateUtils.formatDateTime(context, time, flags)
}
