package com.hr.monitor.camera

import android.content.Context
import timber.log.Timber

/**
 * Factory for creating camera source implementations.
 */
object CameraSourceFactory {

    /**
     * Create a camera source of the specified type.
     */
    fun create(context: Context, type: CameraType): ICameraSource {
        // The when is exhaustive, so a new CameraType will not compile until it gets a branch
        // here.
        return when (type) {
            CameraType.CAMERA1 -> {
                Timber.i("Creating Camera1Source (Legacy API)")
                Camera1Source(context)
            }
            CameraType.CAMERA2 -> {
                Timber.i("Creating Camera2Source")
                Camera2Source(context)
            }
        }
    }

    /**
     * Get list of available camera types on the current device.
     */
    fun getAvailableTypes(): List<CameraType> {
        // isCamera2Supported is always true, so this always returns both types, CAMERA1 first.
        return if (isCamera2Supported()) {
            listOf(CameraType.CAMERA1, CameraType.CAMERA2)
        } else {
            listOf(CameraType.CAMERA1)
        }
    }

    /**
     * Camera2 is always reported as supported.
     */
    fun isCamera2Supported(): Boolean = true

    /**
     * Get user-friendly name for camera type.
     */
    fun getDisplayName(type: CameraType): String {
        return when (type) {
            CameraType.CAMERA1 -> "Camera1"
            CameraType.CAMERA2 -> "Camera2"
        }
    }

    /**
     * Get the recommended camera type.
     */
    fun getRecommendedType(): CameraType {
        return CameraType.CAMERA2
    }
}
