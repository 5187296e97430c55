package steptracker.stepcounter.pedometer.water

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The water intake title: "amount / goal unit" on the Today card, the rating on the report. */
class WaterTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun bind(context: Context, title: CharSequence?, unitType: Int) {
        text = title ?: ""
        tag = unitType
    }

    fun bindTitle(context: Context, value: Float, enabled: Boolean) {
        text = String.format(java.util.Locale.getDefault(), "%.1f", value)
        alpha = if (enabled) 1f else 0.5f
    }
}
