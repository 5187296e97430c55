/*
 * Bottom-sheet dialog that stays open and expanded. onStart sets the window background, makes the
 * sheet non-hideable, adds a callback that snaps drags back to expanded and expands the sheet;
 * onStop removes that callback. When a subclass returns true from shouldTrackDismiss, a local
 * broadcast with a false extra goes out on the first start and one with a true extra goes out on
 * dismissal, at most once. Its own dismiss listener stays installed and calls any listener a
 * caller sets. setSheetContentView sets the content and passes the window, a looked-up view and
 * the subclass's hideable, fit and colour choices to StatusBarUtils.
 */
package app.dialog2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import app.ui2.StatusBarUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class SheetDialog : BottomSheetDialog {
    constructor(context: Context) : super(context, 2131951868)
    constructor(context: Context, theme: Int) : super(context, theme)

    /**
     * Taken from getBehavior in onStart and null before that; the callback and onStop read it.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    private var started = false
    /**
     * Together with started, this limits each tracking broadcast to one per instance; neither flag
     * is reset.
     */
    private var dismissSent = false
    private var userDismissListener: DialogInterface.OnDismissListener? = null
    private val sheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(view: View, slideOffset: Float) {
        }

        // Snap the sheet back to the expanded state as soon as the user starts dragging it.
        override fun onStateChanged(view: View, newState: Int) {
            if (newState == 1) {
                val behavior = this@SheetDialog.behavior
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        }
    }
    private val dismissListener: DialogInterface.OnDismissListener =
        DialogInterface.OnDismissListener { di -> notifyDismiss(di) }

    private fun notifyDismiss(di: DialogInterface) {
        val listener = userDismissListener
        if (listener != null) {
            listener.onDismiss(di)
        }
        // Both dismiss() and this listener call sendDismissEvent, and dismissSent keeps a
        // dismissal from being broadcast twice.
        if (context != null) {
            sendDismissEvent()
        }
    }

    private fun sendDismissEvent() {
        if (!dismissSent && shouldTrackDismiss()) {
            dismissSent = true
            val broadcaster = LocalBroadcaster.getInstance(context)
            val intent = Intent(StringDecoder.decode("", ""))
            intent.putExtra(StringDecoder.decode("", ""), true)
            broadcaster.sendBroadcast(intent)
        }
    }

    override fun dismiss() {
        try {
            // If super.dismiss throws, the broadcast is skipped and the exception is only printed.
            super.dismiss()
            sendDismissEvent()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        try {
            // Goes through the override below; since the argument is the internal listener, the
            // caller's stored listener stays as it was.
            setOnDismissListener(this.dismissListener)
            if (!started && shouldTrackDismiss()) {
                val context = context
                if (context != null) {
                    val broadcaster = LocalBroadcaster.getInstance(context)
                    val intent = Intent(StringDecoder.decode("", ""))
                    intent.putExtra(StringDecoder.decode("", ""), false)
                    broadcaster.sendBroadcast(intent)
                }
            }
            super.onStart()
            val window = window
            if (window != null) {
                window.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        window.context,
                        2131100198
                    )
                )
                val behavior = getBehavior()
                this.behavior = behavior
                if (behavior != null) {
                    behavior.isHideable = false
                }
                val behavior2 = this.behavior
                if (behavior2 != null) {
                    behavior2.addBottomSheetCallback(this.sheetCallback)
                }
                val behavior3 = this.behavior
                if (behavior3 != null) {
                    behavior3.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set even after a caught exception, so a failed start still blocks a later start
        // broadcast.
        this.started = true
    }

    override fun onStop() {
        super.onStop()
        val behavior = this.behavior
        if (behavior != null) {
            // Pairs with addBottomSheetCallback in onStart, so repeated start and stop cycles do
            // not stack callbacks on the behavior.
            behavior.removeBottomSheetCallback(this.sheetCallback)
        }
    }

    open fun shouldTrackDismiss(): Boolean = false

    open fun getBackgroundColorRes(): Int = 2131099799

    // The internal listener stays installed; any other listener is kept and called from it.
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(this.dismissListener)
        // Passing null clears the caller's listener, while the internal one stays installed.
        if (listener != this.dismissListener) {
            this.userDismissListener = listener
        }
    }

    fun setSheetContentView(view: View) {
        setContentView(view)
        // The lookup may be null, and it goes to StatusBarUtils unchanged.
        val findViewById = view.findViewById<View?>(2131364058)
        StatusBarUtils.setupStatusBar(
            window,
            findViewById,
            isHideable(),
            isFitToContents(),
            ContextCompat.getColor(view.context, getBackgroundColorRes())
        )
    }

    open fun isHideable(): Boolean = true

    open fun isFitToContents(): Boolean = false
}
