package steptracker.stepcounter.pedometer.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import kotlin.math.min

/**
 * The steps ring of the Today card: a track and an arc for the share of the goal walked, with the
 * step count written into the header view. The last count shown is kept for HomeFragment, which
 * stores it when the page pauses.
 */
class TodayProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        private var shownSteps = 0

        fun getShownSteps(): Int = shownSteps
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.argb(60, 255, 255, 255)
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(255, 193, 7)
    }
    private val rect = RectF()
    private var percent = 0f
    private var animator: ValueAnimator? = null

    fun getPercent(): Float = percent

    /** Shows current of target at once. */
    fun setProgress(header: TextView?, current: Int, target: Int, percent: Float, invalidate: Boolean) {
        animator?.cancel()
        this.percent = percent.coerceIn(0f, 1f)
        shownSteps = current
        header?.text = current.toString()
        if (invalidate) invalidate()
    }

    /** Counts the ring and the header up from 0 to current. */
    fun animateProgress(header: TextView?, current: Int, target: Int, percent: Float) {
        animator?.cancel()
        val end = percent.coerceIn(0f, 1f)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val f = it.animatedValue as Float
                this@TodayProgressBar.percent = end * f
                header?.text = (current * f).toInt().toString()
                invalidate()
            }
            start()
        }
        shownSteps = current
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = min(width, height) * 0.08f
        trackPaint.strokeWidth = stroke
        arcPaint.strokeWidth = stroke
        val half = stroke / 2
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(rect, 0f, 360f, false, trackPaint)
        if (percent > 0f) canvas.drawArc(rect, -90f, 360f * percent, false, arcPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
