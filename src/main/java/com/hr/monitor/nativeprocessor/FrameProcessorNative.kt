package com.hr.monitor.nativeprocessor

/**
 * 本地处理器，提供JNI方法用于心率计算和活体检测
 */
internal class FrameProcessorNative {
    
    companion object {
        init {
            // Runs when the class is first initialized, so the library is loaded before any
            // external method here can be called.
            System.loadLibrary("monitor")
        }
        
        /**
         * 获取并清空Native层缓存的日志
         * @return 日志内容字符串
         */
        @JvmStatic
        external fun nativeGetAndClearCachedLogs(): String
    }

    /**
     * Returns the handle passed to every other native call; callers treat 0 as no processor.
     */
    external fun nativeInit(): Long
    external fun nativeProcessFrame(handle: Long, data: ByteArray, width: Int, height: Int, timestamp: Long): Float
    external fun nativeGetHeartRate(handle: Long): Float
    external fun nativeReset(handle: Long)
    external fun nativeDestroy(handle: Long)
    external fun nativeSetCallbackInterval(handle: Long, intervalSec: Float)
    
    // 回调函数
    var onResultCallback: ((hr: Float, rr: Float, avgHr: Float) -> Unit)? =
        null
    var onFingerCoveredCallback: (() -> Unit)? = null
    var onFingerLeftCallback: (() -> Unit)? = null
    var onLivenessStatusCallback: ((isLiving: Boolean) -> Unit)? =
        null
    
    /**
     * Native层结果回调
     */
    @Suppress("UNUSED")
    fun onNativeResult(hr: Float, rr: Float, avgHr: Float) {
        // Does nothing while no callback is set.
        onResultCallback?.invoke(hr, rr, avgHr)
    }
    
    /**
     * 手指遮盖开始回调
     */
    @Suppress("UNUSED")
    fun onFingerCovered() {
        onFingerCoveredCallback?.invoke()
    }
    
    /**
     * 手指遮盖离开回调
     */
    @Suppress("UNUSED")
    fun onFingerLeft() {
        onFingerLeftCallback?.invoke()
    }
    
    /**
     * 活体状态变化回调
     */
    @Suppress("UNUSED")
    fun onLivenessStatusChanged(isLiving: Boolean) {
        onLivenessStatusCallback?.invoke(isLiving)
    }
}
