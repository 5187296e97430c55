/*
 * Runs the back-facing camera through the legacy android.hardware.Camera API and delivers NV21
 * preview frames to a FrameCallback. start finds the first back camera and opens it with retries.
 * It then sets the preview size, FPS range, format, torch, focus and rotation, writes them in one
 * call, attaches the SurfaceTexture and begins a buffered preview; stop undoes this and releases
 * the device. Frames travel through two reused byte buffers that go back to the camera after each
 * callback. setSurfaceTexture must be called before start, and the tap methods act only while a
 * camera is open.
 */
package com.hr.monitor.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.SystemClock
import android.view.Surface
import android.view.WindowManager
import timber.log.Timber
import java.io.IOException
import kotlin.math.abs

/**
 * Camera source implementation using legacy Camera1 API.
 */
class Camera1Source(private val context: Context) : ICameraSource {

    companion object {
        /**
         * Camera1 expresses FPS ranges as frames per second times 1000, so 30000 means 30 fps;
         * configureFpsRange divides by 1000.0 only for logging.
         */
        private const val TARGET_FPS = 30000
    }

    /**
     * Non-null from a successful open in start until stop, or until a failed start releases it and
     * sets it back to null.
     */
    private var camera: Camera? = null

    private var frameCallback: ICameraSource.FrameCallback? = null
    private var stateCallback: ICameraSource.StateCallback? = null

    /**
     * Set by configurePreviewSize during start; stop does not clear it, so it keeps the last size
     * after the camera closes.
     */
    override var previewSize: CameraSize? = null
        private set

    override val cameraTypeName: String
        get() = "Camera1 (Legacy API)"
    private var previewBuffers: Array<ByteArray>? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Degrees computed by configureRotation and passed to setDisplayOrientation.
     */
    private var rotation: Int = 0

    override fun setFrameCallback(callback: ICameraSource.FrameCallback?) {
        this.frameCallback = callback
    }

    override fun setSurfaceTexture(surfaceTexture: SurfaceTexture) {
        this.surfaceTexture = surfaceTexture
    }

    override fun setStateCallback(callback: ICameraSource.StateCallback?) {
        this.stateCallback = callback
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun start() {
        // Restarting an open camera first runs stop, which also fires onCameraClosed, then waits
        // 100 ms before opening again.
        if (camera != null) {
            Timber.w("Camera already exists, stopping first")
            stop()
            Thread.sleep(100)
        }

        // Any failure below releases the camera, reports onCameraError with the exception message,
        // and rethrows, so the caller sees both the callback and the exception.
        try {
            val cameraIndex = findBackCamera()
            if (cameraIndex == -1) {
                val errorMsg = "Could not find back camera"
                throw RuntimeException(errorMsg)
            }

            camera = openCameraWithRetry(cameraIndex)

            // All settings go onto this one copy and take effect only when it is written back with
            // camera!!.parameters = params below.
            val params = camera!!.parameters

            configurePreviewSize(params)
            configureFpsRange(params)
            params.previewFormat = ImageFormat.NV21
            configurePpgParametersBefore(params)
            configureRotation(cameraIndex, params)
            camera!!.parameters = params
            // This check runs after the camera is opened and configured, so a missing
            // SurfaceTexture still opens the device, which the catch block then releases.
            if (surfaceTexture != null) {
                camera!!.setPreviewTexture(surfaceTexture)
            } else {
                val errorMsg = "SurfaceTexture must be set before starting camera"
                throw RuntimeException(errorMsg)
            }

            // Buffers are registered before startPreview so the first preview frames have buffers
            // to fill.
            setupPreviewCallbackWithBuffer()

            camera!!.startPreview()
            Timber.i("Camera started: ${previewSize?.width}x${previewSize?.height}")
            stateCallback?.onCameraOpened()

        } catch (e: Exception) {
            Timber.e(e, "Failed to start camera")
            camera?.release()
            camera = null
            stateCallback?.onCameraError(e.message ?: "Unknown error")
            throw e
        }
    }

    override fun openFlash() {
    }

    override fun fixCameraParamsOnTap() {
        // Does nothing when no camera is open; errors are logged and not rethrown.
        camera?.let { currentCamera ->
            try {
                val params = currentCamera.parameters
                // Only locks the camera reports as supported are set; other features stay
                // automatic.
                if (params.isAutoExposureLockSupported) {
                    params.setAutoExposureLock(true)
                    Timber.i("Auto exposure locked")
                }
                if (params.isAutoWhiteBalanceLockSupported) {
                    params.setAutoWhiteBalanceLock(true)
                    Timber.i("Auto white balance locked")
                }
                currentCamera.parameters = params
            } catch (e: Exception) {
                Timber.e(e, "Failed to fix camera params on tap")
            }
        }
    }

    override fun releaseCameraParamsLeftTap() {
        camera?.let { currentCamera ->
            try {
                val params = currentCamera.parameters
                if (params.isAutoExposureLockSupported) {
                    params.setAutoExposureLock(false)
                    Timber.i("Auto exposure unlocked")
                }
                if (params.isAutoWhiteBalanceLockSupported) {
                    params.setAutoWhiteBalanceLock(false)
                    Timber.i("Auto white balance unlocked")
                }
                currentCamera.parameters = params
            } catch (e: Exception) {
                Timber.e(e, "Failed to release camera params left tap")
            }
        }
    }

    override fun stop() {
        // The finally block releases the camera and sets it to null even if stopping the preview
        // or detaching throws. With no camera open, the buffers are still cleared and
        // onCameraClosed still fires.
        camera?.let { cam ->
            try {
                cam.stopPreview()
                cam.setPreviewCallbackWithBuffer(null)
                cam.setPreviewTexture(null)
            } catch (e: Exception) {
                Timber.e(e, "Error stopping camera")
            } finally {
                cam.release()
                camera = null
            }
        }

        previewBuffers = null
        Timber.i("Camera stopped")
        stateCallback?.onCameraClosed()
    }

    override fun setFingerCovered(covered: Boolean) {
    }

    /**
     * Each setting is applied only if the device lists the value as supported, and a null list
     * counts as unsupported. Focus prefers infinity, then fixed, then auto; if none is listed, the
     * focus mode stays unchanged.
     */
    private fun configurePpgParametersBefore(params: Camera.Parameters) {
        if (params.isVideoStabilizationSupported) {
            params.videoStabilization = false
        }

        if (params.supportedAntibanding?.contains(Camera.Parameters.ANTIBANDING_OFF) == true) {
            params.antibanding = Camera.Parameters.ANTIBANDING_OFF
        }

        if (params.supportedColorEffects?.contains(Camera.Parameters.EFFECT_NONE) == true) {
            params.colorEffect = Camera.Parameters.EFFECT_NONE
        }

        // The torch stays on for the whole preview; this is the only place in this class that
        // turns it on.
        if (params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }

        when {
            params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_INFINITY) == true ->
                params.focusMode = Camera.Parameters.FOCUS_MODE_INFINITY
            params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_FIXED) == true ->
                params.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
            params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true ->
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
    }

    /**
     * Picks the narrowest supported range containing 30000. For example, from [15000,30000] (width
     * 15000) and [30000,30000] (width 0), it picks the second. The strict < keeps the first range
     * on ties.
     */
    private fun configureFpsRange(params: Camera.Parameters) {
        val fpsRanges = params.supportedPreviewFpsRange
        if (fpsRanges.isEmpty()) {
            throw RuntimeException("No FPS ranges available")
        }

        var selectedRange: IntArray? = null
        var minDiff = Int.MAX_VALUE

        for (range in fpsRanges) {
            val min = range[0]
            val max = range[1]
            val diff = max - min

            if (min <= TARGET_FPS && max >= TARGET_FPS && diff < minDiff) {
                selectedRange = range
                minDiff = diff
            }
        }

        if (selectedRange == null) {
            // No range contains the target, so the smallest summed distance of both ends wins. For
            // example, [7000,24000] scores 23000+6000=29000 and [15000,25000] scores
            // 15000+5000=20000, so the second is chosen.
            selectedRange = fpsRanges.minByOrNull { range ->
                val min = range[0]
                val max = range[1]
                abs(TARGET_FPS - max) + abs(TARGET_FPS - min)
            }
        }

        selectedRange?.let { range ->
            params.setPreviewFpsRange(range[0], range[1])
            Timber.i("Selected FPS range: ${range[0] / 1000.0} - ${range[1] / 1000.0}")
        }
    }

    private fun configurePreviewSize(params: Camera.Parameters) {
        val sizes = params.supportedPreviewSizes
        if (sizes.isEmpty()) {
            throw RuntimeException("No preview sizes available")
        }
        // Takes the middle entry of the list in whatever order the device reports it, without
        // comparing resolutions; 7 sizes give index 3 and 2 sizes give index 1.
        val sizeIndex = sizes.size / 2
        val size = sizes[sizeIndex]
        previewSize = CameraSize(size.width, size.height)
        params.setPreviewSize(size.width, size.height)
        Timber.i("Selected preview size: ${size.width}x${size.height} (index $sizeIndex/${sizes.size})")
    }

    private fun configureRotation(cameraIndex: Int, params: Camera.Parameters) {
        val windowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val screenRotation = display.rotation

        var degrees = 0
        // Any value not listed here leaves degrees at 0.
        when (screenRotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraIndex, cameraInfo)

        var newRotation = 0
        // For a back camera with sensor orientation 90, ROTATION_0 gives (90-0+360)%360=90 and
        // ROTATION_90 gives 0. The +360 keeps the result non-negative; front cameras add instead.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            newRotation = (cameraInfo.orientation - degrees + 360) % 360
        } else {
            newRotation = (cameraInfo.orientation + degrees) % 360
        }

        this.rotation = newRotation
        camera!!.setDisplayOrientation(this.rotation)
    }

    /**
     * Returns the index of the first back-facing camera, or -1 if there is none, which start turns
     * into an exception.
     */
    private fun findBackCamera(): Int {
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()

        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
        }
        return -1
    }

    /**
     * With the default of 3 attempts, a failed Camera.open waits 200 ms, then 400 ms. There is no
     * wait after the last attempt, and the last exception is rethrown. Only RuntimeException is
     * retried.
     */
    private fun openCameraWithRetry(cameraIndex: Int, maxRetries: Int = 3): Camera {
        var lastException: RuntimeException? = null
        for (i in 1..maxRetries) {
            try {
                Timber.d("Opening camera, attempt $i/$maxRetries")
                return Camera.open(cameraIndex)
            } catch (e: RuntimeException) {
                Timber.w("Failed to open camera on attempt $i: ${e.message}")
                lastException = e
                if (i < maxRetries) {
                    val delay = 200L * i
                    Timber.d("Waiting ${delay}ms before retry...")
                    Thread.sleep(delay)
                }
            }
        }
        throw lastException ?: RuntimeException("Failed to open camera after $maxRetries attempts")
    }

    /**
     * NV21 holds a full-resolution Y plane plus interleaved VU at quarter resolution, so it needs
     * width*height*3/2 bytes; 640x480 needs 460800.
     */
    private fun setupPreviewCallbackWithBuffer() {
        previewSize?.let { size ->
            val bufferSize = size.width * size.height * 3 / 2

            val buffers = arrayOf(
                ByteArray(bufferSize),
                ByteArray(bufferSize)
            )
            previewBuffers = buffers

            buffers.forEach { buffer ->
                camera!!.addCallbackBuffer(buffer)
            }

            // onFrame runs with the camera's buffer, which is handed back for refilling right
            // after it returns. A consumer that keeps frame data after onFrame must copy it.
            camera!!.setPreviewCallbackWithBuffer { data, camera ->
                data?.let {
                    // The timestamp is taken when the callback runs, in milliseconds of
                    // elapsedRealtime, not when the frame was captured.
                    frameCallback?.onFrame(it, size.width, size.height, SystemClock.elapsedRealtime())
                    camera?.addCallbackBuffer(data)
                }
            }
        }
    }
}
