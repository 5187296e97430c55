package app.stress

import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

/**
 * Quality of a measurement from the weak-signal events seen while it ran: 2 = no update for a
 * while, 4 = the finger left the lens.
 */
object HeartRateQualityHelper {
    /** 100 for a clean measurement, less for each event (no update costs 15, a lost finger 10). */
    @JvmStatic
    fun calculate(events: List<Int>): Int {
        var quality = 100
        for (event in events) {
            quality -= when (event) {
                2 -> 15
                4 -> 10
                else -> 0
            }
        }
        return quality.coerceIn(0, 100)
    }

    /** Keeps the quality with the record (longBak1, which is -1 while none is known). */
    @JvmStatic
    fun applyQuality(info: HeartRateInfo, quality: Int) {
        info.longBak1 = quality.toLong()
    }
}
