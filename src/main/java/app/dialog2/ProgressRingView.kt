/*
 * Draws a circular progress ring made of a background arc, a progress arc that is solid or
 * gradient-filled, and a small circle at the progress tip. It can also show a goal drawable once
 * progress is full, or while goalIconScale is in [0, 1). The setters store colours, angles and dp
 * stroke widths, and updateStrokeSizes, run from init and refreshLayout, turns the widths into the
 * pixel values onDraw uses. onMeasure sizes the view from the goal drawable's intrinsic size,
 * builds that drawable's scaling matrix, rebuilds the gradient for the new size and finally
 * records the size in mWidth and mHeight. setProgress clamps to [0, 1], and ringScale multiplies
 * the progress at draw time.
 */
package app.dialog2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import steptracker.stepcounter.pedometer.R
import app.base.StringDecoder
import app.config.DensityUtils as DensityUtil
import androidx.core.content.ContextCompat as DrawableHelper
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class ProgressRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Intrinsic size of the goal drawable, or -1 after a measure pass with no drawable. onMeasure
     * uses it to size the view and to build drawMatrix.
     */
    private var drawableWidth = 0
    private var drawableHeight = 0

    /**
     * Built only once a size is known, and always null when useGradient is false, so the progress
     * arc then paints with progressColor.
     */
    private var gradient: LinearGradient? = null
    private var drawable: Drawable? = null
    /**
     * Scales the goal drawable from its intrinsic size to the measured size. It is null when the
     * two already match.
     */
    private var drawMatrix: Matrix? = null
    /**
     * The last measured size. onDraw falls back to getWidth/getHeight if it runs before any
     * measure, and onMeasure compares against it to decide whether to rebuild the gradient and
     * matrix.
     */
    internal var mWidth = 0
    internal var mHeight = 0

    /**
     * Pixel form of arcMinRadius. It insets the arc from the view edge and is also the base of the
     * tip circle's radius.
     */
    private var strokeInsetPx = 0f
    private var progressStrokePx = 0f
    private var backgroundStrokePx = 0f
    private var goalStrokePx = 0f

    private var progress = 0.0f

    /**
     * Inset in dp. setStrokeDimensions keeps it at least half the progress stroke, so the outer
     * half of the stroke stays inside the view.
     */
    private var arcMinRadius = 8f

    private var backgroundStrokeDp = 2f

    private var progressStrokeDp = 9f

    private var goalStrokeDp = 3.5f

    private var progressColor = Color.parseColor(StringDecoder.decode("", ""))
    private var goalColor = Color.parseColor(StringDecoder.decode("", ""))
    private var backgroundColor = Color.parseColor(StringDecoder.decode("", ""))

    private var gradientStartColor = Color.parseColor(StringDecoder.decode("", ""))
    private var gradientEndColor = Color.parseColor(StringDecoder.decode("", ""))

    private val arcPaint = Paint()
    private val arcRect = RectF()
    /**
     * Angles follow Canvas.drawArc, measured clockwise from the positive x axis. The default 90
     * starts at the bottom, and a sweep of 360 gives a full ring.
     */
    private var startAngle = 90
    private var sweepAngle = 360f

    private var useGradient = false
    private var drawGoal = false

    /**
     * Multiplies progress at draw time; for example, progress 0.8 with ringScale 0.5 draws as 0.4.
     */
    private var ringScale = 0f

    /**
     * At 1 the goal drawable is drawn full size. Values in [0, 1) shrink it about the centre and
     * let it show before progress is complete.
     */
    private var goalIconScale = 0f

    /**
     * setWillNotDraw(false) makes sure onDraw runs. The tag picks a preset: one is a full white
     * ring from the top with a 3 dp stroke, whose 0 dp minimum radius is raised to 1.5 dp. The
     * other is a 280° gradient arc from 130°, which leaves an 80° gap centred on the bottom. Its
     * gradient stays null until onMeasure knows a size. Pixel widths are computed only after the
     * preset is applied.
     */
    init {
        backgroundColor = context.resources.getColor(R.color.alarm_card_bg)
        setWillNotDraw(false)
        val tag = getTag()
        if (StringDecoder.decode("", "") == tag) {
            setSolidColors(0, Color.WHITE, 0)
            setArcAngles(-90, 360f)
            setStrokeDimensions(0f, 3f, 0f, 0f)
        } else if (StringDecoder.decode("", "") == tag) {
            setGradientColors(backgroundColor, gradientStartColor, gradientEndColor, 0)
            setArcAngles(130, 280f)
            setStrokeDimensions(9.35f, 9.35f, 0f, 0f)
            useGradient = true
        }
        updateStrokeSizes()
        drawGoal = true
        ringScale = 1f
        goalIconScale = 1f
    }

    /**
     * With AT_MOST the result is the smallest of preferred, the spec size and maxSize; for
     * example, preferred 120 under AT_MOST 100 gives 100. UNSPECIFIED (mode 0) gives
     * min(preferred, maxSize), and EXACTLY gives the spec size.
     */
    private fun resolveMeasuredSize(preferred: Int, maxSize: Int, measureSpec: Int): Int {
        val requestedMode = MeasureSpec.getMode(measureSpec)
        val requestedSize = MeasureSpec.getSize(measureSpec)
        if (requestedMode != MeasureSpec.AT_MOST) {
            if (requestedMode == 0) {
                return min(preferred, maxSize)
            }
            return if (requestedMode != MeasureSpec.EXACTLY) {
                preferred
            } else {
                requestedSize
            }
        }
        return min(min(preferred, requestedSize), maxSize)
    }

    /**
     * New dp values reach onDraw only after this runs. refreshLayout calls it and also requests a
     * new measure.
     */
    private fun updateStrokeSizes() {
        val ctx = getContext()
        strokeInsetPx = DensityUtil.dpToPx(ctx, arcMinRadius).toFloat()
        progressStrokePx = DensityUtil.dpToPx(ctx, progressStrokeDp).toFloat()
        backgroundStrokePx = DensityUtil.dpToPx(ctx, backgroundStrokeDp).toFloat()
        goalStrokePx = DensityUtil.dpToPx(ctx, goalStrokeDp).toFloat()
    }

    /**
     * postInvalidate can be called from any thread.
     */
    fun setRingScale(scale: Float) {
        ringScale = scale
        postInvalidate()
    }

    /**
     * Also turns drawGoal back on, so animating the scale shows the icon even after
     * setIsDrawGoal(false).
     */
    fun setGoalIconScale(scale: Float) {
        drawGoal = true
        goalIconScale = scale
        postInvalidate()
    }

    fun refreshLayout() {
        updateStrokeSizes()
        requestLayout()
    }

    /**
     * Stores the angles only; nothing is redrawn until the next invalidate.
     */
    fun setArcAngles(start: Int, sweep: Float) {
        startAngle = start
        sweepAngle = sweep
    }

    /**
     * Switches to flat colours and drops any gradient, so the progress arc paints with
     * progressTint.
     */
    fun setSolidColors(background: Int, progressTint: Int, goal: Int) {
        backgroundColor = background
        progressColor = progressTint
        goalColor = goal
        useGradient = false
        gradient = null
    }

    /**
     * The shader is rebuilt only when the colours change or none exists yet, and only once a size
     * is known; before the first measure, onMeasure builds it instead. It runs diagonally from the
     * bottom-left corner to the top-right.
     */
    fun setGradientColors(background: Int, startColor: Int, endColor: Int, goal: Int) {
        backgroundColor = background
        useGradient = true
        if (startColor != gradientStartColor || endColor != gradientEndColor || gradient == null) {
            if (mWidth != 0 && mHeight != 0) {
                gradient = LinearGradient(0f, mHeight.toFloat(), mWidth.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
            }
        }
        gradientStartColor = startColor
        gradientEndColor = endColor
        goalColor = goal
    }

    /**
     * Takes dp values. For example, a 9 dp progress stroke with a 2 dp minimum radius raises the
     * inset to 4.5 dp. Pixel widths follow only when updateStrokeSizes runs.
     */
    fun setStrokeDimensions(backgroundDp: Float, progressDp: Float, minRadius: Float, goalDp: Float) {
        backgroundStrokeDp = backgroundDp
        progressStrokeDp = progressDp
        arcMinRadius = minRadius
        goalStrokeDp = goalDp
        if (arcMinRadius < progressStrokeDp / 2.0f) {
            arcMinRadius = progressStrokeDp / 2.0f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getWidth()
            mHeight = getHeight()
        }

        val maxDimension = min(mWidth, mHeight)
        // Radius of the arc's centre line: half the smaller side, minus the inset and 1 px. For
        // example, 200×160 px with a 24 px inset gives 80 − 24 − 1 = 55.
        val arcRadius = ((maxDimension / 2).toFloat() - strokeInsetPx - 1.0f).toInt()
        val goalMarkerRadius = strokeInsetPx - goalStrokeDp

        val progressValue = progress * ringScale

        val centerX = mWidth / 2
        val centerY = mHeight / 2
        var sweepDegrees: Float
        // For example, a 27 px stroke on radius 55 gives atan(27/28) ≈ 44°, so a 360° ring at 0.5
        // sweeps (360 − 44) × 0.5 ≈ 158°.
        if (progressValue < 1.0f) {
            // Leave a gap for the round stroke caps so an unfinished ring never looks closed
            sweepDegrees = (sweepAngle - Math.toDegrees(
                atan((progressStrokePx / (arcRadius - progressStrokePx)).toDouble())
            ).toFloat()) * progressValue
            // Any non-zero progress draws at least 1°, so a tiny value stays visible; zero draws
            // nothing.
            sweepDegrees = max(sweepDegrees.toDouble(), if (progressValue == 0.0f) 0.0 else 1.0).toFloat()
        } else {
            // At full progress the whole configured sweep is drawn, with no gap for the caps.
            sweepDegrees = sweepAngle * progressValue
        }

        // Angle of the progress tip, where the small circle is placed.
        val progressEndAngle = startAngle.toFloat() + sweepDegrees

        arcPaint.style = Paint.Style.STROKE
        arcPaint.isAntiAlias = true

        arcRect.set(
            (centerX - arcRadius).toFloat(),
            (centerY - arcRadius).toFloat(),
            (centerX + arcRadius).toFloat(),
            (centerY + arcRadius).toFloat()
        )

        // The background arc always spans the full configured sweep and is drawn without the
        // shader.
        if (backgroundStrokePx != 0.0f && sweepAngle > 0.0f) {
            arcPaint.strokeWidth = backgroundStrokePx
            arcPaint.color = backgroundColor
            arcPaint.shader = null
            arcPaint.strokeCap = Paint.Cap.ROUND
            canvas.drawArc(arcRect, startAngle.toFloat(), sweepAngle, false, arcPaint)
        }

        if (progressStrokePx != 0.0f && sweepDegrees > 0.0f) {
            arcPaint.strokeWidth = progressStrokePx
            arcPaint.color = progressColor
            // In solid mode gradient is null, so the paint falls back to progressColor.
            arcPaint.shader = gradient
            arcPaint.strokeCap = Paint.Cap.ROUND
            canvas.drawArc(arcRect, startAngle.toFloat(), sweepDegrees, false, arcPaint)
        }

        // The tip circle sits on the arc's centre line at progressEndAngle and is skipped once
        // progress is full. The paint is still in STROKE style, so it draws as a ring.
        if (goalStrokePx != 0.0f && progressValue < 1.0f) {
            val markerX = (centerX + cos(Math.toRadians(progressEndAngle.toDouble())) * arcRadius).toInt()
            val markerY = (centerY + sin(Math.toRadians(progressEndAngle.toDouble())) * arcRadius).toInt()
            arcPaint.strokeWidth = goalStrokePx
            arcPaint.color = goalColor
            arcPaint.shader = null
            canvas.drawCircle(markerX.toFloat(), markerY.toFloat(), goalMarkerRadius, arcPaint)
        }

        val shouldDrawIcon = goalIconScale >= 0.0f && goalIconScale < 1.0f

        // The drawable is drawn when progress is full, or earlier while its scale animates.
        if (!drawGoal || drawable == null || (progressValue < 1.0f && !shouldDrawIcon)) {
            return
        }

        // The matrix from onMeasure maps the drawable's intrinsic bounds onto the view size.
        val localMatrix = drawMatrix
        if (localMatrix != null) {
            canvas.concat(localMatrix)
        }

        canvas.save()
        // At full scale the drawable is drawn directly; any other allowed scale shrinks it about
        // the view centre.
        if (goalIconScale == 1.0f) {
            val localDrawable = drawable ?: return
            localDrawable.draw(canvas)
            return
        }

        canvas.save()
        canvas.scale(goalIconScale, goalIconScale, mWidth / 2.0f, mHeight / 2.0f)
        drawable?.draw(canvas)
        canvas.restore()
    }

    /**
     * With no drawable, the view asks for the suggested minimum through resolveSizeAndState. With
     * a drawable, its intrinsic size (at least 1 px) is the preferred size for any dimension that
     * is not EXACTLY, and resolveMeasuredSize handles both dimensions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var requestWidth: Int
        var requestHeight: Int
        var shouldUseDrawableWidth = false
        var shouldUseDrawableHeight = false

        if (drawable == null) {
            // -1 marks that there is no drawable, so the matrix branch below is skipped.
            drawableWidth = -1
            drawableHeight = -1
            requestWidth = 0
            requestHeight = 0
        } else {
            requestWidth = drawableWidth
            requestHeight = drawableHeight
            shouldUseDrawableHeight = true
            if (requestWidth <= 0) {
                requestWidth = 1
            }
            if (requestHeight <= 0) {
                requestHeight = 1
            }
            shouldUseDrawableWidth = widthMode != MeasureSpec.EXACTLY
            if (heightMode == MeasureSpec.EXACTLY) {
                shouldUseDrawableHeight = false
            }
        }

        var finalWidth: Int
        var finalHeight: Int
        if (!shouldUseDrawableWidth && !shouldUseDrawableHeight) {
            requestWidth = max(requestWidth, suggestedMinimumWidth)
            requestHeight = max(requestHeight, suggestedMinimumHeight)
            finalWidth = View.resolveSizeAndState(requestWidth, widthMeasureSpec, 0)
            finalHeight = View.resolveSizeAndState(requestHeight, heightMeasureSpec, 0)
        } else {
            finalWidth = resolveMeasuredSize(requestWidth, Int.MAX_VALUE, widthMeasureSpec)
            finalHeight = resolveMeasuredSize(requestHeight, Int.MAX_VALUE, heightMeasureSpec)
        }

        setMeasuredDimension(finalWidth, finalHeight)

        // If the drawable already matches the view, no scaling is needed. Otherwise the scale is
        // reset only when the size differs from the last pass; for example, a 48×48 drawable in a
        // 96×72 view scales by 2 × 1.5.
        if (drawableWidth == getMeasuredWidth() && drawableHeight == getMeasuredHeight()) {
            drawMatrix = null
        } else if ((getMeasuredHeight() != mHeight || getMeasuredWidth() != mWidth) && drawableWidth > 0 && drawableHeight > 0) {
            if (drawMatrix == null) {
                drawMatrix = Matrix()
                val scaleX = getMeasuredWidth().toFloat() / drawableWidth.toFloat()
                val scaleY = getMeasuredHeight().toFloat() / drawableHeight.toFloat()
                drawMatrix?.setScale(scaleX, scaleY)
            } else {
                val scaleX = getMeasuredWidth().toFloat() / drawableWidth.toFloat()
                val scaleY = getMeasuredHeight().toFloat() / drawableHeight.toFloat()
                drawMatrix?.setScale(scaleX, scaleY)
            }
        }

        // mWidth and mHeight still hold the previous size here, so a size change or a missing
        // shader triggers a rebuild.
        if (useGradient) {
            val measuredW = getMeasuredWidth()
            val measuredH = getMeasuredHeight()
            if (measuredW != mWidth || measuredH != mHeight || gradient == null) {
                gradient = LinearGradient(0f, measuredH.toFloat(), measuredW.toFloat(), 0f, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP)
            }
        } else {
            gradient = null
        }

        // Recorded last so that the comparisons above see the previous size.
        mWidth = getMeasuredWidth()
        mHeight = getMeasuredHeight()
    }

    /**
     * Turns the goal drawable off or on; setGoalIconScale turns it back on.
     */
    fun setIsDrawGoal(isDrawGoal: Boolean) {
        drawGoal = isDrawGoal
    }

    /**
     * Clamps to [0, 1]: −0.2 becomes 0 and 1.3 becomes 1.
     */
    fun setProgress(progress: Float) {
        var newProgress = progress
        if (progress < 0.0f) {
            newProgress = 0.0f
        }
        this.progress = if (progress > 1.0f) 1.0f else newProgress
        postInvalidate()
    }

    /**
     * Bounds are set to the drawable's intrinsic size. That size is stored for onMeasure, which
     * uses it on its next pass to size the view and build drawMatrix.
     */
    fun setProgressMaxRes(drawableRes: Int) {
        val loadedDrawable = DrawableHelper.getDrawable(getContext(), drawableRes)
        if (loadedDrawable != drawable) {
            drawable = loadedDrawable
            loadedDrawable?.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                val intrinsicWidth = it.intrinsicWidth
                val intrinsicHeight = it.intrinsicHeight
                if (intrinsicWidth != drawableWidth || intrinsicHeight != drawableHeight) {
                    drawableWidth = intrinsicWidth
                    drawableHeight = intrinsicHeight
                }
            }
            invalidate()
        }
    }
}
