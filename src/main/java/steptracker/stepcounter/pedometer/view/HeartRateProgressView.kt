/*
 * Draws a horizontal heart-rate scale and animates a pointer along it. xOf places the bar and the
 * normal-range band by mapping bpm onto the padded width. The pointer is stored as a fraction of
 * that width. setHeartRate moves it with a 600 ms animation from its current position, and the
 * listener runs when that animation ends.
 */
package steptracker.stepcounter.pedometer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar from 40 to 200 bpm with the normal range marked and a pointer that moves to the measured
 * heart rate; the listener hears when the pointer arrives.
 */
class HeartRateProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val lowBpm = 40f
    private val highBpm = 200f
    private var rangeMin = 60
    private var rangeMax = 100
    /**
     * Fraction of the bar's width, from 0 to 1. The pointer is not drawn at 0.
     */
    private var pointer = 0f
    private var onAnimEnd: (() -> Unit)? = null
    private var animator: ValueAnimator? = null
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(80, 255, 255, 255) }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(43, 187, 103) }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setRange(min: Int, max: Int) {
        rangeMin = min
        rangeMax = max
        invalidate()
    }

    fun setListenAnimEnd(listener: (() -> Unit)?) {
        onAnimEnd = listener
    }

    /** Moves the pointer to bpm (0 hides it). */
    fun setHeartRate(bpm: Int) {
        // Listeners are removed before cancel, because cancelling runs onAnimationEnd and would
        // report a move that has been replaced.
        animator?.removeAllListeners()
        animator?.cancel()
        // For example, bpm 120 gives (120 − 40) / 160 = 0.5. Values at or below 40 clamp to 0, so
        // they also hide the pointer.
        val target = if (bpm <= 0) 0f else ((bpm - lowBpm) / (highBpm - lowBpm)).coerceIn(0f, 1f)
        animator = ValueAnimator.ofFloat(pointer, target).apply {
            duration = 600
            addUpdateListener {
                pointer = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onAnimEnd?.invoke()
                }
            })
            start()
        }
    }

    /**
     * With no padding and a width of 320, 100 bpm lands at 320 × 60/160 = 120.
     */
    private fun xOf(bpm: Float): Float =
        paddingLeft + (width - paddingLeft - paddingRight) * ((bpm - lowBpm) / (highBpm - lowBpm)).coerceIn(0f, 1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = height * 0.4f
        val bottom = height * 0.6f
        canvas.drawRect(xOf(lowBpm), top, xOf(highBpm), bottom, barPaint)
        canvas.drawRect(xOf(rangeMin.toFloat()), top, xOf(rangeMax.toFloat()), bottom, rangePaint)
        if (pointer > 0f) {
            // A circle of radius 0.2 × height, centred on the band that runs from 40% to 60% of
            // the height.
            val x = paddingLeft + (width - paddingLeft - paddingRight) * pointer
            canvas.drawCircle(x, height / 2f, height * 0.2f, pointerPaint)
        }
    }
}
