/*
 * Opens a settings screen for the caller's own package and checks one runtime permission. The
 * intent action, URI scheme and permission name all come from StringDecoder.
 */
package heartrate.advice

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.onboarding.appContext
import app.util.CrashReporter

object AppSettingsHelper {

    fun openAppSettings(context: Context) {
        try {
            val settingsIntent =
                Intent(StringDecoder.decode("", ""))
            // The URI pairs a decoded scheme with the calling context's package name, so the
            // screen targets whichever package that context belongs to.
            settingsIntent.data = Uri.fromParts(StringDecoder.decode("", ""), context.packageName, null)
            context.startActivity(settingsIntent)
        } catch (e: Throwable) {
            // Any Throwable, such as no activity handling the intent, is passed to the crash
            // reporter instead of reaching the caller.
            CrashReporter.getInstance().logException(context, e)
        }
    }

    /**
     * Uses the global appContext, so no caller context is needed. It returns true only when the
     * result equals PERMISSION_GRANTED.
     */
    fun hasPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            appContext,
            StringDecoder.decode("", "")
        ) == PackageManager.PERMISSION_GRANTED
    }
}
