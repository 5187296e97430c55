package measure

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import com.hr.monitor.camera.CameraSourceFactory
import com.hr.monitor.camera.CameraType
import com.hr.monitor.camera.ICameraSource
import com.hr.monitor.nativeprocessor.NativeHeartRateProcessor
import kotlin.math.roundToInt

/**
 * Measures the pulse with a finger on the back camera: frames from a camera source go to the
 * heart-rate processor, whose results reach the MeasureCallback on the main thread.
 */
class CameraMeasurer(
    context: Context,
    private var surfaceTexture: SurfaceTexture,
    private val callback: MeasureCallback
) : CameraController {

    companion object {
        /** Covered this long without a pulse: the callback hears of a timeout. */
        private const val NO_PULSE_TIMEOUT_MS = 8000L
        /** How long a measurement runs on the measure screen. */
        private const val MEASURE_MS = 15000L
    }

    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private val intervals = ArrayList<Long>()
    private var source: ICameraSource? = null
    private var processor: NativeHeartRateProcessor? = null
    private var started = false
    private var covered = false
    private var hasPulse = false
    private var measureStartTime = 0L

    private val timeoutCheck = Runnable {
        if (covered && !hasPulse) callback.onMeasureTimeoutOverride()
    }

    fun setSurfaceTexture(texture: SurfaceTexture) {
        surfaceTexture = texture
        source?.setSurfaceTexture(texture)
    }

    /** Opens the back camera and starts its frames; may block, so callers run it off the main thread. */
    fun openCamera() {
        if (processor == null) processor = createProcessor()
        val camera = source ?: CameraSourceFactory.create(appContext, pickType()).also { source = it }
        camera.setSurfaceTexture(surfaceTexture)
        camera.setFrameCallback(object : ICameraSource.FrameCallback {
            override fun onFrame(data: ByteArray, width: Int, height: Int, timestamp: Long) {
                processor?.pushFrameData(data, width, height, timestamp)
            }
        })
        if (!started) {
            camera.start()
            started = true
        }
    }

    override fun startPreview() {
        if (!started) openCamera()
        source?.openFlash()
    }

    override fun stopPreview() {
        mainHandler.removeCallbacks(timeoutCheck)
        if (started) {
            started = false
            source?.stop()
        }
    }

    /** The torch belongs to the preview: it goes out when the camera stops. */
    override fun closeFlash() {
        stopPreview()
    }

    override fun reset() {
        mainHandler.removeCallbacks(timeoutCheck)
        processor?.reset()
        intervals.clear()
        hasPulse = false
        measureStartTime = 0L
        if (covered) mainHandler.postDelayed(timeoutCheck, NO_PULSE_TIMEOUT_MS)
    }

    override fun getIntervals(): List<Long> = ArrayList(intervals)

    override fun setMeasureStartTime(time: Long) {
        measureStartTime = time
        intervals.clear()
    }

    fun release() {
        stopPreview()
        mainHandler.removeCallbacksAndMessages(null)
        processor?.destroy()
        processor = null
        source = null
    }

    private fun pickType(): CameraType {
        // Camera2 where a back camera offers more than its legacy level; on legacy devices
        // (Camera2 emulated over the old API) and without a listed camera, the old API is used.
        val manager = appContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        val camera2 = try {
            CameraSourceFactory.isCamera2Supported() && manager?.cameraIdList?.any { id ->
                val c = manager.getCameraCharacteristics(id)
                c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK &&
                    c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) !=
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            } == true
        } catch (e: Exception) {
            false
        }
        return if (camera2) CameraSourceFactory.getRecommendedType() else CameraType.CAMERA1
    }

    private fun createProcessor(): NativeHeartRateProcessor {
        val p = NativeHeartRateProcessor()
        p.onFingerCoveredCallback = { mainHandler.post { onFingerChanged(true) } }
        p.onFingerLeftCallback = { mainHandler.post { onFingerChanged(false) } }
        p.onResultCallback = { hr, rr, _ -> mainHandler.post { onResult(hr, rr) } }
        p.initialize()
        return p
    }

    private fun onFingerChanged(touched: Boolean) {
        if (covered == touched) return
        covered = touched
        source?.setFingerCovered(touched)
        callback.onFingerStateChanged(touched)
        mainHandler.removeCallbacks(timeoutCheck)
        if (touched) {
            source?.fixCameraParamsOnTap()
            hasPulse = false
            callback.onSignalWeakOverride()
            mainHandler.postDelayed(timeoutCheck, NO_PULSE_TIMEOUT_MS)
        } else {
            source?.releaseCameraParamsLeftTap()
            callback.onMeasureCancelled()
        }
    }

    private fun onResult(hr: Float, rr: Float) {
        if (!covered) return
        hasPulse = true
        mainHandler.removeCallbacks(timeoutCheck)
        if (measureStartTime > 0L) {
            intervals.add(rr.toLong())
            val elapsed = System.currentTimeMillis() - measureStartTime
            callback.onTimerTick(elapsed, (MEASURE_MS - elapsed).coerceAtLeast(0L))
        }
        callback.onHeartRateUpdate(hr.roundToInt())
    }
}
