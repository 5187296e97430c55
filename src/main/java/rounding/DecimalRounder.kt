/*
 * Rounds a Double half-up to length decimal places through BigDecimal.valueOf, so 2.345 with a
 * length of 2 gives 2.35. Any exception, such as one caused by NaN, yields 0.0.
 */
package rounding

import java.math.BigDecimal

fun Double.roundToScale(length: Int): Double = try {
    val bd = BigDecimal.valueOf(this)
    val scaled = bd.setScale(length, BigDecimal.ROUND_HALF_UP)
    scaled.toDouble()
} catch (e: Exception) {
    0.0
}
