package theme

import android.content.Context
import android.content.res.Configuration

/** Whether the screen is in night (dark) mode now. */
object DarkModeUtils {
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
