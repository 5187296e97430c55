package heartrate.advice

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Heart-rate variability of a measurement, from its beat-to-beat intervals (ms).
 */
object HeartRateAnalyzer {

    class Analysis(
        val bpm: Int,
        val gender: Int,
        val age: Int,
        /** The intervals kept: those of a rate from 40 to 220 bpm. */
        val intervals: List<Long>,
        val meanInterval: Double,
        /** Standard deviation of the intervals. */
        val sdnn: Double,
        /** Root mean square of successive differences. */
        val rmssd: Double,
        /** Share (%) of successive differences above 50 ms. */
        val pnn50: Double
    )

    @JvmStatic
    fun analyze(bpm: Int, gender: Int, age: Int, intervals: List<Long>): Analysis {
        val kept = intervals.filter { it in 273L..1500L }
        if (kept.isEmpty()) return Analysis(bpm, gender, age, kept, 0.0, 0.0, 0.0, 0.0)
        val mean = kept.average()
        val sdnn = sqrt(kept.sumOf { (it - mean) * (it - mean) } / kept.size)
        val diffs = kept.zipWithNext { a, b -> (b - a).toDouble() }
        val rmssd = if (diffs.isEmpty()) 0.0 else sqrt(diffs.sumOf { it * it } / diffs.size)
        val pnn50 = if (diffs.isEmpty()) 0.0 else diffs.count { abs(it) > 50.0 } * 100.0 / diffs.size
        return Analysis(bpm, gender, age, kept, mean, sdnn, rmssd, pnn50)
    }

    /** "sdnn,rmssd,pnn50", rounded. */
    @JvmStatic
    fun toSummary(result: Analysis): String =
        "${result.sdnn.roundToInt()},${result.rmssd.roundToInt()},${result.pnn50.roundToInt()}"

    /** The intervals kept, comma-separated. */
    @JvmStatic
    fun toRawString(result: Analysis): String = result.intervals.joinToString(",")
}
