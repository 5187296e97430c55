package app.level

/** The daily step levels of the daily report's badge, lowest first. */
object LevelThresholds {
    @JvmField
    val steps = intArrayOf(5000, 10000, 15000, 20000, 25000, 30000, 40000, 50000)
}
