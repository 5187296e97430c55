package extra

import java.util.Calendar

/**
 * Amounts added to a day beside the counted steps (kind 1 distance, 2 calories), per day; the
 * Today card adds a day's extra calories to the counted ones.
 */
object ExtraDistance {
    private val values = HashMap<String, Double>()

    private fun key(day: Calendar, kind: Int) =
        "${day.get(Calendar.YEAR)}-${day.get(Calendar.DAY_OF_YEAR)}-$kind"

    @Synchronized
    fun getForDay(day: Calendar, kind: Int): Double = values[key(day, kind)] ?: 0.0
}
