/*
 * MaterialDialog base that acts when a subclass returns true from shouldTrackDismiss: it sends a
 * local broadcast with a false extra on its first start and one with a true extra on dismissal.
 * The started and dismissSent flags limit each broadcast to once per instance.
 */
package app.dialog2

import android.content.Intent
import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import com.afollestad.materialdialogs.MaterialDialog

abstract class TrackedDialog(builder: MaterialDialog.Builder?) : MaterialDialog(builder) {
    private var started = false
    private var dismissSent = false

    private fun notifyDismissed() {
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
            // If super.dismiss throws, the exception is printed and no dismissal broadcast is
            // sent.
            super.dismiss()
            notifyDismissed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!started && shouldTrackDismiss()) {
            val broadcaster = LocalBroadcaster.getInstance(context)
            val intent = Intent(StringDecoder.decode("", ""))
            intent.putExtra(StringDecoder.decode("", ""), false)
            broadcaster.sendBroadcast(intent)
        }
        started = true
    }

    open fun shouldTrackDismiss(): Boolean = false
}
