/*
 * Groups how reason labels look in ReasonTypeAdapter: the background and text color for the
 * unselected and selected states, plus optional padding, top margin and typeface.
 */
package app.reason

import pedometer.steptracker.calorieburner.stepcounter.R
import android.graphics.Color
import android.graphics.Typeface
import app.base.StringDecoder

/**
 * A padding or margin of -1, or a null typeface, keeps the value set in the layout.
 */
data class ReasonState(
        val background: Int = R.mipmap.bg_reason_unselected, //气泡背景
        val backgroundSelected: Int = R.mipmap.bg_reason_selected,
        val color: Int = Color.parseColor(StringDecoder.decode("", "")),
        val colorSelected: Int = Color.parseColor(StringDecoder.decode("", "")),
        val paddingLeft: Int = -1,
        val paddingTop: Int = -1,
        val paddingRight: Int = -1,
        val paddingBottom: Int = -1,
        val marginTop: Int = -1,//上边距
        val txtTypeface: Typeface? = null//字体
)
