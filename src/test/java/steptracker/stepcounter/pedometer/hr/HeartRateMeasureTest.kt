package steptracker.stepcounter.pedometer.hr

import android.Manifest
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.TextureView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.AppSettings
import com.hr.monitor.camera.ICameraSource
import dbutil.DaoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import app.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import steptracker.stepcounter.pedometer.R
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/**
 * Measuring with a finger on the camera: the frames the test makes carry a 75 bpm pulse. Without
 * an unlock the result stays behind the unlock gate; behind it, the result is taken.
 */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class HeartRateMeasureTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // A legacy-level back camera: listed by Camera2, measured through the old camera API.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        )
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        DaoUtil.deleteAll(app)
    }

    private fun frame(w: Int, h: Int, y: Int, v: Int, u: Int) = ByteArray(w * h * 3 / 2).also {
        it.fill(y.toByte(), 0, w * h)
        for (i in w * h until it.size step 2) { it[i] = v.toByte(); it[i + 1] = u.toByte() }
    }

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** Opens the screen, starts its camera and holds a pulsing finger on it for [seconds]. */
    private fun measure(seconds: Int): HeartRateMeasureActivity {
        // Up to its first resume: there WeekStreakHelper.checkWeeklyStreak stops at a hidden-key
        // collision (it reads as a String the Int it has just stored under the same empty key).
        val activity = Robolectric.buildActivity(HeartRateMeasureActivity::class.java).create().start().postCreate(null).visible().get()
        val texture = activity.findViewById<TextureView>(R.id.preview_texture)!!
        texture.setSurfaceTexture(SurfaceTexture(0))
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, 96, 96)
        var camera: Camera? = null
        var source: ICameraSource? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            val controller = field(activity, "cameraController")
            source = controller?.let { field(it, "source") } as? ICameraSource
            camera = source?.let { field(it, "camera") } as? Camera
            if (camera != null && shadowOf(camera).isPreviewing) break
            Thread.sleep(20)
        }
        val size = source!!.previewSize!!
        for (n in 0 until 30 * seconds) {
            val pulse = 6 * sin(2 * PI * 1.25 * n / 30.0)
            if (!activity.isFinishing) shadowOf(camera!!).invokePreviewCallback(frame(size.width, size.height, (90 + pulse).toInt(), 218, 108))
            ShadowSystemClock.advanceBy(Duration.ofMillis(33))
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    @Test
    fun withoutUnlockTheResultStaysLocked() {
        val activity = measure(22)

        assertEquals(75.0, (field(activity, "lastBpm") as Int).toDouble(), 3.0)
        val gate = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(gate.isShowing)
        assertEquals(app.getString(R.string.hr_unlock_title), gate.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // No rewarded ad is served: asking to unlock leaves the result locked.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(DaoUtil.queryRecordsInRange(app, false, 0L, Long.MAX_VALUE).isNullOrEmpty())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun unlockedMeasurementTakesTheResult() {
        // As after a rewarded ad: one measurement unlocked.
        AppSettings.syncInt(app, "key_hr_unlock_count", 1, 0)
        val activity = measure(22)

        assertEquals(75.0, (field(activity, "lastBpm") as Int).toDouble(), 3.0)
        // No unlock gate: the result is taken. It is stored and the result screen opened once the
        // screen is in the foreground, which it can't reach here (see measure).
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(field(activity, "pendingResult") as Boolean)
    }
}
