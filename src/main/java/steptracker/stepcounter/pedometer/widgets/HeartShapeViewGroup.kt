/*
 * onSizeChanged rebuilds the heart path for the new size, and dispatchDraw clips the children to
 * it. Until the view first gets a size the path is empty, and children are drawn without a clip.
 */
package steptracker.stepcounter.pedometer.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame whose children show through a heart shape.
 */
class HeartShapeViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val heart = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val width = w.toFloat()
        val height = h.toFloat()
        heart.reset()
        // Both lobes run from a notch 30% down the top centre to the point at bottom centre; their
        // control points lie outside the view (-0.2w, 1.2w, -0.05h) to round the lobes.
        heart.moveTo(width / 2, height * 0.3f)
        heart.cubicTo(width * 0.15f, -height * 0.05f, -width * 0.2f, height * 0.45f, width / 2, height)
        heart.moveTo(width / 2, height * 0.3f)
        heart.cubicTo(width * 0.85f, -height * 0.05f, width * 1.2f, height * 0.45f, width / 2, height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (heart.isEmpty) {
            super.dispatchDraw(canvas)
            return
        }
        // save and restoreToCount keep the clip from leaking into drawing after the children.
        val save = canvas.save()
        canvas.clipPath(heart)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
