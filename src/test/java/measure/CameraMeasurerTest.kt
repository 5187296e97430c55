/*
 * Drives CameraMeasurer through Robolectric's shadow camera. A back-facing camera is registered,
 * and the measurer opens it and starts the preview. The test then uses reflection to reach its
 * private source and that source's Camera, so it can push synthetic NV21-layout preview frames.
 * After each frame the clock moves 33 ms and the main looper is idled, so main-thread callbacks
 * reach the Recorder in order. A final frame without the finger's colour checks the cancel path.
 */
package measure

import android.app.Application
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.hr.monitor.camera.ICameraSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/** A finger on the (legacy) camera: its frames reach the screen's callback as a heart rate. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class CameraMeasurerTest {

    /**
     * Keeps every MeasureCallback call. Heart rates go into bpms and the other events go into
     * events as strings in call order, so a single list assertion checks both which events came
     * and their order. Timer ticks are ignored.
     */
    private class Recorder : MeasureCallback {
        val bpms = ArrayList<Int>()
        val events = ArrayList<String>()
        override fun onHeartRateUpdate(bpm: Int) { bpms.add(bpm) }
        override fun onFingerStateChanged(touched: Boolean) { events.add("touched=$touched") }
        override fun onSignalWeakOverride() { events.add("weak") }
        override fun onMeasureCancelled() { events.add("cancelled") }
        override fun onMeasureTimeoutOverride() { events.add("timeout") }
        override fun onTimerTick(time: Long, countdown: Long) {}
    }

    /**
     * Builds a w×h frame of 1.5 bytes per pixel: the first w*h bytes hold luma y, and the rest
     * alternate v then u. For example, 4×2 gives 8 luma bytes followed by v,u,v,u.
     */
    private fun frame(w: Int, h: Int, y: Int, v: Int, u: Int) = ByteArray(w * h * 3 / 2).also {
        it.fill(y.toByte(), 0, w * h)
        for (i in w * h until it.size step 2) { it[i] = v.toByte(); it[i + 1] = u.toByte() }
    }

    @Test
    fun fingerFramesGiveTheBpm() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val recorder = Recorder()
        val measurer = CameraMeasurer(RuntimeEnvironment.getApplication(), SurfaceTexture(0), recorder)
        measurer.openCamera()
        measurer.startPreview()
        val source = measurer.javaClass.getDeclaredField("source").apply { isAccessible = true }.get(measurer) as ICameraSource
        val camera = source.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(source) as Camera
        val size = source.previewSize!!

        // 270 frames at 30 per second make nine seconds. Luma swings ±6 around 90 at 1.25 Hz,
        // which is 1.25 × 60 = 75 beats per minute, the value the last update must match within 3.
        for (n in 0 until 30 * 9) {
            val pulse = 6 * sin(2 * PI * 1.25 * n / 30.0)
            shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, (90 + pulse).toInt(), 218, 108))
            // 33 ms per frame keeps the shadow clock close to the 30 samples per second the sine
            // assumes.
            ShadowSystemClock.advanceBy(Duration.ofMillis(33))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Exactly these two events in this order: the finger was seen, then the signal was
        // reported weak, with no cancel or timeout during the nine seconds.
        assertEquals(listOf("touched=true", "weak"), recorder.events)
        assertTrue(recorder.bpms.isNotEmpty())
        assertEquals(75.0, recorder.bpms.last().toDouble(), 3.0)

        // Luma 120 with both chroma bytes at the neutral 128, unlike the 218/108 finger frames,
        // must end the measurement with a cancel.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, 120, 128, 128))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cancelled", recorder.events.last())
        measurer.release()
    }
}
