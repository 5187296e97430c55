/*
 * Tracks whether the Google TTS engine and its voice data are present, reporting each step to a
 * TtsCallback. A package-added receiver and recheckEngine or resume run the engine check, which
 * moves the state from CHECK_ENGINE_EXIST to CHECK_DATA. In CHECK_DATA, resume starts a handler
 * loop that builds a TextToSpeech every five seconds and inspects its voice. The loop ends once
 * voice data looks installed, and the state then becomes CHECK_COMPLETE. Callers should pair start
 * with stop so the receiver and the pending messages are released.
 */
package app.speech

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.speech.tts.TextToSpeech
import app.speech2.Analytics
import app.util.LocaleUtils as LanguageUtils
import app.speech2.TtsManager
import app.speech2.TtsPreferences
import java.util.Locale

class TtsEngineChecker(context: Context, listener: TtsCallback?) {
    private val context: Context
    // Re-runs the voice data check every five seconds while it is pending.
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Each message starts a fresh check and queues the next one; only
        // removeCallbacksAndMessages, from onInitComplete, stop or resume, ends the loop.
        override fun handleMessage(msg: Message) {
            try {
                initTts()
                sendEmptyMessageDelayed(0, 5000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
                try {
                    var packageName = ""
                    val uri = intent.data
                    if (null != uri) {
                        // Package broadcasts carry a package URI whose scheme-specific part is the
                        // package name.
                        packageName = uri.schemeSpecificPart ?: ""
                    }
                    if ("com.google.android.tts" == packageName) {
                        checkEngineExists()
                        unregisterReceiver()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    private var listener: TtsCallback?
    private var state: CheckState
    private var tts: TextToSpeech? = null

    interface TtsCallback {
        fun onStateChanged(state: CheckState)
        fun onEngineChecked(exists: Boolean)
        fun onDataChecked(exists: Boolean)
    }

    private fun initTts() {
        // The engine comes from TtsPreferences; onInitComplete runs on the init callback without
        // checking the status it receives.
        tts = TextToSpeech(context, { onInitComplete() }, TtsPreferences.ttsEngineName)
    }

    private fun onInitComplete() {
        val locale: Locale? = LanguageUtils.getLocale(TtsPreferences.voiceLanguage)
        tts?.isLanguageAvailable(locale)
        tts?.setLanguage(locale)
        // Voice data counts as installed when a voice exists and none of its features is "notInstalled".
        var dataInstalled = false
        val voice = tts?.voice
        if (null != voice) {
            dataInstalled = true
            val features = voice.features
            if (null != features) {
                for (feature in features) {
                    if (null != feature && feature.contains("notInstalled")) {
                        dataInstalled = false
                        break
                    }
                }
            }
        }
        // Every check reports its result, but only a positive one stops the loop and advances the
        // state.
        listener?.onDataChecked(dataInstalled)
        if (dataInstalled) {
            handler.removeCallbacksAndMessages(null)
            state = CheckState.CHECK_COMPLETE
            listener?.onStateChanged(state)
        }
        // The engine is released after each check, so every loop pass builds a new one.
        tts?.shutdown()
        tts = null
    }

    private fun registerReceiver() {
        try {
            val intentFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            // Package-added intents carry a package URI, and a filter without this scheme would
            // not match them.
            intentFilter.addDataScheme("package")
            context.registerReceiver(receiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the Google engine, marks the default engine as checked and logs an install event
     * only when the engine was found.
     */
    private fun startDataInstall() {
        val engineInfo: TextToSpeech.EngineInfo? = TtsManager.findEngineInfo(
            "com.google.android.tts", TextToSpeech(context.applicationContext, null)
                .getEngines()
        )
        TtsPreferences.setDefaultEngineChecked(true)
        if (null != engineInfo) {
            Analytics.getInstance().logInstall(context, engineInfo)
        }
    }

    private fun unregisterReceiver() {
        try {
            // Unregistering twice throws IllegalArgumentException, which is caught here, so stop
            // after the receiver has fired is harmless.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkEngineExists() {
        // Outside CHECK_ENGINE_EXIST this does nothing; a missing engine leaves the state
        // unchanged, so a later call retries.
        if (state == CheckState.CHECK_ENGINE_EXIST) {
            val exists = TtsManager.isEngineAvailable(context)
            listener?.onEngineChecked(exists)
            if (exists) {
                startDataInstall()
                state = CheckState.CHECK_DATA
                listener?.onStateChanged(state)
            }
        }
    }

    /**
     * Only arms the receiver; checks run through resume, recheckEngine or the broadcast.
     */
    fun start() {
        registerReceiver()
    }

    fun stop() {
        unregisterReceiver()
        handler.removeCallbacksAndMessages(null)
    }

    fun recheckEngine() {
        checkEngineExists()
    }

    fun resume() {
        when (state) {
            CheckState.CHECK_ENGINE_EXIST -> checkEngineExists()
            CheckState.CHECK_DATA -> {
                // Clearing first keeps a single message loop running even when resume is called
                // repeatedly.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(0)
            }

            CheckState.CHECK_COMPLETE -> {}
        }
    }

    init {
        state = CheckState.CHECK_ENGINE_EXIST
        this.context = context
        this.listener = listener
    }
}
