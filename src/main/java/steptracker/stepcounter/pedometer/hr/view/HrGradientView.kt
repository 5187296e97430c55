/*
 * Paints a rounded shape behind its children in shades of one theme color. In the default mode it
 * is a translucent radial-gradient badge with a flat outline; in label style it is a flat tint
 * with a gradient outline. The setters store state and rebuild the paints through updateShader,
 * which needs a real size, so onSizeChanged rebuilds them once the view is laid out. onDraw fills
 * and then strokes the same inset rect.
 */
package steptracker.stepcounter.pedometer.hr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import app.math.MathUtils
import kotlin.math.max
import kotlin.math.min

class HrGradientView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    /**
     * Kept as RGB only, with no alpha byte; alphaColor adds the alpha for each use.
     */
    private var themeColor: Int = 0xFF4B57

    private var labelStyle: Boolean = false

    /**
     * Negative by default, so the view draws fully rounded ends until a radius is set.
     */
    private var cornerRadius: Float = -1f

    private val strokeWidth = 1.2f * density

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@HrGradientView.strokeWidth
    }
    private val rect = RectF()

    init {
        setWillNotDraw(false)
    }

    fun setThemeColor(color: Int) {
        // Drops any alpha in the argument so it cannot mix with the alpha byte that alphaColor ORs
        // in.
        themeColor = color and 0x00FFFFFF
        updateShader()
        invalidate()
    }

    fun setLabelStyle(label: Boolean) {
        labelStyle = label
        updateShader()
        invalidate()
    }

    fun setCornerRadius(px: Float) {
        // Only the geometry in onDraw uses the radius, so no shader rebuild is needed.
        cornerRadius = px
        invalidate()
    }

    private fun alphaColor(alpha: Float): Int =
        ((alpha * 255).toInt() shl 24) or themeColor

    private fun updateShader() {
        val w = width
        val h = height
        // Before layout, the paints stay as they were; onSizeChanged calls this again once a size
        // exists.
        if (w <= 0 || h <= 0) return

        // RadialGradient rejects a non-positive radius, so the radius is kept at 1 px or more.
        val radius = MathUtils.atLeast(max(w, h) / 2f, 1f)

        if (labelStyle) {
            fillPaint.shader = null
            fillPaint.color = alphaColor(0.15f)
            strokePaint.strokeWidth = 0.5f * density
            // The outline fades from opaque to transparent and back to opaque along a diagonal
            // from the top-left corner to (w, 0.404 × w), so the middle of the stroke nearly
            // vanishes.
            strokePaint.shader = LinearGradient(
                0f, 0f, w.toFloat(), w * 0.404f,
                intArrayOf(alphaColor(1.00f), alphaColor(0.00f), alphaColor(1.00f)),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
        } else {
            // Inside 0.365 of the radius, and again at the rim, the color sits at 20% alpha, with
            // a faint 4–6% band between them.
            fillPaint.shader = RadialGradient(
                w / 2f,
                h / 2f,
                radius,
                intArrayOf(
                    alphaColor(0.20f),
                    alphaColor(0.06f),
                    alphaColor(0.04f),
                    alphaColor(0.20f)
                ),
                floatArrayOf(0.365f, 0.6f, 0.72f, 1f),
                Shader.TileMode.CLAMP
            )
            strokePaint.strokeWidth = strokeWidth
            strokePaint.shader = null
            strokePaint.color = alphaColor(0.70f)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width
        val h = height
        if (w <= 0 || h <= 0) return

        val sw = strokePaint.strokeWidth
        val half = sw / 2f
        rect.set(half, half, w - half, h - half)

        // A negative corner radius means fully rounded ends
        val radius = if (cornerRadius >= 0f) cornerRadius else min(w, h) / 2f - half

        // The fill goes first so the stroke overlays its edge.
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        canvas.drawRoundRect(rect, radius, radius, strokePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }
}
