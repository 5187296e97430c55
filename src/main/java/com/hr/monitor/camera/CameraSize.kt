package com.hr.monitor.camera

/**
 * Common size class used by both camera sources.
 */
data class CameraSize(val width: Int, val height: Int)
