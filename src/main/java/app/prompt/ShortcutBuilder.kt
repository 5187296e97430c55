package app.prompt

import android.content.Context
import app.util.ShortcutHelper

/** Refreshes the pinned "today's steps" shortcut once each time the app has been in front for a moment. */
object ShortcutBuilder {
    @JvmField
    val instance = this

    private var shown = false

    fun showShortcut(context: Context) {
        if (!shown) {
            shown = true
            ShortcutHelper.createShortcutIfNeeded(context)
        }
    }

    /** The app left the foreground: the next visit refreshes the shortcut again. */
    fun hideShortcut(context: Context) {
        shown = false
    }
}
