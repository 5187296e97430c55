/*
 * Stores one float total in a private SharedPreferences file. The SharedPreferences and its editor
 * are cached in fields on first use. Once they are cached, later calls ignore their Context.
 * Writes go through the cached editor with apply, and getAccumulated returns 0 when nothing is
 * stored.
 */
package ads2

import android.content.Context
import android.content.SharedPreferences
import app.base.StringDecoder

object FloatPreferences {

    private var editor: SharedPreferences.Editor? = null
    private var prefs: SharedPreferences? = null

    private fun getEditor(context: Context): SharedPreferences.Editor {
        if (editor == null) {
            editor = getPrefs(context).edit()
        }

        return editor!!
    }

    private fun getPrefs(context: Context): SharedPreferences {
        if (prefs == null) {
            prefs = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE)
        }
        return prefs!!
    }

    fun getAccumulated(context: Context): Float {
        return getPrefs(context).getFloat(StringDecoder.decode("", ""), 0f)
    }

    fun setAccumulated(context: Context, accumulated: Float) {
        getEditor(context).putFloat(StringDecoder.decode("", ""), accumulated).apply()
    }

}
