/*
 * Decides whether a named TTS engine may be used for the stored voice language. When settings hold
 * a JSON allow-list, that list decides; when they do not, one built-in rule decides.
 */
package app.speech2

import localization.LocaleManager

import android.util.Log

import com.google.gson.Gson
import com.zj.lib.tts.TTSFilterItem

import M8.a_2

import app.settings.SettingsStore
import app.util.LocaleUtils as LanguageUtils

object TtsFilter {

    @JvmStatic
    fun isAllowedEngine(engineName: String): Boolean {
        try {
            val voiceLanguage = TtsPreferences.voiceLanguage
            val loc = LanguageUtils.toLocale(voiceLanguage)
            // The config is read on every call, so a changed tts_filter_config applies at the next
            // check.
            var config = SettingsStore.getInstance(null).getString("tts_filter_config", "")
            Log.e("TTSInit", "tts_filter_config: $config")
            Log.e("TTSInit", "tts lan: ${loc.language}")
            // With no config, only com.iflytek.tts passes, and only when the voice language equals
            // the app's current locale language.
            return if (config == null || config.isEmpty()) {
                engineName == "com.iflytek.tts" && loc.language == LocaleManager.getInstance().getCurrentLocale().language
            } else {
                val filterList =
                    Gson().fromJson<List<TTSFilterItem>>(
                        config,
                        object : a_2<List<TTSFilterItem>>() {}.d()
                    )
                // The first item with the engine's name decides. For example, languages
                // ["en","de"] admits an English voice, and an engine that is not listed is
                // refused.
                val item = filterList.find { it.name == engineName }
                item != null && item.languages.contains(loc.language)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
