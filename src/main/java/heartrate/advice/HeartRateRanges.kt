package heartrate.advice

import android.content.Context
import level.BpmInterval
import steptracker.stepcounter.pedometer.R

/**
 * Resting heart-rate zones by age: below the normal range is slow, above it fast.
 */
object HeartRateRanges {
    /** Normal resting range by age: (up to age, min bpm, max bpm). */
    private val normal = arrayOf(
        intArrayOf(2, 98, 140),
        intArrayOf(5, 80, 120),
        intArrayOf(11, 75, 118),
        intArrayOf(17, 60, 100),
        intArrayOf(Int.MAX_VALUE, 60, 100)
    )

    /** Slow, normal and fast zones for a person of [age]; gender doesn't change them. */
    @JvmStatic
    fun getIntervals(context: Context, age: Int, gender: Int): List<BpmInterval> {
        val band = normal.first { age <= it[0] }
        return listOf(
            BpmInterval(0, context.getString(R.string.hr_zone_slow), 0, band[1] - 1, R.color.hr_zone_slow),
            BpmInterval(1, context.getString(R.string.hr_zone_normal), band[1], band[2], R.color.hr_zone_normal),
            BpmInterval(2, context.getString(R.string.hr_zone_fast), band[2] + 1, 300, R.color.hr_zone_fast)
        )
    }
}
