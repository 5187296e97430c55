/*
 * Adapts FrameProcessorNative to the HeartRateProcessor lifecycle by holding its handle, with 0
 * meaning not yet initialized or already destroyed. Every call except initialize checks the handle
 * first, so calls before initialize or after destroy do nothing, and getHeartRate then returns -1.
 * The callback setters forward each value to the inner object.
 */
package com.hr.monitor.nativeprocessor

/**
 * Native心率处理器实现
 * 使用Native层的心率计算和活体检测功能
 */
class NativeHeartRateProcessor : HeartRateProcessor() {
    private val nativeProcessor = FrameProcessorNative()
    /**
     * 0 is the not-ready marker tested by every guarded method; if nativeInit returned 0, all
     * later calls would be skipped.
     */
    private var nativeHandle: Long = 0
    
    // 结果回调
    var onResultCallback: ((hr: Float, rr: Float, avgHr: Float) -> Unit)? = null
        set(value) {
            field = value
            // Forwarding in the setter keeps the inner object's callback in step; storing only the
            // field would leave the events with nowhere to go.
            nativeProcessor.onResultCallback = value
        }
    
    // 手指遮盖回调
    var onFingerCoveredCallback: (() -> Unit)? = null
        set(value) {
            field = value
            nativeProcessor.onFingerCoveredCallback = value
        }
    
    // 手指离开回调
    var onFingerLeftCallback: (() -> Unit)? = null
        set(value) {
            field = value
            nativeProcessor.onFingerLeftCallback = value
        }
    
    // 活体状态回调
    var onLivenessStatusCallback: ((isLiving: Boolean) -> Unit)? = null
        set(value) {
            field = value
            nativeProcessor.onLivenessStatusCallback = value
        }
    
    override fun initialize() {
        nativeHandle = nativeProcessor.nativeInit()
    }
    
    /**
     * 推送帧数据到Native层处理
     * @param data 帧数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param timestamp 时间戳
     */
    override fun pushFrameData(data: ByteArray, width: Int, height: Int, timestamp: Long) {
        if (nativeHandle != 0L) {
            // The Float returned by processing is not used here.
            nativeProcessor.nativeProcessFrame(nativeHandle, data, width, height, timestamp)
        }
    }
    
    /**
     * 获取当前心率，未初始化时返回 -1
     */
    fun getHeartRate(): Float {
        return if (nativeHandle != 0L) {
            nativeProcessor.nativeGetHeartRate(nativeHandle)
        } else {
            -1f
        }
    }
    
    /**
     * 重置处理器状态
     */
    fun reset() {
        if (nativeHandle != 0L) {
            nativeProcessor.nativeReset(nativeHandle)
        }
    }
    
    /**
     * 设置心率回调间隔
     * @param intervalSec 回调间隔时间（秒）
     */
    fun setCallbackInterval(intervalSec: Float) {
        if (nativeHandle != 0L) {
            nativeProcessor.nativeSetCallbackInterval(nativeHandle, intervalSec)
        }
    }
    
    /**
     * 销毁处理器，释放资源
     */
    override fun destroy() {
        if (nativeHandle != 0L) {
            nativeProcessor.nativeDestroy(nativeHandle)
            // Zeroing the handle makes a repeated destroy, or any later call, a no-op.
            nativeHandle = 0
        }
    }
}
