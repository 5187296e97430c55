/*
 * Container screen for text-to-speech settings that passes activity results to TtsManager; when
 * TtsManager accepts one, it releases the engine and speaks a test phrase.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;

import bj.ActivityLauncher;

import app.speech2.TtsManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

public class TTSConfigActivity extends ContainerActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 1002 or result code 1003; TtsManager decides whether the result
        // applies, and only then is the test phrase spoken.
        if (requestCode == 1002 || resultCode == 1003) {
            if (TtsManager.getInstance(this).onActivityResult(
                    this, requestCode, resultCode, data)) {
                TtsManager.getInstance(this).release();
                TtsManager.getInstance(this).speakSimple(this, getString(R.string.ttslib_test_result_tip), true);
            }
        }
    }

    public static void startTtsConfig(Context context, boolean z) {
        Intent intent = new Intent(context, TTSConfigActivity.class);
        // Opens the container as type 3 with the flag as its data.
        prepareIntent(context, intent, 3, z);
        ActivityLauncher.launch(context, intent);
    }
}
