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
import androidx.appcompat.widget.AppCompatImageView
import app.lottie.ScreenUtils

class MaskImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var fadeGradient: LinearGradient? = null
    private val dstInXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val dstOutXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /** 0..1: where the bottom fade out of full opacity begins */
    var fadeStart: Float = 0.45f
        set(value) { field = value; updateFadeGradient() }

    /** 0..1: where bottom fully transparent starts */
    var fadeEnd: Float = 0.7f
        set(value) { field = value; updateFadeGradient() }

    /**
     * Mốc bắt đầu làm trong suốt ở cạnh phải.
     * 0.0 = bên trái nhất, 1.0 = bên phải nhất
     * Ví dụ: 0.7 = từ pixel 70% trở đi trong suốt
     */
    var fadeRightStart: Float = 1.0f
        set(value) { field = value; invalidate() }
    
    var coverTopRatio: Float = 0f
        set(value) { field = value; invalidate() }

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        if (ScreenUtils.isTablet(context)) {
            fadeStart = 0.35f
            fadeEnd = 0.6f
        }
    }

    private fun updateFadeGradient() {
        val h = height
        if (h > 0) {
            fadeGradient = LinearGradient(
                0f, 0f, 0f, h.toFloat(),
                intArrayOf(Color.WHITE, Color.WHITE, 0x00FFFFFF, 0x00FFFFFF),
                floatArrayOf(0f, fadeStart, fadeEnd, 1f),
                Shader.TileMode.CLAMP
            )
        } else {
            fadeGradient = null
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val gradient = fadeGradient
        val hasRightFade = fadeRightStart < 1f

        // Nếu không cần mask nào thì vẽ bình thường
        if (gradient == null && !hasRightFade) {
            super.onDraw(canvas)
            return
        }

        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // Vẽ bitmap trong layer
        super.onDraw(canvas)

        // Mask đáy: xóa nội dung dưới fadeEnd
        if (gradient != null) {
            paint.xfermode = dstInXfermode
            paint.shader = gradient
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            paint.shader = null
        }

        // Mask cạnh phải: xóa nội dung từ fadeRightStart trở đi
        if (hasRightFade) {
            paint.xfermode = dstOutXfermode
            val left = fadeRightStart * width
            val top = coverTopRatio * height
            canvas.drawRect(left, top, width.toFloat(), height.toFloat(), paint)
        }

        // Khôi phục paint về mặc định
        paint.xfermode = null

        canvas.restoreToCount(save)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFadeGradient()
    }
}
