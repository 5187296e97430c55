/*
 * Drives the back camera through Camera2 for PPG capture: it turns the torch on, fixes focus and
 * frame rate, turns off noise reduction, edge enhancement, stabilisation and colour effects, and
 * streams YUV_420_888 frames that are repacked into NV21 and passed to the frame callback with a
 * millisecond timestamp. Startup is a chain: start() checks permission, starts a background
 * HandlerThread, picks the camera and preview size, and opens the device. onOpened then builds the
 * capture session, and onConfigured starts the repeating request; only at that point is
 * onCameraOpened reported. The request builder from that chain is kept so the tap and flash
 * methods can re-send it with changed lock or flash keys. A one-permit semaphore pairs each camera
 * open with its opened or failure callback so stop() waits for an open in progress, and the
 * volatile isSessionActive flag tells the image listener and the request helpers whether frames
 * and requests are still valid.
 */
package com.hr.monitor.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.core.content.ContextCompat
import timber.log.Timber
import java.util.concurrent.Semaphore

/**
 * Camera2 API 摄像头数据源
 */
class Camera2Source(
    private val context: Context
) : ICameraSource {
    companion object {
        /**
         * Used as both bounds of CONTROL_AE_TARGET_FPS_RANGE, so auto-exposure is given a single
         * frame rate rather than a span.
         */
        private const val TARGET_FPS = 30
        /**
         * How long openCamera() waits for the open/close permit; if it is still held after 2.5 s,
         * the thrown exception ends up in start()'s catch and is reported as an error instead of
         * blocking indefinitely.
         */
        private const val CAMERA_OPEN_TIMEOUT_MS = 2500L
    }

    /**
     * Receives each converted NV21 frame on the background thread; when null, frames are still
     * acquired and converted, then dropped.
     */
    private var frameCallback: ICameraSource.FrameCallback? = null
    /**
     * Receives opened, closed and error notifications, which can arrive on the background thread,
     * the main executor or the thread that called start() or stop().
     */
    private var stateCallback: ICameraSource.StateCallback? = null
    private var cameraManager: CameraManager? = null
    /**
     * Loaded in start() for the chosen camera; the capability lookups fall back to empty lists
     * when it is null, except configurePreviewSize(), which throws.
     */
    private var cameraCharacteristics: CameraCharacteristics? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    /**
     * Chosen before the camera opens; it sizes the ImageReader, the SurfaceTexture buffer and
     * every NV21 frame.
     */
    override var previewSize: CameraSize? = null
        private set
    /**
     * Supplied by setSurfaceTexture() and kept across stop(), so a restart reuses it; only the
     * Surface wrapped around it is released.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var previewSurface: Surface? = null

    // 背景线程和 Handler
    private var backgroundThread: HandlerThread? = null
    /**
     * Handler on backgroundThread that runs device callbacks, the image listener and capture
     * results; it is cleared only after the thread has been joined.
     */
    private var backgroundHandler: Handler? = null

    // 摄像头相关
    private var cameraId: String? = null
    /**
     * Single permit, taken by openCamera() and returned by the first device callback, or by
     * openCamera() itself if the open call throws. stop() also takes it, so teardown waits for an
     * open in progress to finish.
     */
    private val cameraOpenCloseLock = Semaphore(1)

    // Capture request builder
    private var currentRequestBuilder: CaptureRequest.Builder? = null

    // 状态
    private var isFingerCovered = false

    // session 是否已激活
    @Volatile
    private var isSessionActive = false

    // 帧数和时间戳跟踪
    private var frameCount = 0L
    /**
     * Sensor timestamp of the first frame, in nanoseconds; zero means no frame yet, and stop()
     * resets it so each run starts at 0 ms.
     */
    private var startTimestamp = 0L

    // 上次日志输出时间
    private var lastLogTime = 0L

    // NV21 Buffer 复用
    private var nv21Buffer: ByteArray? = null

    // 是否支持手动控制
    private var supportsManualControl = false
    /**
     * Both flags are filled by checkManualControlSupport(); here supportsManualSensor decides
     * whether the ISO and exposure ranges are logged.
     */
    private var supportsManualSensor = false

    /**
     * 摄像头状态回调
     */
    private val cameraStateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            Timber.i("Camera opened")
            // Releasing before createCaptureSession() returns the permit as soon as the open
            // finishes, so a stop() is not held up for the whole session setup.
            cameraOpenCloseLock.release()
            cameraDevice = camera
            createCaptureSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            Timber.w("Camera disconnected")
            // Before onOpened runs, cameraDevice is not yet this camera and the permit from
            // openCamera() is still held, so it is returned here. After onOpened it was already
            // returned, and releasing again would add a second permit to the semaphore.
            if (cameraDevice != camera) cameraOpenCloseLock.release()
            camera.close()
            cameraDevice = null
            stateCallback?.onCameraError("Camera disconnected")
        }

        override fun onError(camera: CameraDevice, error: Int) {
            // Maps the documented error codes to text; any other value is reported with its raw
            // number, e.g. "Unknown error: 7".
            val errorMsg = when (error) {
                CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Camera device error"
                CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Camera disabled"
                CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Camera service error"
                CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Max cameras in use"
                else -> "Unknown error: $error"
            }
            Timber.e("Camera error: $errorMsg")
            // Same permit rule as onDisconnected: an error during opening must free the permit,
            // otherwise stop() would block on acquire() and the next openCamera() would time out.
            if (cameraDevice != camera) cameraOpenCloseLock.release()
            camera.close()
            cameraDevice = null
            stateCallback?.onCameraError(errorMsg)
        }
    }

    /**
     * Capture Session 状态回调
     */
    private val captureSessionCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            Timber.i("Capture session configured")
            captureSession = session
            // On API 28+ this runs on the main executor rather than the background handler.
            // Setting the flag before startPreview() lets the image listener pass frames as soon
            // as the repeating request produces them.
            isSessionActive = true
            startPreview()
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            Timber.e("Capture session configuration failed")
            // With the flag cleared the listener drops every frame; the device stays open until
            // stop() closes it.
            isSessionActive = false
            stateCallback?.onCameraError("Capture session configuration failed")
        }

        override fun onActive(session: CameraCaptureSession) {
            Timber.d("Capture session active - processing requests")
            isSessionActive = true
        }

        override fun onReady(session: CameraCaptureSession) {
            Timber.d("Capture session ready - idle but valid")
            // session ready 时保持激活状态，只是暂时空闲
        }

        override fun onClosed(session: CameraCaptureSession) {
            Timber.i("Capture session closed")
            // A session that closes after a newer one has been stored must not wipe the newer
            // one's state, hence the identity check.
            if (captureSession == session) {
                captureSession = null
                isSessionActive = false
            }
        }
    }

    /**
     * Capture 回调（用于接收相机参数）
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            // 每秒输出一次实际参数
            val now = System.currentTimeMillis()
            // Logs at most once per second; lastLogTime starts at 0, so the first completed
            // capture always logs.
            if (now - lastLogTime > 1000) {
                lastLogTime = now

                val iso = result.get(CaptureResult.SENSOR_SENSITIVITY)
                val exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)

                // SENSOR_EXPOSURE_TIME is in nanoseconds: 16,666,666 ns becomes 16.67 ms, and a
                // missing value prints as 0.00 ms.
                val exposureMs = exposure?.let { it / 1_000_000.0 } ?: 0.0
                Timber.d("Actual capture params - ISO: $iso, Exposure: %.2fms", exposureMs)
            }
        }
    }

    /**
     * 图像可用回调（处理每一帧）
     */
    private val imageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        var image: Image? = null
        // Runs on the background handler. The reader holds at most two images, so each path must
        // close what it acquires, or no further images can be acquired.
        try {
            // 快速检查状态，避免不必要的操作
            if (!isSessionActive) {
                // While inactive, the newest image is still acquired and closed so the reader's
                // queue keeps draining.
                reader.acquireLatestImage()?.close()
                return@OnImageAvailableListener
            }

            // acquireLatestImage() discards older queued images and returns only the newest, so
            // slow processing drops frames instead of falling behind; null means nothing is
            // pending.
            image = reader.acquireLatestImage() ?: return@OnImageAvailableListener

            // Double check after image acquired to prevent race conditions
            if (!isSessionActive) {
                // stop() may have cleared the flag since the first check; the finally block still
                // closes the image.
                return@OnImageAvailableListener
            }

            val currentPreviewSize = this.previewSize ?: return@OnImageAvailableListener

            // 初始化时间戳
            if (startTimestamp == 0L) {
                startTimestamp = image.timestamp
            }
            // Image timestamps are nanoseconds: a frame 33,400,000 ns after the first gives 33 ms
            // by integer division, and the first frame itself reports 0.
            val timestampMs = (image.timestamp - startTimestamp) / 1_000_000

            // 关键：将 YUV_420_888 转换为 NV21
            val nv21Data = yuv420ToNv21(image, currentPreviewSize.width, currentPreviewSize.height)

            // The array passed here is the reused nv21Buffer, so a callback that keeps it beyond
            // onFrame will see it overwritten by the next frame.
            frameCallback?.onFrame(
                data = nv21Data,
                width = currentPreviewSize.width,
                height = currentPreviewSize.height,
                timestamp = timestampMs
            )

            frameCount++
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            // 当 capture session 关闭时，image buffer 可能不可访问
            Timber.w("Image buffer inaccessible, skipping frame")
        } catch (e: Exception) {
            Timber.e(e, "Error processing image")
        } finally {
            // Runs on every path after acquisition, including the early returns, freeing a slot in
            // the two-image reader.
            image?.close()
        }
    }

    /**
     * 检查是否支持手动控制
     */
    private fun checkManualControlSupport() {
        // Missing characteristics count as no capabilities, so both flags end up false.
        val capabilities = cameraCharacteristics?.get(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
        ) ?: intArrayOf()

        supportsManualControl = capabilities.contains(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING
        )
        supportsManualSensor = capabilities.contains(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR
        )

        Timber.i("Manual control support: $supportsManualControl")
        Timber.i("Manual sensor support: $supportsManualSensor")

        // The ranges are only logged; no manual ISO or exposure value is applied anywhere in this
        // class.
        if (supportsManualSensor) {
            val isoRange = cameraCharacteristics?.get(
                CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE
            )
            val exposureRange = cameraCharacteristics?.get(
                CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE
            )
            Timber.i("ISO range: $isoRange")
            Timber.i("Exposure time range: $exposureRange")
        }
    }

    /**
     * 配置 AUTO 模式
     */
    private fun configureAutoMode(builder: CaptureRequest.Builder) {
        // Leaves AE running and unlocked; fixCameraParamsOnTap() and releaseCameraParamsLeftTap()
        // later toggle the AE and AWB locks on the same builder.
        Timber.i("Using AUTO mode with optimizations")

        // AE 模式：自动曝光
        builder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON
        )

        // AE 锁定：不锁定
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false)

        // AWB 模式：优先 AUTO，其次 DAYLIGHT、FLUORESCENT
        val availableAwbModes = cameraCharacteristics?.get(
            CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES
        ) ?: intArrayOf()

        // Takes the first AWB mode listed, in the order AUTO, DAYLIGHT, FLUORESCENT. A camera
        // listing none of them falls to the else branch and is still sent AUTO. Every branch
        // leaves AWB unlocked.
        when {
            availableAwbModes.contains(CaptureRequest.CONTROL_AWB_MODE_AUTO) -> {
                // AUTO 可用，使用 AUTO
                builder.set(
                    CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO
                )
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, false)
                Timber.i("AWB mode: AUTO")
            }
            availableAwbModes.contains(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT) -> {
                builder.set(
                    CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT
                )
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, false)
                Timber.i("AWB mode: DAYLIGHT")
            }
            availableAwbModes.contains(CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT) -> {
                builder.set(
                    CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT
                )
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, false)
                Timber.i("AWB mode: FLUORESCENT")
            }
            else -> {
                // Fallback: use AUTO
                builder.set(
                    CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO
                )
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, false)
                Timber.i("AWB mode: AUTO (fallback)")
            }
        }
    }

    /**
     * 配置 PPG 采集参数
     */
    private fun configurePpgCaptureRequestBefore(builder: CaptureRequest.Builder) {
        // 1. Flash Mode: TORCH (常亮)
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
        // Set in the initial request, so the torch comes on as soon as the repeating request
        // starts.
        Timber.i("Flash mode: TORCH")

        // 2. AF Mode: OFF (对焦到无穷远)
        // 检查支持情况
        val afModes = cameraCharacteristics?.get(
            CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES
        ) ?: intArrayOf()

        // A fixed focus distance needs AF_MODE_OFF. Where that mode is not listed, continuous
        // video AF is used and LENS_FOCUS_DISTANCE is left unset.
        if (afModes.contains(CaptureRequest.CONTROL_AF_MODE_OFF)) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            // In Camera2, a focus distance of 0 diopters means infinity, so the lens holds one
            // fixed focus.
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f) // 0 = 无穷远
            Timber.i("AF mode: OFF (focus at infinity)")
        } else {
             builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
             Timber.i("AF mode: CONTINUOUS_VIDEO (fallback)")
        }

        // 3. Frame Rate: 锁定 30fps
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, android.util.Range(TARGET_FPS, TARGET_FPS))
        // Both bounds equal TARGET_FPS, giving AE one allowed frame rate instead of a span.
        Timber.i("Target FPS: $TARGET_FPS")

        // 4. Exposure Mode: AUTO
        configureAutoMode(builder)

        // 5. Image Enhancement: Disable All
        // 关闭降噪 (NOISE_REDUCTION_MODE_OFF)
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF)
        // 关闭边缘增强 (EDGE_MODE_OFF)
        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF)
        // 关闭视频稳定 (VIDEO_STABILIZATION_MODE_OFF)
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF)
        
        // 检查光学防抖支持 (OIS)
        val oisModes = cameraCharacteristics?.get(
            CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION
        ) ?: intArrayOf()
        // OIS off is requested only when the lens lists that mode; otherwise the template default
        // stays.
        if (oisModes.contains(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF)) {
             builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF)
        }

        // 关闭色彩效果 (CONTROL_EFFECT_MODE_OFF)
        val effectModes = cameraCharacteristics?.get(
            CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS
        ) ?: intArrayOf()
        // Prefers OFF. Otherwise the first listed effect is used, and with an empty list the
        // template default stays.
        if (effectModes.contains(CaptureRequest.CONTROL_EFFECT_MODE_OFF)) {
            builder.set(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF)
            Timber.i("Color effect: OFF (NONE)")
        } else {
             if (effectModes.isNotEmpty()) {
                builder.set(CaptureRequest.CONTROL_EFFECT_MODE, effectModes[0])
                Timber.i("Color effect: ${effectModes[0]} (fallback, OFF not supported)")
             }
        }

    }

    /**
     * 配置预览尺寸
     */
    private fun configurePreviewSize() {
        // Both throws abort start() through its generic catch, which reports the message and stops
        // the background thread.
        val map = cameraCharacteristics?.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        ) ?: throw RuntimeException("Cannot get stream configuration map")

        val outputSizes = map.getOutputSizes(ImageFormat.YUV_420_888)
            ?: throw RuntimeException("No YUV_420_888 output sizes available")

        // 选择列表中间位置的尺寸
        val selectedSize = outputSizes[outputSizes.size / 2]
        // Takes the element at size / 2 of the returned list: index 4 of 9 sizes, or index 5 of
        // 10. The same size later drives both the ImageReader and the SurfaceTexture buffer, so
        // the two outputs match.
        previewSize = CameraSize(selectedSize.width, selectedSize.height)

        Timber.i("Selected preview size: ${selectedSize.width}x${selectedSize.height} (index ${outputSizes.size / 2}/${outputSizes.size})")
    }

    /**
     * 创建 Capture Session（预览）
     */
    private fun createCaptureSession() {
        // Called from onOpened on the background thread; without a preview size it returns without
        // reporting an error.
        val size = previewSize ?: return

        // 创建 ImageReader（接收 YUV 帧）
        imageReader = ImageReader.newInstance(
            size.width,
            size.height,
            ImageFormat.YUV_420_888,
            2  // 缓冲 2 帧
        ).apply {
            // Two buffered images with the listener on the background handler; each image must be
            // closed before its slot can be reused.
            setOnImageAvailableListener(imageAvailableListener, backgroundHandler)
        }

        // 检查 SurfaceTexture
        if (surfaceTexture == null) {
            // Reached after the ImageReader has been assigned; stop() closes that reader.
            Timber.e("SurfaceTexture is null, cannot create preview surface")
            stateCallback?.onCameraError("SurfaceTexture not set")
            return
        }

        // The preview buffer is sized like the ImageReader, so both targets of one request have
        // the same resolution.
        surfaceTexture!!.setDefaultBufferSize(size.width, size.height)
        previewSurface = Surface(surfaceTexture)

        // 目标 Surface 列表
        val surfaces = listOf(previewSurface!!, imageReader!!.surface)

        try {
            // From API 28 the session uses SessionConfiguration and its callbacks run on the main
            // executor. Older releases use the surface-list overload with the background handler,
            // so captureSessionCallback runs on a different thread depending on the OS version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+ 使用 SessionConfiguration (API 28+)
                val outputConfigurations = surfaces.map { OutputConfiguration(it) }

                val sessionConfig = SessionConfiguration(
                    SessionConfiguration.SESSION_REGULAR,
                    outputConfigurations,
                    context.mainExecutor, // 使用 MainExecutor
                    captureSessionCallback
                )
                // If cameraDevice is null here, the safe call skips session creation without any
                // error callback.
                cameraDevice?.createCaptureSession(sessionConfig)
            } else {
                // Android 8.1 及以下使用旧 API
                @Suppress("DEPRECATION")
                cameraDevice?.createCaptureSession(surfaces, captureSessionCallback, backgroundHandler)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to create capture session")
            stateCallback?.onCameraError("Failed to create capture session: ${e.message}")
        }
    }

    /**
     * 找到后置摄像头
     */
    private fun findBackCamera(): String? {
        // Returns the first id in cameraIdList whose LENS_FACING is BACK; with several back
        // cameras, the list order decides which one is used.
        val cameraIds = cameraManager?.cameraIdList ?: return null

        for (id in cameraIds) {
            val characteristics = cameraManager!!.getCameraCharacteristics(id)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id
            }
        }
        return null
    }

    /**
     * 检查 capture session 是否可用于发送请求
     * 合并isSessionActive和硬件状态检查
     */
    private fun isSessionReadyForRequest(): Boolean {
        // Each failing check logs its reason and returns false; true requires a session, a device,
        // matching identities, a live handler thread and the active flag.
        val session = captureSession ?: run {
            Timber.w("Session check: captureSession is null")
            return false
        }
        val device = cameraDevice ?: run {
            Timber.w("Session check: cameraDevice is null")
            return false
        }

        // 验证session的device引用是否最新（防止session和cameraDevice不匹配）
        if (session.device != device) {
            // A session left over from an earlier device object does not match the current one,
            // and the identity comparison rejects it.
            Timber.w("Session check: session.device != cameraDevice (stale session)")
            return false
        }

        // 验证backgroundHandler是否可用（防止线程已停止）
        val handler = backgroundHandler ?: run {
            Timber.w("Session check: backgroundHandler is null")
            return false
        }
        // A handler whose looper thread has ended cannot deliver capture callbacks, so requests
        // are refused after stopBackgroundThread().
        if (!handler.looper.thread.isAlive) {
            Timber.w("Session check: handler thread is dead")
            return false
        }

        // 最后检查逻辑标志
        if (!isSessionActive) {
            Timber.w("Session check: isSessionActive is false")
            return false
        }

        return true
    }

    /**
     * 打开摄像头
     */
    private fun openCamera() {
        // Blocks the caller of start() for up to CAMERA_OPEN_TIMEOUT_MS while stop() or an earlier
        // open holds the permit.
        if (!cameraOpenCloseLock.tryAcquire(CAMERA_OPEN_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            throw RuntimeException("Timeout waiting to lock camera opening")
        }

        // cameraId is assigned in start() before this call.
        try {
            // SecurityException 已在 start() 中处理
            cameraManager?.openCamera(cameraId!!, cameraStateCallback, backgroundHandler)
        } catch (e: Exception) {
            // When openCamera throws, no device callback will arrive to return the permit, so it
            // is released here before rethrowing to start().
            cameraOpenCloseLock.release()
            throw e
        }
    }

    /**
     * 安全地设置 repeating request
     * 失败时标记 session 无效并返回 false
     */
    private fun safeSetRepeatingRequest(
        request: CaptureRequest,
        callback: CameraCaptureSession.CaptureCallback,
        handler: Handler?
    ): Boolean {
        // 在操作前快速检查session是否存在
        // setRepeatingRequest 不需要 isSessionActive 为 true，只要 captureSession 存在即可
        val session = captureSession ?: run {
            Timber.w("safeSetRepeatingRequest: captureSession is null")
            return false
        }

        return try {
            // setRepeatingRequest replaces any earlier repeating request on the session, so each
            // call from the tap methods swaps the running request for the rebuilt one.
            session.setRepeatingRequest(request, callback, handler)
            Timber.d("safeSetRepeatingRequest: success")
            true
        } catch (e: Exception) {
            Timber.e(e, "safeSetRepeatingRequest: IllegalStateException - session invalid")
            // 确保标记session无效
            isSessionActive = false
            // Clearing isSessionActive makes the image listener drop frames and makes
            // isSessionReadyForRequest() refuse requests until a new session is configured.
            false
        }
    }

    /**
     * 启动预览
     */
    private fun startPreview() {
        try {
            // Runs from onConfigured, so previewSurface and imageReader are already set.
            // TEMPLATE_PREVIEW supplies defaults that configurePpgCaptureRequestBefore() then
            // overrides.
            val builder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) ?: return
            // A request may target only surfaces configured in the session, and frames reach the
            // ImageReader only because it is a target here.
            builder.addTarget(previewSurface!!)
            builder.addTarget(imageReader!!.surface)

            // 应用 PPG 采集参数
            configurePpgCaptureRequestBefore(builder)

            // 保存 builder 用于可变添加的参数
            currentRequestBuilder = builder

            // build() produces a separate request, so later changes to currentRequestBuilder take
            // effect only when a new request is built and set.
            val request = builder.build()

            // 使用安全的 repeating request 设置
            val success = safeSetRepeatingRequest(
                request,
                captureCallback,
                backgroundHandler
            )

            // onCameraOpened is reported only here, after the repeating request is accepted, not
            // when the device opens.
            if (success) {
                Timber.i("Preview started")
                stateCallback?.onCameraOpened()
            } else {
                Timber.e("Preview failed to start: setRepeatingRequest returned false")
                stateCallback?.onCameraError("Failed to start preview: setRepeatingRequest failed")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to start preview")
            stateCallback?.onCameraError("Failed to start preview: ${e.message}")
        }
    }

    /**
     * 启动背景线程
     */
    private fun startBackgroundThread() {
        // A new thread is created on each start(); stopBackgroundThread() joins and clears it on
        // each failure path and in stop().
        val thread = HandlerThread("Camera2Background")
        thread.start()
        backgroundHandler = Handler(thread.looper)
        backgroundThread = thread
    }

    /**
     * 停止后台线程资源
     */
    private fun stopBackgroundThread() {
        // quitSafely lets messages already due run before the looper exits, and join waits for the
        // thread to finish; if the join is interrupted, both fields stay set.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Timber.e(e, "Error stopping background thread")
        }
    }

    /**
     * 将 YUV_420_888 转换为 NV21
     * YUV_420_888: 三个平面 (Y, U, V)
     * NV21: Y + VU 交错
     */
    private fun yuv420ToNv21(image: Image, width: Int, height: Int): ByteArray {
        // For YUV_420_888, planes 0, 1 and 2 are Y, U and V.
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        // NV21 is a full-size Y plane followed by interleaved V/U at half resolution in both
        // directions: 640x480 gives 307,200 Y bytes plus 153,600 VU bytes, 460,800 bytes in total.
        val ySize = width * height
        val uvSize = width * height / 2
        val totalSize = ySize + uvSize

        // 复用或重新分配 NV21 缓冲区
        if (nv21Buffer == null || nv21Buffer!!.size != totalSize) {
            // Reallocated only when the frame size changes, so after the first frame each
            // conversion writes into the same array.
            nv21Buffer = ByteArray(totalSize)
        }
        val nv21 = nv21Buffer!!

        // Step 1: Copy Y plane
        val ySrcRowStride = yPlane.rowStride
        val yBuffer = yPlane.buffer

        // Rewinding makes reads start at position 0, wherever an earlier read left the buffer.
        yBuffer.rewind()
        val yBufferCapacity = yBuffer.capacity()
        val yBufferAvailable = yBuffer.remaining()

        // A row stride different from the width means source rows carry padding, so rows are
        // copied one by one: with width 640 and stride 704, row 2 is read from offset 1,408 and
        // written to offset 1,280.
        if (ySrcRowStride != width) {
            // Y 平面有 padding，逐行复制
            for (row in 0 until height) {
                val dstOffset = row * width
                if (dstOffset >= nv21.size) break

                val srcOffset = row * ySrcRowStride
                // Rows whose start lies past the source buffer are written as zeros.
                if (srcOffset >= yBufferCapacity) {
                    // 超出buffer容量，填充0
                    val fillEnd = minOf(dstOffset + width, nv21.size)
                    nv21.fill(0, dstOffset, fillEnd)
                    continue
                }

                yBuffer.position(srcOffset)
                // The last row may lack trailing padding, so remaining() caps the read instead of
                // assuming a full stride.
                val readable = minOf(width, yBuffer.remaining())
                val maxLen = minOf(readable, nv21.size - dstOffset)

                if (maxLen > 0) {
                    yBuffer.get(nv21, dstOffset, maxLen)
                    // 如果读取的数据少于预期，把剩余部分填充0
                    if (maxLen < width) {
                        // Because nv21Buffer is reused, bytes left unwritten would keep the
                        // previous frame's values, so a short row is zero-filled up to the width.
                        val fillEnd = dstOffset + width
                        if (fillEnd <= nv21.size) {
                            nv21.fill(0, dstOffset + maxLen, fillEnd)
                        }
                    }
                } else {
                    // 无法读取，填充0
                    val fillEnd = minOf(dstOffset + width, nv21.size)
                    nv21.fill(0, dstOffset, fillEnd)
                }
            }
        } else {
            // Y 平面无 padding，直接复制
            if (yBufferAvailable >= ySize && ySize <= nv21.size) {
                // With the stride equal to the width the plane is contiguous, and one bulk copy
                // fills all ySize bytes.
                yBuffer.get(nv21, 0, ySize)
            } else {
                // A short buffer copies what it has and zero-fills the rest up to ySize.
                val available = minOf(yBufferAvailable, ySize, nv21.size)
                if (available > 0) {
                    yBuffer.get(nv21, 0, available)
                    // 填充剩余部分
                    if (available < ySize) {
                        nv21.fill(0, available, ySize)
                    }
                }
            }
        }

        // Step 2: Copy UV planes -> VU order
        val uvSrcRowStride = uPlane.rowStride
        // The U plane's strides index both the U and V arrays below, which requires the two planes
        // to share the same layout.
        val uvSrcPixelStride = uPlane.pixelStride

        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        uBuffer.rewind()
        vBuffer.rewind()

        // 计算实际可用的缓冲区大小
        val uSize = minOf(uBuffer.remaining(), uBuffer.capacity())
        val vSize = minOf(vBuffer.remaining(), vBuffer.capacity())

        // 验证缓冲区大小合理性
        if (uSize <= 0 || vSize <= 0) {
            // With no chroma data, the VU half is zeroed and the Y bytes already copied are still
            // returned.
            Timber.w("UV buffer size invalid: uSize=$uSize, vSize=$vSize")
            // 填充0
            nv21.fill(0, ySize, nv21.size)
            return nv21
        }

        // 创建临时数组存储U和V数据
        val uArray = ByteArray(uSize)
        // Unlike nv21Buffer, these temporary arrays are allocated anew for every frame.
        val vArray = ByteArray(vSize)

        // 安全地读取数据
        try {
            // 读取U数据（尝试读取全部可用数据）
            if (uBuffer.remaining() >= uSize) {
                // After the rewind, remaining() equals the plane's readable length, so uSize bytes
                // are read in one bulk get.
                uBuffer.get(uArray)
            } else {
                // 数据不足，读取可用部分
                val available = uBuffer.remaining()
                if (available > 0) {
                    uBuffer.get(uArray, 0, available)
                    // 填充剩余部分
                    uArray.fill(0, available, uSize)
                }
            }

            // 读取V数据（尝试读取全部可用数据）
            if (vBuffer.remaining() >= vSize) {
                vBuffer.get(vArray)
            } else {
                // 数据不足，读取可用部分
                val available = vBuffer.remaining()
                if (available > 0) {
                    vBuffer.get(vArray, 0, available)
                    // 填充剩余部分
                    vArray.fill(0, available, vSize)
                }
            }
        } catch (e: Exception) {
            // A failed read zeroes the whole VU half, so no partly written chroma mixes with the
            // previous frame's values.
            Timber.e(e, "Error reading UV buffer data")
            // 色度部分填充0
            nv21.fill(0, ySize, nv21.size)
            return nv21
        }

        // 构建 VU 交错的 NV21
        var nv21Index = ySize
        // One VU pair per 2x2 pixel block: height/2 rows by width/2 columns, so 640x480 gives 240
        // x 320 = 76,800 pairs, exactly the 153,600 bytes after ySize.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                // This break leaves only the inner column loop; once the buffer is full, each
                // further row breaks on its first column.
                if (nv21Index >= nv21.size - 1) break

                // Calculate UV position based on pixel stride
                val uIndex = row * uvSrcRowStride + col * uvSrcPixelStride
                // With row stride 640 and pixel stride 2, row 1 column 3 reads index 640 + 6 = 646
                // from both arrays. An index past either array skips that pair, leaving what the
                // reused buffer held.
                if (uIndex >= 0 && uIndex < uArray.size && uIndex < vArray.size) {
                    // NV21 stores V before U within each pair.
                    nv21[nv21Index++] = vArray[uIndex] // V
                    nv21[nv21Index++] = uArray[uIndex] // U
                } else {
                    // 超出范围，跳过
                    nv21Index += 2
                }
            }
        }

        return nv21
    }

    /**
     * 手动控制 - 曝光锁定
     */
    override fun fixCameraParamsOnTap() {
        // Locks AE and AWB on the stored builder, so the torch, focus and enhancement settings
        // from startPreview() carry over unchanged in the new request.
        try {
            val builder = currentRequestBuilder ?: run {
                Timber.w("Cannot fix params: builder is null")
                return
            }

            // Checked after the builder, so a call before preview starts or after stop() only logs
            // and returns.
            if (!isSessionReadyForRequest()) {
                Timber.w("Cannot fix params: session not ready for request")
                return
            }

            // AE Lock
            builder.set(CaptureRequest.CONTROL_AE_LOCK, true)
            Timber.i("Auto exposure locked")

            // AWB Lock
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, true)
            Timber.i("Auto white balance locked")

            val request = builder.build()
            // If the request is rejected, the locks stay set on the builder and are applied by the
            // next request built from it, for example by openFlash().
            val success = safeSetRepeatingRequest(request, captureCallback, backgroundHandler)
            if (!success) {
                Timber.w("fixCameraParamsOnTap: setRepeatingRequest failed, preview may freeze")
            }
        } catch (e: CameraAccessException) {
            Timber.e(e, "Failed to fix camera params on tap")
        } catch (e: Exception) {
            Timber.e(e, "Failed to fix camera params on tap")
        }
    }

    /**
     * Re-applies FLASH_MODE_TORCH on the stored builder. The initial request already sets it, so
     * this re-sends the current settings, including any AE/AWB locks.
     */
    override fun openFlash() {
        try {
            val builder = currentRequestBuilder ?: run {
                Timber.w("Cannot open flash: builder is null")
                return
            }
            if (!isSessionReadyForRequest()) {
                Timber.w("Cannot open flash: session not ready for request")
                return
            }

            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
            Timber.i("Flash mode set to TORCH")

            val request = builder.build()
            val success = safeSetRepeatingRequest(request, captureCallback, backgroundHandler)
            if (!success) {
                Timber.w("openFlash: setRepeatingRequest failed, flash may not turn on")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to open flash")
        }
    }

    /**
     * 手动控制 - 曝光解锁
     */
    override fun releaseCameraParamsLeftTap() {
        // Clears both locks and re-sends the request so AE and AWB resume adjusting; all other
        // builder settings are kept.
        try {
            val builder = currentRequestBuilder ?: run {
                Timber.w("Cannot release params: builder is null")
                return
            }

            if (!isSessionReadyForRequest()) {
                Timber.w("Cannot release params: session not ready for request")
                return
            }

            // AE Unlock
            builder.set(CaptureRequest.CONTROL_AE_LOCK, false)
            Timber.i("Auto exposure unlocked")

            // AWB Unlock
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, false)
            Timber.i("Auto white balance unlocked")

            val request = builder.build()
            val success = safeSetRepeatingRequest(request, captureCallback, backgroundHandler)
            if (!success) {
                Timber.w("releaseCameraParamsLeftTap: setRepeatingRequest failed, preview may freeze")
            }
        } catch (e: CameraAccessException) {
            Timber.e(e, "Failed to release camera params left tap")
        } catch (e: Exception) {
            Timber.e(e, "Failed to release camera params left tap")
        }

    }

    override fun setFingerCovered(covered: Boolean) {
        Timber.i("setFingerCovered called: $covered (current: $isFingerCovered)")
        // Only records the flag; the log line above shows both the old and the new value, and no
        // capture setting is changed here.
        if (isFingerCovered != covered) {
            isFingerCovered = covered
        }
    }

    /**
     * May be replaced while frames are flowing; the image listener reads the field once per frame.
     */
    override fun setFrameCallback(callback: ICameraSource.FrameCallback?) {
        frameCallback = callback
    }

    override fun setStateCallback(callback: ICameraSource.StateCallback?) {
        stateCallback = callback
    }

    /**
     * 设置 SurfaceTexture（必须在 start() 之前调用）
     */
    override fun setSurfaceTexture(surfaceTexture: SurfaceTexture) {
        // createCaptureSession() reports "SurfaceTexture not set" and stops if this has not been
        // called before start().
        this.surfaceTexture = surfaceTexture
    }

    /**
     * Runs on the caller's thread and may block for the 100 ms restart pause and up to
     * CAMERA_OPEN_TIMEOUT_MS for the permit; success arrives later through onCameraOpened.
     */
    override fun start() {
        Timber.i("Starting Camera2Source...")

        // 如果摄像头已经在运行，先停止
        if (cameraDevice != null) {
            // stop() joins the old background thread and resets the counters before a new thread
            // is started below.
            Timber.w("Camera already exists, stopping first")
            stop()
            // A fixed pause between teardown and reopening; it does not wait on any callback.
            Thread.sleep(100)
        }

        // 显式检查权限，确保在未授予时不调用系统 API
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Checked before any CameraManager call, so a missing permission produces an error
            // callback instead of a SecurityException from openCamera().
            Timber.e("Camera permission not granted")
            stateCallback?.onCameraError("Camera permission not granted")
            return
        }

        // 使用 applicationContext 获取 CameraManager
        val cameraManager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        // The as? cast turns an unexpected service object into null, which is reported like a
        // missing service.
        if (cameraManager == null) {
            Timber.e("Cannot get CameraManager")
            stateCallback?.onCameraError("Cannot get CameraManager")
            return
        }
        
        this.cameraManager = cameraManager

        // 启动背景线程
        startBackgroundThread()

        // Each failure below stops the background thread again, so a failed start does not leave
        // it running.
        try {
            // 找到后置摄像头
            cameraId = findBackCamera()
            if (cameraId == null) {
                Timber.e("No back camera found")
                stateCallback?.onCameraError("No back camera found")
                stopBackgroundThread()
                return
            }

            // 获取摄像头特性
            cameraCharacteristics = this.cameraManager?.getCameraCharacteristics(cameraId!!)

            // 检查是否支持手动控制
            checkManualControlSupport()

            // 配置预览尺寸
            configurePreviewSize()

            // 打开摄像头
            openCamera()
        } catch (e: CameraAccessException) {
            Timber.e(e, "Camera access exception")
            stateCallback?.onCameraError("Camera access error: ${e.message}")
            stopBackgroundThread()
        } catch (e: Exception) {
            Timber.e(e, "Failed to start camera")
            stateCallback?.onCameraError("Failed to start camera: ${e.message}")
            stopBackgroundThread()
        }
    }

    /**
     * Tears down in roughly the reverse order of start(); with nothing open it still takes and
     * returns the permit and reports onCameraClosed.
     */
    override fun stop() {
        Timber.i("Stopping Camera2Source...")

        // 标记session为无效，防止新的请求
        isSessionActive = false

        // The flag is cleared before anything else, so the image listener drops frames and the tap
        // methods refuse requests while teardown runs.
        try {
            // Waits until an open started by start() has reached onOpened, onError or
            // onDisconnected, so the device is not closed halfway through an open.
            cameraOpenCloseLock.acquire()

            // 停止所有 repeating requests
            try {
                // Stopping the repeating request first lets captures already in flight finish
                // before the session closes.
                captureSession?.stopRepeating()
            } catch (e: Exception) {
                Timber.w(e, "Error stopping repeating request")
            }

            // 等待一些时间，确保 RenderThread 完全停止
            try {
                // A fixed 50 ms pause between stopping requests and closing the session; an
                // interrupt only shortens it.
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                Timber.w(e, "Interrupted while waiting for RenderThread")
            }

            // Session first, then device, reader and surface, so the outputs are released only
            // after nothing can target them; the builder is dropped with the session so the tap
            // methods cannot reuse it.
            captureSession?.close()
            captureSession = null
            currentRequestBuilder = null

            cameraDevice?.close()
            cameraDevice = null

            imageReader?.close()
            imageReader = null

            // Only the Surface wrapper is released; surfaceTexture itself is kept for the next
            // start().
            previewSurface?.release()
            previewSurface = null
        } catch (e: InterruptedException) {
            Timber.e(e, "Interrupted while closing camera")
        } finally {
            // Returned in finally so the next openCamera() can take the permit.
            cameraOpenCloseLock.release()
        }

        // Done after the device is closed and outside the permit, so device callbacks triggered by
        // the close can still run on the thread before it is joined.
        stopBackgroundThread()
        frameCount = 0L
        startTimestamp = 0L

        Timber.i("Camera2Source stopped")
        // Reported on the thread that called stop().
        stateCallback?.onCameraClosed()
    }

    /**
     * Fixed label for this ICameraSource implementation.
     */
    override val cameraTypeName: String
        get() = "Camera2 API"
}
