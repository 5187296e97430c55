/*
 * Steps of the TTS check, advanced in declared order by TtsEngineChecker.
 */
package app.speech

enum class CheckState {
    CHECK_ENGINE_EXIST,
    CHECK_DATA,
    CHECK_COMPLETE
}
