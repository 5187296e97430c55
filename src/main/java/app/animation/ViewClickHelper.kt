/*
 * Adds press feedback to clicks: a touch listener scales the view to 95% on press and back to full
 * size on release or cancel, each over 100 ms. Each bindClick variant installs that touch listener
 * first and then a click listener. The delayed variant also drops further clicks until its posted
 * click has run.
 */
package app.animation

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import animation.ViewClickListener

/**
 * Clicks with press feedback: the view shrinks a little while pressed.
 */
object ViewClickHelper {
    private const val PRESSED_SCALE = 0.95f

    @SuppressLint("ClickableViewAccessibility")
    private fun bindPress(view: View, onDown: () -> Unit) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    onDown()
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
            // Returning false leaves the touch event unconsumed, so the view still runs its own
            // click handling and fires the listener set after this one.
            false
        }
    }

    @JvmStatic
    fun bindClick(view: View, listener: ViewClickListener) {
        // onDown fires at the press, before onClick, which only comes on release.
        bindPress(view) { listener.onDown() }
        view.setOnClickListener { listener.onClick() }
    }

    @JvmStatic
    fun bindClick(view: View, onClick: (View) -> Unit) {
        bindPress(view) {}
        view.setOnClickListener { onClick(it) }
    }

    /** The click runs [delayMs] after the press, once the press feedback has shown; clicks meanwhile are ignored. */
    @JvmStatic
    fun bindClickDelayed(view: View, delayMs: Long, onClick: () -> Unit) {
        bindPress(view) {}
        // The pending flag is held per bound view. With delayMs 300, a second tap 100 ms after the
        // first is dropped, and onClick runs once, at 300 ms.
        var pending = false
        view.setOnClickListener { v ->
            if (pending) return@setOnClickListener
            pending = true
            v.postDelayed({
                pending = false
                onClick()
            }, delayMs)
        }
    }
}
