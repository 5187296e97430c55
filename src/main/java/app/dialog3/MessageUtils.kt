package app.dialog3

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.widget.Toast
import pedometer.steptracker.calorieburner.stepcounter.R
import java.lang.ref.WeakReference

private var lastToast: WeakReference<Toast>? = null

/** The whole text underlined, as the guide sheets show their footer links. */
fun underline(text: CharSequence): CharSequence {
    val spannable = SpannableString(text)
    spannable.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/**
 * Tells the user how the permission guide ended: [alreadyGranted] when the setting the user
 * picked was on already, else that every setting is now done.
 */
fun showMessage(context: Context, alreadyGranted: Boolean) {
    dismissToast()
    val toast = Toast.makeText(
        context.applicationContext,
        if (alreadyGranted) R.string.guide_setting_already_on else R.string.guide_settings_done,
        Toast.LENGTH_SHORT
    )
    lastToast = WeakReference(toast)
    toast.show()
}

fun dismissToast() {
    lastToast?.get()?.cancel()
    lastToast = null
}
