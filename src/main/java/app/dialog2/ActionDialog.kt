/*
 * Bottom-sheet dialog with a cancel button and a confirm button. Confirm calls `onConfirm` on the
 * hosting activity, or on the parent fragment if the activity is not a `Listener`, and then
 * dismisses the dialog. Cancel only dismisses it.
 */
package app.dialog2

import steptracker.stepcounter.pedometer.R

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

class ActionDialog : SheetDialogFragment() {
    interface Listener { fun onConfirm() }
    override fun getLayoutRes(): Int = R.layout.lib_oup_dialog_action

    override fun bindContent(view: View, ctx: Context) {
        view.findViewById<View>(R.id.btnCancel)?.setOnClickListener { dismissSafely() }
        view.findViewById<View>(R.id.btnConfirm)?.setOnClickListener {
            // The activity is checked first, so when both the activity and the parent fragment
            // implement `Listener`, only the activity is called. When neither does, confirm just
            // dismisses.
            val target = when {
                activity is Listener -> activity as Listener
                parentFragment is Listener -> parentFragment as Listener
                else -> null
            }
            target?.onConfirm()
            dismissSafely()
        }
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    companion object {
        fun show(activity: FragmentActivity) {
            val fragment = ActionDialog()
            fragment.showSafely(activity.supportFragmentManager)
        }
    }
}
