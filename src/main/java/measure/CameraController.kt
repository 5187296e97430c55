package measure

/**
 * What the measure screen asks of the camera while it measures.
 */
interface CameraController {
    fun startPreview()
    fun stopPreview()
    fun closeFlash()
    /** Forgets the signal so far: a new measurement starts from the next frames. */
    fun reset()
    /** Beat-to-beat intervals (ms) seen since setMeasureStartTime. */
    fun getIntervals(): List<Long>
    fun setMeasureStartTime(time: Long)
}
