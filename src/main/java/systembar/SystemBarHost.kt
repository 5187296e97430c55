package systembar

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * A screen that sets its own system bars: drawn under a see-through status bar when asked, its
 * navigation bar colour, and light or dark bar icons. With padding enabled, the root view keeps
 * its content clear of the bars.
 */
interface SystemBarHost {
    val isTransparentStatusBar: Boolean
    val isNavigationBarTransparent: Boolean
    val isPaddingEnabled: Boolean
    val isLightTheme: Boolean
    val navigationBarColor: Int
    val rootViewId: Int

    /** Before setContentView: the window draws under the status bar. */
    fun initSystemBars() {
        val activity = this as Activity
        if (isTransparentStatusBar) {
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /** After setContentView: colours, icons and the root view's padding. */
    fun applySystemBars() {
        val activity = this as Activity
        if (!isNavigationBarTransparent) {
            activity.window.navigationBarColor = navigationBarColor
        }
        ThemeApplier.applyTheme(activity, isLightTheme, isNavigationBarTransparent)
        val root = activity.findViewById<View>(rootViewId) ?: return
        if (isPaddingEnabled) {
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        }
    }
}
