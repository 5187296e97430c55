package app.prompt

import android.app.Activity
import app.dialog.PromptDialog

/** Shows the settings prompt (who sets the app up) on its own. */
object PromptManager {
    @JvmStatic
    fun show(activity: Activity) {
        PromptDialog(activity, null).show()
    }
}
