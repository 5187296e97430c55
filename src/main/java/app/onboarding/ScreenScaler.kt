/*
 * Resizes onboarding views for screens that are shorter than a tall reference phone. The
 * constructor derives one scale factor from the height-to-width ratio and decides once whether
 * scaling applies. Every setter except fitTextHeight does nothing when scaling does not apply, so
 * callers can call them unconditionally. Sizes given in dp are converted against a 360 dp base
 * width and multiplied by the factor, and SKIP_SIZE marks any side to leave untouched.
 */
package app.onboarding

import app.math.MathUtils
import android.app.Activity
import android.text.Layout
import android.text.StaticLayout
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.base.StringDecoder
import app.lottie.ScreenUtils
import app.util.StepUtils
import app.util.TextAutoSize

class ScreenScaler(activity: Activity) {

    private val screenWidth = ScreenUtils.getContextScreenWidth(activity).toFloat()
    private val screenHeight = ScreenUtils.getScreenHeight(activity)
    private val scale: Float
    private val scaled: Boolean
    private val isTablet = TextAutoSize.isNearSquareScreen(activity)
    private val textScale: Float

    init {
        // Example: a 1080×1920 screen gives a ratio of 1.778 and a ratioScale of about 0.82.
        // Screens at or above the base ratio cap at 1, and a zero width falls back to the base
        // ratio, which also gives 1.
        val ratio = if (screenWidth > 0f) screenHeight / screenWidth else BASE_RATIO
        val ratioScale = MathUtils.min(ratio / BASE_RATIO, 1f)
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), "screen: $screenWidth$screenHeight,  rate: $ratio$ratioScale")
        }
        // never shrink below 40 %
        scale = MathUtils.max(ratioScale, 0.4f)
        // Screens above 0.97 stay unchanged. Text scale runs 0.03 above the layout scale, so 0.82
        // gives 0.85, capped at 1.
        scaled = scale < 0.97f
        textScale = if (scaled) MathUtils.min(scale + 0.03f, 1f) else 1f
    }

    fun isScalingEnabled() = scaled

    fun dpToPixelsInt(dp: Float) = dpToPixels(dp).toInt()

    /**
     * Converts against the 360 dp base width, not display density. With a 1080 px width and a
     * scale of 0.82, 16 dp gives about 39.4 px, which dpToPixelsInt truncates to 39.
     */
    fun dpToPixels(dp: Float): Float = dp / BASE_PHONE_WIDTH * screenWidth * scale

    fun scaleValue(value: Float) = dpToPixels(value)

    fun applyTextBlockLayout(
        root: View?,
        media: View?,
        first: TextView?,
        second: TextView?,
        firstSp: Float,
        secondSp: Float,
        firstTopPct: Float = 60f,
        topSecondary: Float = 16f,
        adaptToMedia: Boolean = false,
        bottomFirst: Float = firstTopPct,
        bottomSecondary: Float = topSecondary,
    ) {
        if (!scaled) return
        // Near-square screens use bottomFirst and bottomSecondary here and below. Other screens
        // use firstTopPct and topSecondary.
        setMargins(root, topDp = if (isTablet) bottomFirst else firstTopPct)

        if (adaptToMedia && root != null) {
            // Shrinks the root by the text scale's shortfall, split over both sides. A 1000 px
            // root with a textScale of 0.85 gets 75 px margins, and an unmeasured root with a
            // width of 0 gets 0.
            val scaledWidth = (root.width * (1f - textScale) / 2f).toInt()
            (root.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = scaledWidth
                it.marginEnd = scaledWidth
                root.layoutParams = it
            }
        }

        setMargins(media, bottomDp = if (isTablet) bottomSecondary else topSecondary)

        if (first != null) {
            setTextSizeDp(first, firstSp)
            setMargins(first, startDp = CONTENT_MARGIN_DP, endDp = CONTENT_MARGIN_DP)
        }

        if (second != null) {
            setTextSizeDp(second, secondSp)
            setMargins(second, startDp = CONTENT_MARGIN_DP, topDp = 8f, endDp = CONTENT_MARGIN_DP)
        }
    }

    fun setTextSizeDp(view: TextView?, dp: Float) {
        if (scaled && view != null) {
            // Uses the pixel unit, so the system font scale does not apply to this size.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(dp))
        }
    }

    fun setSize(view: View?, widthDp: Float = SKIP_SIZE, heightDp: Float = SKIP_SIZE) {
        if (!scaled || view == null) return
        val params = view.layoutParams ?: return
        if (widthDp != SKIP_SIZE) params.width = dpToPixelsInt(widthDp)
        if (heightDp != SKIP_SIZE) params.height = dpToPixelsInt(heightDp)
        view.layoutParams = params
    }

    fun setMargins(
        view: View?,
        startDp: Float = SKIP_SIZE,
        topDp: Float = SKIP_SIZE,
        endDp: Float = SKIP_SIZE,
        bottomDp: Float = SKIP_SIZE,
    ) {
        if (!scaled || view == null) return
        val p = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (startDp != SKIP_SIZE) p.marginStart = dpToPixelsInt(startDp)
        if (topDp != SKIP_SIZE) p.topMargin = dpToPixelsInt(topDp)
        if (endDp != SKIP_SIZE) p.marginEnd = dpToPixelsInt(endDp)
        if (bottomDp != SKIP_SIZE) p.bottomMargin = dpToPixelsInt(bottomDp)
        view.layoutParams = p
    }

    fun setPaddings(
        view: View?,
        startDp: Float = SKIP_SIZE,
        topDp: Float = SKIP_SIZE,
        endDp: Float = SKIP_SIZE,
        bottomDp: Float = SKIP_SIZE,
    ) {
        if (!scaled || view == null) return
        view.setPadding(
            if (startDp == SKIP_SIZE) view.paddingLeft else dpToPixelsInt(startDp),
            if (topDp == SKIP_SIZE) view.paddingTop else dpToPixelsInt(topDp),
            if (endDp == SKIP_SIZE) view.paddingRight else dpToPixelsInt(endDp),
            if (bottomDp == SKIP_SIZE) view.paddingBottom else dpToPixelsInt(bottomDp),
        )
    }

    fun fitTextHeight(view: TextView?) {
        // Runs even when scaling is off. It lays out the string at a width so wide that the width
        // never forces a wrap, and fixes the view height to that layout plus vertical padding. It
        // then lets uniform auto-size shrink the text in 1 px steps from its current size down to
        // 73% of it, for example from 40 px to 29 px.
        if (view == null) return
        val fontSize = view.textSize
        val layout = StaticLayout(
            StringDecoder.decode("", ""),
            view.paint,
            1073741823,
            Layout.Alignment.ALIGN_NORMAL,
            view.lineSpacingMultiplier,
            view.lineSpacingExtra,
            view.includeFontPadding,
        )
        view.layoutParams = view.layoutParams?.also {
            it.height = layout.height + view.paddingTop + view.paddingBottom
        }
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            view,
            MathUtils.max((fontSize * 0.73f).toInt(), 1),
            MathUtils.max(fontSize.toInt(), 2),
            1,
            TypedValue.COMPLEX_UNIT_PX,
        )
    }

    companion object {
        /**
         * A sentinel far outside real dp values.
         */
        const val SKIP_SIZE = -10000f
        private const val BASE_PHONE_WIDTH = 360f
        private const val BASE_RATIO = 2.167f
        private const val CONTENT_MARGIN_DP = 24f
    }

}
