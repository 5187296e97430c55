/*
 * Draws a row of rounded segments, one per step, with the current step in the active color and the
 * others in the inactive color. configure sets the segment count and sizes. setStep moves the
 * highlight, either at once or with a 250 ms color cross-fade. Both methods write the colors array
 * that onDraw paints. The width follows from the segment sizes, the height comes straight from the
 * parent, and detaching the view cancels any running fade.
 */
package steptracker.stepcounter.pedometer.hr.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.base.StringDecoder
import app.util.LocaleUtils as LanguageUtils
import app.math.MathUtils

class GuideStepProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    private var stepCount = 3
    private var segmentWidth: Float = dpToPx(50f)
    private var segmentGap: Float = dpToPx(4f)
    private val segmentCornerRadius: Float = dpToPx(2f)

    private val activeColor: Int = Color.parseColor(StringDecoder.decode("", ""))
    private val inactiveColor: Int = Color.parseColor(StringDecoder.decode("", ""))

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rectF = RectF()
    /**
     * Holds one color per logical step, and onDraw reads it by logical index. configure rebuilds
     * it whenever stepCount changes, so its size matches stepCount.
     */
    private var colors = IntArray(stepCount) { idx -> if (idx == 0) activeColor else inactiveColor }

    private var currentStep = 0
    private var animator: ValueAnimator? = null
    private val argbEvaluator = ArgbEvaluator()

    fun configure(stepCount: Int, segmentWidthDp: Float, segmentGapDp: Float) {
        // A non-positive count is ignored, and the previous count, sizes and colors stay in place.
        if (stepCount <= 0) return
        this.stepCount = stepCount
        this.segmentWidth = dpToPx(segmentWidthDp)
        this.segmentGap = dpToPx(segmentGapDp)
        // Rebuilds the array at the new size and lights the segment at the existing currentStep.
        colors = IntArray(stepCount) { idx -> if (idx == currentStep) activeColor else inactiveColor }
        requestLayout()
        invalidate()
    }

    fun setStep(step: Int, animated: Boolean) {
        // Out-of-range steps are pinned to the ends: with 3 steps, 5 becomes 2 and -1 becomes 0.
        val newStep = MathUtils.clamp(step, 0, stepCount - 1)
        val oldStep = currentStep
        currentStep = newStep
        // Cancelling first stops an earlier fade from writing into colors after this call.
        animator?.cancel()
        if (animated && oldStep != newStep) {
            // Cross-fade the colors of the previous and the new step
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250L
                interpolator = DecelerateInterpolator()
                // The listener captures oldStep and newStep as values, so later setStep calls do
                // not change which two entries this fade writes on each frame.
                addUpdateListener { anim ->
                    val fraction = anim.animatedValue as Float
                    colors[oldStep] = argbEvaluator.evaluate(fraction, activeColor, inactiveColor) as Int
                    colors[newStep] = argbEvaluator.evaluate(fraction, inactiveColor, activeColor) as Int
                    invalidate()
                }
                start()
            }
            return
        }
        // Without animation, or when the step is unchanged, every entry is reset. This also
        // replaces any partial colors left by a cancelled fade.
        for (idx in 0 until stepCount) {
            colors[idx] = if (idx == newStep) activeColor else inactiveColor
        }
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0) return

        val isRtl = LanguageUtils.isRtlLayout(context)
        val segW = segmentWidth
        val gap = segmentGap
        for (index in 0 until stepCount) {
            // Segments are laid out mirrored in right-to-left layouts
            val renderIndex = if (isRtl) stepCount - 1 - index else index
            // With the default 50 dp width and 4 dp gap, the third slot starts at 2 × 54 = 108 dp.
            // In right-to-left layouts, logical step 0 takes that rightmost slot.
            val left = renderIndex * (segW + gap)
            paint.color = colors[index]
            rectF.set(left, 0f, left + segW, height.toFloat())
            canvas.drawRoundRect(rectF, segmentCornerRadius, segmentCornerRadius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Three 50 dp segments with two 4 dp gaps give 158 dp, and resolveSize lets the parent's
        // width spec cap or override that. The height spec's size is used as given.
        val computedWidth = (segmentWidth * stepCount + segmentGap * (stepCount - 1)).toInt()
        setMeasuredDimension(
            resolveSize(computedWidth, widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
    }
}
