/*
 * Wraps a LinearLayout in a rounded card. Under the children it paints the ic_bg_max bitmap,
 * scaled to the card through a rounded-rect shader, and over them it paints a thin fixed-color
 * border. onSizeChanged sets both the bounds the background fills and the shader matrix, so the
 * background lines up only after the first size pass. All painting happens in dispatchDraw, around
 * the children.
 */
package steptracker.stepcounter.pedometer.hr.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat as DrawableHelper
import steptracker.stepcounter.pedometer.R

class HrBlurCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val cornerRadius = resources.getDimension(R.dimen.general_card_radius)
    private val strokeWidth = resources.displayMetrics.density * 1.0f
    private val strokeColor = 0xFF2BBB67.toInt()
    private val bounds = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@HrBlurCardView.strokeWidth
        color = strokeColor
    }

    /**
     * Only a BitmapDrawable yields a bitmap. Any other drawable type, or a load error, leaves this
     * null, and the card then draws its border only.
     */
    private val bitmap: Bitmap? = try {
        (DrawableHelper.getDrawable(context, R.drawable.ic_bg_max) as? BitmapDrawable)?.bitmap
    } catch (e: Exception) {
        null
    }

    /**
     * CLAMP repeats the edge pixels wherever the rounded rect reaches past the scaled bitmap.
     */
    private val bitmapShader = bitmap?.let { bm ->
        BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    private val rectMatrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        shader = bitmapShader
    }

    init {
        // Cho phép ViewGroup tự vẽ viền
        setWillNotDraw(false)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Vẽ background trước children trong cùng một canvas
        if (bitmapShader != null) {
            // Until onSizeChanged runs, bounds is empty, so this paints nothing visible.
            canvas.drawRoundRect(
                bounds,
                cornerRadius,
                cornerRadius,
                paint
            )
        }

        super.dispatchDraw(canvas)

        // Vẽ viền sau children
        val half = strokeWidth / 2
        canvas.drawRoundRect(
            half,
            half,
            width - half,
            height - half,
            cornerRadius,
            cornerRadius,
            borderPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(
            0f,
            0f,
            w.toFloat(),
            h.toFloat()
        )

        bitmap?.let { bm ->
            if (bm.width > 0 && bm.height > 0) {
                // The bitmap is stretched one corner radius past every edge, so only its inner
                // part shows. For example, w = 300 with radius 16 maps its width onto 332 px
                // starting at -16.
                val expand = cornerRadius * 2f

                val targetLeft = -cornerRadius
                val targetTop = -cornerRadius

                val scaleX = (w + expand) / bm.width.toFloat()
                val scaleY = (h + expand) / bm.height.toFloat()
                rectMatrix.setScale(scaleX, scaleY)
                rectMatrix.postTranslate(targetLeft, targetTop)
                bitmapShader?.setLocalMatrix(rectMatrix)
            }
        }
    }
}
