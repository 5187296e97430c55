/*
 * Gives the speech screens' string and button resources short names. Each field is a compile-time
 * constant taken from R, and the private constructor means no instance is ever made.
 */
package app.speech2;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    /**
     * Each value is a resource id, not the text itself, so callers resolve it with a Context or
     * pass it to an API that takes an id.
     */
    public static final int cancel = R.string.btn_cancel;
    public static final int ok = R.string.btn_ok;
    public static final int ttsUnavailable = R.string.tts_unavailable;
    public static final int initDialogTitle = R.string.tts_init_title;
    public static final int installDataMessage = R.string.tts_install_data;
    public static final int install = R.string.tts_install;
    public static final int chooseEngineTitle = R.string.tts_choose_engine;
    public static final int testVoiceMessage = R.string.tts_test_voice;
    public static final int heard = R.string.tts_heard;
    public static final int notHeard = R.string.tts_not_heard;
    public static final int loading = R.string.loading;
    public static final int ttsUnavailableTitle = R.string.tts_unavailable_title;
    public static final int openSettings = R.string.open_settings;

    private StringIds() {
    }
}
