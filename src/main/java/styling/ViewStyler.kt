package styling

import android.widget.TextView
import app.font.FontManager

/** Gives a text view of the permission sheets the app's font. */
object ViewStyler {
    @JvmStatic
    fun apply(view: TextView) {
        FontManager.getInstance().getTypeface(view.context)?.let { view.typeface = it }
    }
}
