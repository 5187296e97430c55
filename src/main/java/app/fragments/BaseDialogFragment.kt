/*
 * Builds full-width dialogs anchored to the bottom, where subclasses supply a layout and fill it
 * in bindContent. onStart runs the parent's sizing first and then replaces width, height, gravity
 * and background, so the parent's width ratio never reaches the window here. onCreateDialog
 * removes the title and applies the cancel settings. onActivityCreated turns off window animations
 * unless a subclass opts out.
 */
package app.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.content.Context
import androidx.core.content.ContextCompat

abstract class BaseDialogFragment : SizedDialogFragment() {

    abstract fun getLayoutRes(): Int



    abstract fun bindContent(view: View, ctx: Context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)
        val context = inflater.context
        bindContent(view, context)
        return view
    }

    override fun onStart() {
        try {
            super.onStart()

            val dialog = dialog ?: return
            val window = dialog.window ?: return

            val context = window.context

            // This runs after super.onStart, so the MATCH_PARENT width replaces the ratio-based
            // width the parent has just set.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight)
            window.setGravity(defaultGravity)
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, 2131100198))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning -1 makes the parent skip both its gravity and its width-percent override, so
     * placement comes from defaultGravity instead.
     */
    override val gravity: Int
        get() = -1

    override val widthPercent: Float
        get() = -1f

    open val defaultGravity: Int
        get() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // The no-title feature must be requested before any content is set on the window.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        return dialog
    }

    open val windowHeight: Int
        get() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (shouldDisableAnimations()) {
            dialog?.window?.attributes?.windowAnimations = 0
        }
    }

    open fun shouldDisableAnimations(): Boolean {
        return true
    }

    open fun isCanceledOnTouchOutside(): Boolean = true
}
