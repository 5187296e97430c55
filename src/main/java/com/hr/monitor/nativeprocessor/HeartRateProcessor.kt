/*
 * Defines the processor lifecycle that NativeHeartRateProcessor implements: initialize, then
 * pushFrameData per frame, then destroy.
 */
package com.hr.monitor.nativeprocessor

/**
 * 心率处理器抽象类
 * 定义初始化、推送帧数据和销毁处理器的统一方法
 */
abstract class HeartRateProcessor {
    abstract fun initialize()
    abstract fun pushFrameData(data: ByteArray, width: Int, height: Int, timestamp: Long)
    abstract fun destroy()
}
