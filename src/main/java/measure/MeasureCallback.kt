package measure

/**
 * What CameraMeasurer tells the measure screen, always on the main thread.
 */
interface MeasureCallback {
    /** A pulse was found: the current heart rate. */
    fun onHeartRateUpdate(bpm: Int)
    fun onFingerStateChanged(touched: Boolean)
    /** A finger covers the lens; no pulse yet. */
    fun onSignalWeakOverride()
    /** The finger left the lens. */
    fun onMeasureCancelled()
    /** The lens has been covered for a while and still no pulse is found. */
    fun onMeasureTimeoutOverride()
    /** With each result: ms since the measurement started, and ms it still has to run. */
    fun onTimerTick(time: Long, countdown: Long)
}
