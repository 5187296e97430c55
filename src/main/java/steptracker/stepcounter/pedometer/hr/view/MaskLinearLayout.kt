package steptracker.stepcounter.pedometer.hr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout với gradient mask
 *
 * Sau khi gọi [setCoverRange] (tọa độ pixel):
 * - phía trên top: giữ nguyên
 * - từ top tới bottom: mờ dần về trong suốt
 * - phía dưới bottom: trong suốt
 */
class MaskLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gradient: LinearGradient? = null
    private val dstInXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    /** 0..1: nơi bắt đầu làm mờ (full opaque đến đây) */
    var fadeStart: Float = 0.63f
        set(value) {
            field = value
            updateGradient()
        }

    /** 0..1: nơi kết thúc làm mờ (alpha bằng bottomAlpha từ đây đến đáy) */
    var fadeEnd: Float = 1f
        set(value) {
            field = value
            updateGradient()
        }

    /** mức alpha còn lại ở đáy: 0..1 */
    var bottomAlpha: Float = 0.18f
        set(value) {
            field = value.coerceIn(0f, 1f)
            updateGradient()
        }

    private var coverTop = 0f
    private var coverBottom = 0f
    private var coverRangeSet = false

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    private fun updateGradient() {
        val h = height
        if (h <= 0) {
            gradient = null
            invalidate()
            return
        }

        val target = if (coverRangeSet) {
            val top = coverTop
            val bottom = coverBottom
            val safeBottom = if (bottom > top) bottom else top + 1f
            LinearGradient(
                0f, top,
                0f, safeBottom,
                intArrayOf(Color.WHITE, 0x00FFFFFF),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        } else {
            val a = (bottomAlpha * 255).toInt().coerceIn(0, 255)
            val bottomColor = (a shl 24) or 0x00FFFFFF
            LinearGradient(
                0f, 0f,
                0f, h.toFloat(),
                intArrayOf(Color.WHITE, Color.WHITE, bottomColor),
                floatArrayOf(0f, fadeStart, fadeEnd),
                Shader.TileMode.CLAMP
            )
        }

        gradient = target
        invalidate()
    }

    /**
     * Mask theo tọa độ pixel: phía trên top giữ nguyên,
     * top -> bottom mờ dần,
     * phía dưới bottom trong suốt.
     */
    fun setCoverRange(top: Float, bottom: Float) {
        coverRangeSet = true
        coverTop = top
        coverBottom = bottom
        updateGradient()
    }

    override fun draw(canvas: Canvas) {
        val g = gradient
        if (g == null) {
            super.draw(canvas)
            return
        }

        // Tạo 1 layer offscreen, vẽ children lên trước
        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // Vẽ toàn bộ nội dung con
        super.draw(canvas)

        // Áp gradient: DST_IN ⇒ giữ lại pixel dựa theo alpha gradient
        paint.xfermode = dstInXfermode
        paint.shader = g
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // Reset paint để tránh ảnh hưởng lần vẽ sau
        paint.shader = null
        paint.xfermode = null

        // Đóng layer
        canvas.restoreToCount(save)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGradient()
    }
}
