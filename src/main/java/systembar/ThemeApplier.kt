package systembar

import android.app.Activity
import android.graphics.Color
import app.ui2.StatusBarUtils

/** Bar icons for a light or dark screen; a see-through navigation bar where asked. */
object ThemeApplier {
    @JvmStatic
    fun applyTheme(activity: Activity, isLightTheme: Boolean, isNavigationBarTransparent: Boolean) {
        if (isNavigationBarTransparent) {
            activity.window.navigationBarColor = Color.TRANSPARENT
        }
        StatusBarUtils.applySystemBarStyle(activity, isLightTheme, isLightTheme)
    }
}
