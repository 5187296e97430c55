/*
 * Fills the whole view with a vertical gradient of one dark colour whose alpha varies from top to
 * bottom. The shader is cached and rebuilt only after a size change or a configuration change.
 */
package steptracker.stepcounter.pedometer.billing.removead

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class RemoveAdShaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * Each position pairs with the colour at the same index. The alpha starts at 0xad, dips to
     * 0x3a at 28%, rises to 0xbc at 55%, and is fully opaque from 70% down.
     */
    private val gradientPositions = floatArrayOf(0.0f, 0.28f, 0.55f, 0.7f, 1.0f)
    private val gradientColors = intArrayOf(
        Color.argb(0xad, 0x16, 0x1d, 0x21),
        Color.argb(0x3a, 0x16, 0x1d, 0x21),
        Color.argb(0xbc, 0x16, 0x1d, 0x21),
        Color.argb(0xff, 0x16, 0x1d, 0x21),
        Color.argb(0xff, 0x16, 0x1d, 0x21)
    )

    private var cachedWidth = 0
    private var cachedHeight = 0
    private var cachedGradient: LinearGradient? = null

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Clearing the cache forces the next onDraw to build a new shader even when the size is
        // unchanged.
        cachedGradient = null
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = this.width
        val height = this.height

        // The shader spans only from y 0 to the height, but a width change also triggers a
        // rebuild.
        if (cachedGradient == null || cachedWidth != width || cachedHeight != height) {
            val gradient = LinearGradient(
                0f, 0f,
                0f, height.toFloat(),
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP)
            cachedGradient = gradient
            cachedWidth = width
            cachedHeight = height

            paint.shader = gradient
        }

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
