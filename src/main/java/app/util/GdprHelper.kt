/*
 * Shows a consent form through ConsentManager and tracks its state in process-wide flags. loadForm
 * asks for the form, FormCallback sets formLoaded when it arrives, and only then does showForm
 * hand it to ConsentManager. A failure or dismissal resets ConsentManager and clears the flags so
 * loadForm can ask again, and a dismissal also sends a local broadcast through the weakly held
 * application context. resetConsent clears stored consent through the User Messaging Platform, and
 * DataResetter exposes that as a static call.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.StringDecoder
import com.google.android.ump.UserMessagingPlatform
import consent.ConsentListener
import consent.ConsentManager
import java.lang.ref.WeakReference

object GdprHelper {
    @JvmField
    val TAG = StringDecoder.decode("", "")
    /**
     * onDismissed sets this to 1 for error code 3 and to 0 for any other code; it is -1 before any
     * dismissal.
     */
    private var formResult = -1
    private var formLoaded = false
    /**
     * onFormRequested sets this to true, and onError and onDismissed set it back to false.
     */
    private var formDismissed = false
    /**
     * The reference is weak, so the object does not keep the context alive, and onDismissed skips
     * the broadcast if the context has been collected.
     */
    private var contextRef: WeakReference<Context>? = null

    val isEnabled : Boolean
        get() {
            return false
        }

    fun loadForm(activity: Activity) {
        // formLoaded turns true only in onFormLoaded, so calls made before that callback send
        // another request.
        if (formLoaded) return
        contextRef = WeakReference(activity.applicationContext)
        AppLogger.logger().d(TAG, StringDecoder.decode("", ""))
        ConsentManager.getInstance().requestConsent(activity, FormCallback(), null)
    }

    fun isFormDismissed(): Boolean {
        return formDismissed
    }

    /**
     * Returns false until onFormLoaded has fired, which tells the caller whether the form was
     * shown.
     */
    fun showForm(activity: Activity): Boolean {
        AppLogger.logger().d(TAG, "" + formLoaded)
        if (!formLoaded)
            return false
        ConsentManager.getInstance().showConsentForm(activity)
        return true
    }

    fun resetConsent(context: Context?) {
        // A null context does nothing, and any exception from the reset is printed and swallowed.
        if (context == null) return
        try {
            UserMessagingPlatform.getConsentInformation(context).reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Part of wiping the user's data: the stored consent goes too. */
    object DataResetter {
        @JvmStatic
        fun reset(context: Context?) = resetConsent(context)
    }

    private class FormCallback : ConsentListener {
        override fun onFormRequested() {
            AppLogger.logger().d("NewGdprHelper", "onFormOpened")
            formDismissed = true
        }

        override fun onFormLoaded() {
            AppLogger.logger().d("NewGdprHelper", "onFormLoaded")
            formLoaded = true
        }

        override fun onError(message: String) {
            AppLogger.logger().d("NewGdprHelper", "onFormLoadFailed = $message")
            ConsentManager.getInstance().reset()
            formLoaded = false
            formDismissed = false
        }

        override fun onDismissed(error: Int) {
            formDismissed = false
            AppLogger.logger().d("NewGdprHelper", "onFormDismissed = $error")

            if (3 == error) {
                formResult = 1
            } else {
                formResult = 0
            }
            // After this, each form that was shown must load again before showForm can succeed.
            ConsentManager.getInstance().reset()
            formLoaded = false
            val context = contextRef?.get()
            if (context != null) {
                val intent = Intent("ACTION_LOCAL_BROADCAST_DISMISS_GDPR")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }
}
