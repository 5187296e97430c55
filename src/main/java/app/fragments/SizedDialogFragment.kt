/*
 * Sizes a DialogFragment to a fraction of the screen width and offers show and dismiss calls that
 * swallow state-loss errors. Subclasses give gravity and widthPercent, which onStart reads each
 * time the dialog starts. From them it turns the ratio into a capped width, clears the window
 * background and applies the gravity. On dismissal, if the fragment still has a context, it sends
 * a local broadcast carrying a boolean extra set to true.
 */
package app.fragments

import android.content.DialogInterface
import android.content.Intent
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import app.config.DensityUtils

abstract class SizedDialogFragment : DialogFragment() {

    protected var widthRatio: Float = 0.83f
        private set

    fun show(fragmentManager: FragmentManager) {

        try {

            // If show throws, for example after the host has saved its state, the fragment is
            // added by a transaction committed with state loss allowed.
            show(fragmentManager, this.javaClass.simpleName)

        } catch (t: Throwable) {

            t.printStackTrace()

            // Fall back to adding the fragment through a transaction
            try {

                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(this, this.javaClass.simpleName)
                fragmentTransaction.commitAllowingStateLoss()

            } catch (t2: Throwable) {
                t2.printStackTrace()
            }

        }

    }

    override fun onStart() {
        try {
            super.onStart()

            val dialog = dialog ?: return

            // A widthPercent of zero or less keeps the current ratio, which starts at 0.83.
            if (widthPercent > 0) {
                widthRatio = widthPercent
            }

            val ctx = activity ?: return
            val width = DensityUtils.screenWidthDp(ctx)

            // Width is a fraction of the screen width, capped at 400
            var finalWidth = (width * widthRatio)
            // For example, 360 times 0.83 gives 298.8, which is kept, while 600 gives 498, which
            // is cut to 400.
            if (finalWidth > 400) {
                finalWidth = 400f
            }

            val window = dialog.window ?: return

            window.setLayout(DensityUtils.dpToPx(ctx, finalWidth), WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // A gravity of -1 or less leaves the window's own gravity untouched.
            if (gravity > -1) {
                window.setGravity(gravity)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract val gravity: Int

    abstract val widthPercent: Float

    fun dismissSafely() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        context?.let {
            LocalBroadcaster.getInstance(it)
                .sendBroadcast(Intent(StringDecoder.decode("", "")).apply {
                    putExtra(StringDecoder.decode("", ""), true)
                })
        }

    }
}
