package util

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device key the guide texts are looked up by: the phone's maker (its brand when the maker is
 * unknown), lower case. setup works it out once for the screen; resolveKey gives it.
 */
object AppInfoHelper {
    private var deviceKey: String? = null

    @JvmStatic
    fun setup(context: Context) {
        val maker = if (Build.MANUFACTURER.isNullOrEmpty() || Build.MANUFACTURER == "unknown") Build.BRAND else Build.MANUFACTURER
        deviceKey = maker.orEmpty().lowercase(Locale.ENGLISH)
    }

    @JvmStatic
    fun resolveKey(context: Context): String {
        if (deviceKey == null) setup(context)
        return deviceKey.orEmpty()
    }
}
