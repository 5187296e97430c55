/*
 * Wraps a handle-based frame-processing API. nativeInit returns a Long handle that every other
 * instance call takes. The four nullable callback fields receive results, finger-cover events and
 * liveness changes, which are relayed through the on* methods. With no callback set, an event is
 * dropped.
 */
package com.hr.monitor.nativeprocessor

/**
 * 本地处理器，提供JNI方法用于心率计算和活体检测
 */
internal class FrameProcessorNative {
    
    // libmonitor can't be had: its Java replacement, MonitorLibrary (stubs/), does its work.
    companion object {
        /**
         * 获取并清空Native层缓存的日志
         * @return 日志内容字符串
         */
        @JvmStatic
        fun nativeGetAndClearCachedLogs(): String = MonitorLibrary.getAndClearCachedLogs()
    }

    /**
     * Passes this instance to MonitorLibrary.init, so the library holds a reference through which
     * it can call the on* methods below; the returned Long is the handle the other calls need.
     */
    fun nativeInit(): Long = MonitorLibrary.init(this)
    /**
     * The returned Float is ignored by NativeHeartRateProcessor.pushFrameData.
     */
    fun nativeProcessFrame(handle: Long, data: ByteArray, width: Int, height: Int, timestamp: Long): Float =
        MonitorLibrary.processFrame(handle, data, width, height, timestamp)
    fun nativeGetHeartRate(handle: Long): Float = MonitorLibrary.getHeartRate(handle)
    fun nativeReset(handle: Long) = MonitorLibrary.reset(handle)
    fun nativeDestroy(handle: Long) = MonitorLibrary.destroy(handle)
    fun nativeSetCallbackInterval(handle: Long, intervalSec: Float) = MonitorLibrary.setCallbackInterval(handle, intervalSec)
    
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
        // A null callback makes this a no-op rather than an error.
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
