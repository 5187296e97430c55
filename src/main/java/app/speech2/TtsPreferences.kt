/*
 * Stores TTS state and user choices as key/value pairs: mute flags, voice config and language,
 * engine name and label, flags for dialogs and guides, and a guide show count. Most reads and
 * writes go through the preferences getter, which picks the store by isUseDeviceProtectedStorage
 * on each access. Writes go through the synchronized put helpers, which commit on the spot. A few
 * members skip that choice and use the tts_sp file directly. Missing keys read as false, 0, 1f or
 * an empty string.
 */
package app.speech2

import android.content.Context
import android.content.SharedPreferences

import app.context.AppContextProvider

object TtsPreferences {
    private const val FILE_NAME = "tts_sp"

    /**
     * These key strings are what gets persisted, so renaming one leaves values stored earlier
     * unreachable.
     */
    private const val KEY_NOT_INSTALL = "tts_data_not_install"
    private const val KEY_TTS_CAN_USE = "tts_can_use"
    private const val KEY_ALL_SOUND_MUTE = "all_sound_mute"
    private const val KEY_SPEAKER_MUTE = "speaker_mute"
    private const val KEY_VOICE_MUTE = "voice_mute"
    private const val KEY_SPEAKER_ENABLE_REQUEST_AUDIO = "speaker_enable_request_audio_focus"
    private const val KEY_VOICE_CONFIG = "voice_config"
    private const val KEY_VOICE_LANGUAGE = "voice_language"
    private const val KEY_TTS_VOICE_VOLUME = "tts_voice_volume"
    private const val KEY_TTS_ENGINE = "tts_engine_name"
    private const val KEY_TTS_ENGINE_LABEL = "tts_engine_label"
    /**
     * Spelled differently from KEY_TTS_ENGINE_LABEL, and used only for the label in the
     * device-protected store.
     */
    private const val KEY_TTS_ENGINE_LABEL_OLD = "tts_engine_lable"
    private const val KEY_HAS_SHOW_NO_VOICE_DATA_DIALOG = "has_show_no_voice_data_dialog"
    private const val KEY_HAS_SHOW_TTS_NOT_AVAILABLE_DIALOG = "has_show_tts_not_available_dialog"
    private const val KEY_IGNORE_NO_TTS_GUIDE = "ignore_no_tts_guide"
    private const val KEY_HAS_CHECKED_DEFAULT_ENGINE = "has_checked_default_engine"
    private const val KEY_SHOW_NO_TTS_TIP = "show_no_tts_tip"
    private const val KEY_IS_SELECTED_PREFERRED_TTS_ENGINE = "is_selected_preferred_tts_engine"

    private const val KEY_NT_TTS_GUIDE_SHOW_COUNT = "nt_tts_guide_show_count"

    /**
     * When true, reads and writes go to PrefsProvider's store instead of tts_sp. It starts false.
     */
    private var isUseDeviceProtectedStorage = false

    /**
     * Reads are null-safe: a null store gives the same default as an absent key.
     */
    fun isTtsDataNotInstalled(): Boolean = preferences?.getBoolean(KEY_NOT_INSTALL, false) ?: false

    fun setTtsDataNotInstalled(isNotInstall: Boolean) {
        putBoolean(preferences, KEY_NOT_INSTALL, isNotInstall)
    }

    fun isTtsCanUse(): Boolean = preferences?.getBoolean(KEY_TTS_CAN_USE, false) ?: false

    fun setTtsCanUse(canUse: Boolean) {
        putBoolean(preferences, KEY_TTS_CAN_USE, canUse)
    }

    fun isAllSoundMute(): Boolean = preferences?.getBoolean(KEY_ALL_SOUND_MUTE, false) ?: false
    fun setAllSoundMute(isMute: Boolean) {
        putBoolean(preferences, KEY_ALL_SOUND_MUTE, isMute)
    }

    /**
     * Overwrites the count, so callers must read guideShowCount and add to it themselves.
     */
    fun setGuideShowCount(guideShowCount: Int) {
        putInt(preferences, KEY_NT_TTS_GUIDE_SHOW_COUNT, guideShowCount)
    }

    val guideShowCount: Int
        get() = preferences?.getInt(KEY_NT_TTS_GUIDE_SHOW_COUNT, 0) ?: 0

    val isSpeakerMute: Boolean
        get() = preferences?.getBoolean(KEY_SPEAKER_MUTE, false) ?: false

    fun setSpeakerMute(mute: Boolean) {
        putBoolean(preferences, KEY_SPEAKER_MUTE, mute)
    }

    /**
     * Always reads tts_sp, whichever store isUseDeviceProtectedStorage selects.
     */
    val isVoiceMute: Boolean
        get() = defaultPreferences?.getBoolean(KEY_VOICE_MUTE, false) ?: false

    val isSpeakerAudioFocusEnabled: Boolean
        get() = preferences?.getBoolean(KEY_SPEAKER_ENABLE_REQUEST_AUDIO, false) ?: false

    fun setSpeakerAudioFocusEnabled(enabled: Boolean) {
        putBoolean(preferences, KEY_SPEAKER_ENABLE_REQUEST_AUDIO, enabled)
    }

    val voiceConfig: String
        get() = preferences?.getString(KEY_VOICE_CONFIG, "") ?: ""

    fun setVoiceConfig(config: String) {
        putString(preferences, KEY_VOICE_CONFIG, config)
    }

    fun setVoiceLanguage(language: String) {
        putString(preferences, KEY_VOICE_LANGUAGE, language)
    }

    /**
     * Defaults to 1f when the key is unset.
     */
    val ttsVoiceVolume: Float
        get() = preferences?.getFloat(KEY_TTS_VOICE_VOLUME, 1f) ?: 1f

    /**
     * Read by TtsFilter.isAllowedEngine, and an empty value is passed to toLocale unchanged.
     */
    val voiceLanguage: String
        get() = preferences?.getString(KEY_VOICE_LANGUAGE, "") ?: ""

    val ttsEngineName: String
        get() = preferences?.getString(KEY_TTS_ENGINE, "") ?: ""

    fun setTtsEngineName(name: String) {
        putString(preferences, KEY_TTS_ENGINE, name)
    }

    /**
     * Where the label lives follows the flag: the old key in PrefsProvider's store, or the newer
     * key in tts_sp. A label written under one setting is not seen under the other.
     */
    val ttsEngineLabel: String
        get() {
            return if (isUseDeviceProtectedStorage) {
                PrefsProvider.getSharedPreferences(AppContextProvider.getContext())?.getString(
                    KEY_TTS_ENGINE_LABEL_OLD,
                    ""
                ) ?: ""
            } else {
                defaultPreferences?.getString(KEY_TTS_ENGINE_LABEL, "") ?: ""
            }
        }

    fun setTtsEngineLabel(engineLab: String) {
        if (isUseDeviceProtectedStorage) {
            putString(
                PrefsProvider.getSharedPreferences(AppContextProvider.getContext()),
                KEY_TTS_ENGINE_LABEL_OLD,
                engineLab
            )
        } else {
            putString(defaultPreferences, KEY_TTS_ENGINE_LABEL, engineLab)
        }
    }

    /**
     * Fetched on each access; the Context caches SharedPreferences per file name, so repeated
     * calls return the same instance.
     */
    private val defaultPreferences: SharedPreferences
        private get() = AppContextProvider.getContext()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Holds the object's lock, which the put helpers share, while choosing the store. The lock is
     * released before the returned store is used.
     */
    @get:Synchronized
    private val preferences: SharedPreferences?
        private get() = if (isUseDeviceProtectedStorage) {
            PrefsProvider.getSharedPreferences(AppContextProvider.getContext())
        } else {
            defaultPreferences
        }

    /**
     * commit writes synchronously on the caller's thread, and its success result is ignored. A
     * null store makes the call do nothing, and a null value removes the key, per
     * SharedPreferences.Editor.
     */
    @Synchronized
    fun putString(preferences: SharedPreferences?, key: String, value: String?) {
        if (preferences != null) {
            preferences.edit()?.putString(key, value)?.commit()
        }
    }

    /**
     * Same commit and null-store behavior as putString.
     */
    @Synchronized
    fun putInt(preferences: SharedPreferences?, key: String, value: Int) {
        if (preferences != null) {
            preferences.edit()?.putInt(key, value)?.commit()
        }
    }

    /**
     * Every boolean setter above ends here. It holds the object lock for the whole commit, so
     * concurrent writers wait.
     */
    @Synchronized
    fun putBoolean(preferences: SharedPreferences?, key: String, value: Boolean) {
        if (preferences != null) {
            preferences.edit()?.putBoolean(key, value)?.commit()
        }
    }

    /**
     * Stays false until setShowNoVoiceDataDialog(true) is called on the same store.
     */
    val isVoiceDataDialogShown: Boolean
        get() = preferences?.getBoolean(KEY_HAS_SHOW_NO_VOICE_DATA_DIALOG, false) ?: false

    fun setShowNoVoiceDataDialog(b: Boolean) {
        putBoolean(preferences, KEY_HAS_SHOW_NO_VOICE_DATA_DIALOG, b)
    }

    val isTtsNotAvailableDialogShown: Boolean
        get() = preferences?.getBoolean(KEY_HAS_SHOW_TTS_NOT_AVAILABLE_DIALOG, false) ?: false

    fun setShowTtsNotAvailableDialog(b: Boolean) {
        putBoolean(preferences, KEY_HAS_SHOW_TTS_NOT_AVAILABLE_DIALOG, b)
    }

    fun setIgnoreNoTtsGuide(b: Boolean) {
        putBoolean(preferences, KEY_IGNORE_NO_TTS_GUIDE, b)
    }

    /**
     * False until setDefaultEngineChecked(true) is stored, since the key is absent at first.
     */
    val isDefaultEngineChecked: Boolean
        get() = preferences?.getBoolean(KEY_HAS_CHECKED_DEFAULT_ENGINE, false) ?: false

    fun setDefaultEngineChecked(b: Boolean) {
        putBoolean(preferences, KEY_HAS_CHECKED_DEFAULT_ENGINE, b)
    }

    val isShowNoTtsTip: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_NO_TTS_TIP, false) ?: false

    fun setShowNoTtsTip(b: Boolean) {
        putBoolean(preferences, KEY_SHOW_NO_TTS_TIP, b)
    }

    /**
     * Written through preferences, so it follows the same store choice as the other flags.
     */
    fun setPreferredEngineSelected(b: Boolean) {
        putBoolean(preferences, KEY_IS_SELECTED_PREFERRED_TTS_ENGINE, b)
    }


}
