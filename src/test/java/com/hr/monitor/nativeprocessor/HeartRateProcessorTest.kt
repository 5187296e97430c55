/*
 * Feeds NativeHeartRateProcessor synthetic 30 fps NV21 frames whose brightness swings at a chosen
 * rate, and checks its callbacks. The finger-covered and finger-left callbacks each fire once per
 * change, and the reported rates land near the swing's rate. Covered and uncovered frames differ
 * only in luma and chroma.
 */
package com.hr.monitor.nativeprocessor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.AppTestRunner
import org.robolectric.annotation.Config
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/** The frame processor finds the pulse in the red brightness of the frames it is fed. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class HeartRateProcessorTest {

    private val width = 64
    private val height = 48

    /** An NV21 frame: luma [y] everywhere, chroma (v, u) everywhere. */
    private fun frame(y: Int, v: Int, u: Int): ByteArray {
        // NV21 is a full-size luma plane followed by V and U bytes interleaved at quarter
        // resolution: 64 × 48 = 3072 luma bytes plus 1536 chroma bytes, or 768 V/U pairs.
        val data = ByteArray(width * height * 3 / 2)
        for (i in 0 until width * height) data[i] = y.toByte()
        var i = width * height
        while (i < data.size) {
            data[i] = v.toByte()
            data[i + 1] = u.toByte()
            i += 2
        }
        return data
    }

    private fun feed(processor: HeartRateProcessor, bpm: Double, seconds: Int, covered: Boolean, startMs: Long = 0L) {
        // A fixed seed makes the noise repeat on every run and on every call.
        val random = Random(7)
        for (n in 0 until seconds * 30) {
            // Frame times are floor(n × 1000 / 30) ms after startMs, so consecutive frames are 33
            // or 34 ms apart.
            val t = startMs + n * 1000L / 30
            val pulse = 6 * sin(2 * PI * bpm / 60.0 * t / 1000.0) + random.nextDouble(-1.5, 1.5)
            // Covered frames swing around luma 90 by up to about 7.5 (6 of pulse plus 1.5 of
            // noise), with chroma away from neutral; uncovered frames are a flat luma of 120 with
            // neutral chroma of 128.
            val data = if (covered) frame((90 + pulse).toInt(), 218, 108) else frame(120, 128, 128)
            processor.pushFrameData(data, width, height, t)
        }
    }

    @Test
    fun reportsTheRateOfAFingerPulse() {
        val results = ArrayList<Float>()
        var coveredCount = 0
        val processor = NativeHeartRateProcessor()
        processor.onResultCallback = { hr, _, _ -> results.add(hr) }
        processor.onFingerCoveredCallback = { coveredCount++ }
        processor.initialize()

        feed(processor, 72.0, 10, covered = true)

        assertEquals(1, coveredCount)
        assertTrue("results: $results", results.size >= 5)
        assertEquals(72f, results.last(), 3f)
        assertEquals(72f, processor.getHeartRate(), 3f)
        processor.destroy()
    }

    @Test
    fun noFingerNoResultAndLeavingIsReported() {
        val results = ArrayList<Float>()
        var left = 0
        val processor = NativeHeartRateProcessor()
        processor.onResultCallback = { hr, _, _ -> results.add(hr) }
        processor.onFingerLeftCallback = { left++ }
        processor.initialize()

        feed(processor, 72.0, 5, covered = false)
        assertTrue(results.isEmpty())

        // startMs keeps the timestamps rising across calls: the first 5 s end at 5000 ms, and 6 s
        // more end at 11000 ms.
        feed(processor, 110.0, 6, covered = true, startMs = 5000L)
        assertEquals(110f, results.last(), 4f)
        feed(processor, 110.0, 1, covered = false, startMs = 11000L)
        assertEquals(1, left)
        processor.destroy()
    }
}
