/*
 * Reads a JSON string from preferences, picks the entry for the device's country or a fallback
 * entry, and turns it into a SysBarConfig that is cached. getSysBarConfig loads only while the
 * cache is empty, and clearCache makes the next call read and parse again. When the debug flag or
 * the tracking check is on, the debug activity's config replaces the parsed one.
 */
package app.systembars

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.base.StringDecoder
import app.util.AppLogger
import app.util.CountryDetector
import app.util.StepUtils
import org.json.JSONException
import org.json.JSONObject
import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity
import app.compat.ApiLevelCheck
import prefs.PrefsReader

object SysBarConfigLoader {
    private val TAG: String = StringDecoder.decode("", "")
    /**
     * Null until the first getSysBarConfig call; later calls return this same instance until
     * clearCache resets it.
     */
    var cachedConfig: SysBarConfig? = null
    var debugEnabled = false

    val tag: String
        get() = TAG

    fun clearCache() {
        cachedConfig = null
        AppLogger.getInstance().debug(TAG, StringDecoder.decode("", ""))
    }

    fun getSysBarConfig(context: Context): SysBarConfig {
        if (cachedConfig == null) {
            val fetchRemoteConfig = fetchRemoteConfig(context)
            // An empty stored value skips parsing and uses the defaults (false, false, true).
            cachedConfig = if (fetchRemoteConfig == "") SysBarConfigDefaults.defaultConfig() else parseConfig(context, fetchRemoteConfig)
            AppLogger.getInstance()
                .debug(TAG, "sysBarConfig : " + cachedConfig)
            // The override is cached like a parsed value, so it stays until clearCache.
            if (debugEnabled || StepUtils.isTrackingEnabled()) {
                cachedConfig = DebugAddStepActivity.debugSysBarConfig
                Log.i(TAG, "debug sysBarConfig : " + cachedConfig)
            }
        }
        return cachedConfig!!
    }

    private fun fetchRemoteConfig(context: Context): String {
        val string = PrefsReader.getString(
            context,
            StringDecoder.decode("", ""),
            ""
        )

        if (!ApiLevelCheck.isSupported()) {
            AppLogger.getInstance()
                .debug(TAG, "sysbar_config \u8fdc\u7a0b\u503c : " + string)
        }
        // Null or empty stored text becomes an empty string, which getSysBarConfig treats as no
        // stored config.
        if (!TextUtils.isEmpty(string)) {
            return string!!
        }
        return ""
    }

    private fun parseConfig(
        context: Context,
        jsonString: String
    ): SysBarConfig {
        val countryCode = CountryDetector.getCountryCode(context)
        // Parsing starts from defaults, so a JSONException before the assignments, such as
        // malformed text or a missing fallback entry, keeps the default switches. Once an entry is
        // found, optBoolean gives false for each missing key. For example, an entry without the
        // splash key turns splashBarSwitch off even though its default is true.
        val config = SysBarConfigDefaults.defaultConfig()
        try {
            val rootObject = JSONObject(jsonString)
            val countryObj: JSONObject
            if (rootObject.has(countryCode)) {
                countryObj = rootObject.getJSONObject(countryCode)
                config.mainBannerSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
                config.mainBarSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
                config.splashBarSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
            } else {
                countryObj = rootObject.getJSONObject(StringDecoder.decode("", ""))
                config.mainBannerSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
                config.mainBarSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
                config.splashBarSwitch =
                    countryObj.optBoolean(StringDecoder.decode("", ""))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return config
    }
}
