package com.hr.monitor.camera

/**
 * Enum representing available camera API types.
 */
enum class CameraType {
    /**
     * Adding a value requires new branches in CameraSourceFactory's exhaustive whens.
     */
    CAMERA1,  // Legacy Camera API (android.hardware.Camera)
    CAMERA2   // Modern Camera2 API (android.hardware.camera2.*)
}
