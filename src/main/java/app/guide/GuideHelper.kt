package app.guide

import android.content.Context
import androidx.fragment.app.FragmentActivity

/** Shows the feature guide dialog over a screen. */
object GuideHelper {
    private const val TAG = "GuideDialogFragment"

    /** Unless forced, a guide already shown on this screen is not shown twice. */
    @JvmStatic
    fun show(context: Context, force: Boolean) {
        val activity = context as? FragmentActivity ?: return
        val fm = activity.supportFragmentManager
        if (!force && fm.findFragmentByTag(TAG) != null) return
        GuideDialogFragment.newInstance().show(fm, TAG)
    }
}
