/*
 * groups, index and offset decide what is drawn: the current group shifted up by offset and, while
 * offset is above 0, the next group just below it. startScroll posts step, which every STEP_MS
 * animates offset from 0 to one slot height over 400 ms. When the animation ends, index moves on
 * and offset resets. stopScroll clears the flag and pending posts, and onMeasure sizes the height
 * to the tallest group.
 */
package steptracker.stepcounter.pedometer.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows one group of text lines at a time and, while scrolling, moves up to the next group
 * every few seconds, looping.
 */
class VerticalLoopScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var groups: List<List<String>> = emptyList()
    private var index = 0
    private var offset = 0f
    private var scrolling = false

    var textSize: Float
        get() = paint.textSize
        set(value) {
            paint.textSize = value
            invalidate()
        }

    /** Height of the tallest group. */
    val maxTextHeight: Float
        get() = (groups.maxOfOrNull { it.size } ?: 0) * lineHeight()

    private fun lineHeight(): Float = paint.fontSpacing

    private val step = object : Runnable {
        override fun run() {
            // Once stopped, or with no groups, it returns without reposting, which ends the loop.
            if (!scrolling || groups.isEmpty()) return
            animateToNext()
            // Reposts itself, so a new group starts moving every 2500 ms.
            postDelayed(this, STEP_MS)
        }
    }

    fun setTextList(list: List<List<String>>) {
        // Copies the outer list and goes back to the first group; requestLayout is needed because
        // the height depends on group sizes.
        groups = ArrayList(list)
        index = 0
        offset = 0f
        requestLayout()
        invalidate()
    }

    fun startScroll() {
        if (scrolling) return
        scrolling = true
        postDelayed(step, STEP_MS)
    }

    fun stopScroll() {
        scrolling = false
        removeCallbacks(step)
        animate().cancel()
        offset = 0f
        invalidate()
    }

    private fun animateToNext() {
        // Each move spans the tallest group, so every group fills one fixed slot: groups of 2 and
        // 3 lines at 20 px spacing move 60 px.
        val height = maxTextHeight
        android.animation.ValueAnimator.ofFloat(0f, height).apply {
            duration = 400
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Wraps around: with 3 groups, index goes 0, 1, 2, 0.
                    index = if (groups.isEmpty()) 0 else (index + 1) % groups.size
                    offset = 0f
                    invalidate()
                }
            })
        }.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Tallest group plus padding, such as 60 + 8 + 8 = 76, kept within the parent's limits by
        // resolveSize.
        val wanted = maxTextHeight.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (groups.isEmpty()) return
        val height = maxTextHeight
        canvas.save()
        // Clips to the slot so the incoming group stays hidden until it scrolls in; at least 1 px
        // is kept.
        canvas.clipRect(0f, 0f, width.toFloat(), height.coerceAtLeast(1f) + paddingTop)
        drawGroup(canvas, groups[index], paddingTop - offset)
        // The next group sits one slot below the current one, and both move up by offset together.
        if (offset > 0f) drawGroup(canvas, groups[(index + 1) % groups.size], paddingTop + height - offset)
        canvas.restore()
    }

    private fun drawGroup(canvas: Canvas, lines: List<String>, top: Float) {
        // ascent is negative, so top - ascent puts the first baseline low enough that the text
        // starts at top.
        var y = top - paint.ascent()
        for (line in lines) {
            canvas.drawText(line, paddingLeft.toFloat(), y, paint)
            y += lineHeight()
        }
    }

    override fun onDetachedFromWindow() {
        stopScroll()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val STEP_MS = 2500L
    }
}
