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

    abstract val layoutResId: Int



    abstract fun onViewReady(view: View, context: Context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutResId, container, false)
        val context = inflater.context
        onViewReady(view, context)
        return view
    }

    override fun h1() {
        try {
            super.h1()

            val dialog = r2() ?: return
            val window = dialog.window ?: return

            val context = window.context

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight)
            window.setGravity(defaultGravity)
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, 2131100198))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override val gravity: Int
        get() = -1

    override val widthPercent: Float
        get() = -1f

    open val defaultGravity: Int
        get() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        return dialog
    }

    open val windowHeight: Int
        get() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun E0(savedInstanceState: Bundle?) {
        super.E0(savedInstanceState)
        if (shouldDisableWindowAnimations()) {
            r2()?.window?.attributes?.windowAnimations = 0
        }
    }

    open fun shouldDisableWindowAnimations(): Boolean {
        return true
    }

    open val isCancelable: Boolean
        get() = true

    open val isCanceledOnTouchOutside: Boolean
        get() = true
}
