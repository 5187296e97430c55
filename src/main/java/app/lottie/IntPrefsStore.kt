/*
 * Implements IntPreferences by passing each int read and write straight through to AppSettings
 * with the same context, key and value.
 */
package app.lottie

import android.content.Context
import app.ui2.IntPreferences
import app.util.AppSettings

class IntPrefsStore : IntPreferences {

    override fun getIntPreference(context: Context, key: String, defaultValue: Int): Int {
        return AppSettings.getIntPref(context, key, defaultValue)
    }

    override fun setIntPreference(context: Context, key: String, value: Int) {
        AppSettings.setIntPref(context, key, value)
    }

}
