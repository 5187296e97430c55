package com.hr.monitor.camera

import android.graphics.SurfaceTexture

/**
 * Interface for camera operations.
 * Abstracts both legacy Camera API and modern Camera2 API.
 */
interface ICameraSource {

    /**
     * Callback for receiving frames with timestamps.
     */
    interface FrameCallback {
        /**
         * In Camera1Source, data is reused after this returns, and timestamp is
         * SystemClock.elapsedRealtime in milliseconds.
         */
        fun onFrame(data: ByteArray, width: Int, height: Int, timestamp: Long)
    }

    /**
     * Callback for camera state changes.
     */
    interface StateCallback {
        fun onCameraOpened()
        fun onCameraClosed()
        /**
         * Camera1Source calls this once for a failed start, and start still throws afterwards.
         */
        fun onCameraError(error: String)
    }

    // Camera lifecycle
    @Throws(InterruptedException::class)
    fun start()
    fun stop()

    // Surface configuration (call before start)
    fun setSurfaceTexture(surfaceTexture: SurfaceTexture)

    // Callback configuration
    fun setFrameCallback(callback: FrameCallback?)
    fun setStateCallback(callback: StateCallback?)
    fun setFingerCovered(covered: Boolean)

    // Camera parameters (for PPG measurement - locking exposure)
    fun fixCameraParamsOnTap()
    fun releaseCameraParamsLeftTap()
    fun openFlash()

    // Camera info
    val previewSize: CameraSize?
    val cameraTypeName: String
}
