/*
 * progress holds a percent from 0 to 100, and onDraw turns it into a clockwise sweep that starts
 * at the top. setProgress jumps straight to a value and cancels any running animation.
 * animateProgress runs a ValueAnimator from the current progress to the clamped target, stores
 * each frame's value, redraws and passes it to the update listener. Each listener is one optional
 * lambda, replaced by its setter. Detaching from the window cancels the animator.
 */
package steptracker.stepcounter.pedometer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Today's goal progress as a ring: a grey track and an arc for the percent reached (0-100),
 * which can run up to a target with an animation whose length grows with the distance.
 */
class TodayProgressCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The same 12 dp stroke as progressPaint, so the arc lies exactly on the track, which
        // onDraw insets by this width.
        strokeWidth = 12f * density
        color = Color.parseColor("#33FFFFFF")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f * density
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF1E88E5")
    }
    private val oval = RectF()
    private var animator: ValueAnimator? = null
    private var progressUpdateListener: ((Float) -> Unit)? = null
    private var animationEndListener: (() -> Unit)? = null

    /** The percent drawn, 0 to 100. */
    var progress = 0f
        private set

    fun setOnProgressUpdateListener(listener: ((Float) -> Unit)?) {
        progressUpdateListener = listener
    }

    fun setOnAnimationEndListener(listener: (() -> Unit)?) {
        animationEndListener = listener
    }

    fun setProgress(value: Float) {
        animator?.cancel()
        // Out-of-range input is clamped: 130 draws a full ring and -5 draws none.
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    /** The animation length to run from the current percent to the target: 15 ms a percent, 600 ms at least. */
    fun calculateDuration(target: Float): Long =
        maxOf(600L, (Math.abs(target.coerceIn(0f, 100f) - progress) * 15f).toLong())

    fun animateProgress(target: Float, startDelay: Long) {
        animator?.cancel()
        val end = target.coerceIn(0f, 100f)
        // Starts from the present progress, so a new call made mid-animation carries on from where
        // the ring is rather than from 0.
        animator = ValueAnimator.ofFloat(progress, end).apply {
            // From 20 to 80 the run takes 60 × 15 = 900 ms; from 50 to 60 it takes the 600 ms
            // minimum.
            duration = calculateDuration(end)
            this.startDelay = startDelay
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
                // The listener receives the same clamped percent that is drawn.
                progressUpdateListener?.invoke(progress)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Android's cancel() also delivers onAnimationEnd to a started animator, so
                    // this fires when a run is cut short by setProgress, by a new animateProgress
                    // or by detaching.
                    animationEndListener?.invoke()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the oval's edge, so an inset of half its width keeps it inside
        // the square.
        val inset = trackPaint.strokeWidth / 2f
        val size = minOf(width, height).toFloat()
        // Centres a square on the smaller side: in a 300×200 view the square is 200 wide and its
        // left edge is 50 + inset.
        val left = (width - size) / 2f + inset
        val top = (height - size) / 2f + inset
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90° starts at the top; progress 25 sweeps 90°, and progress 0 draws a zero sweep.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, progressPaint)
    }
}
