/*
 * Shows a full-screen page with today's step count, taken from ActivityLauncher.todaySteps, and
 * during onCreate logs the record source, plays a cheer sound and streams confetti over the root
 * layout. loadSound builds the SoundPool and plays the sample as soon as it finishes loading, and
 * onDestroy releases the pool. The close button only finishes the activity.
 */
package steptracker.stepcounter.pedometer;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import bj.ActivityLauncher;
import util.ConfettiUtils;
import util.DisplayUtils;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Celebrates a new step record with confetti and a cheer sound.
 */

public class NewRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on every showConfetti call; any previous instance is detached from its parent
     * before the new one is made.
     */
    KonfettiView confettiView = null;

    /**
     * Owned by this activity: null until loadSound runs and set back to null after onDestroy
     * releases it.
     */
    SoundPool soundPool = null;


    @Override
    protected int getBackgroundColorResId() {
        return R.color.green_4799af_a97;
    }

    @Override
    public String getPageTitle() {
        return "新纪录界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate and
        // setContentView, because Android requires requestWindowFeature to be called before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityLauncher.setupWindow(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_record);

        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView tvTodayStepCount = (TextView) findViewById(R.id.tv_step_count);
        tvTodayStepCount.setText(String.valueOf(ActivityLauncher.todaySteps));

        showConfetti();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before loadSound ran, and resetting the
        // field means the pool is never released twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void showConfetti() {
        ActivityLauncher.logRecordSource(this, ActivityLauncher.todaySteps, "_source_ribbon");
        loadSound();
        if (confettiView != null) {
            ViewGroup parentView = (ViewGroup) confettiView.getParent();
            if (parentView != null) {
                parentView.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);
        ViewGroup rootView = findViewById(R.id.root);
        // drop any confetti view left over from an earlier run
        View v = rootView.findViewById(R.id.main_ribbon_id);
        while (v != null) {
            rootView.removeView(v);
            v = rootView.findViewById(R.id.main_ribbon_id);
        }
        rootView.addView(confettiView);
        // getLayoutParams is only filled in once addView has attached the view, so the sizing must
        // come after addView.
        ViewGroup.LayoutParams lp = confettiView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The emitter line runs from 50px left of the screen to 50px past its right edge at y =
        // -50, just above the top. For example, a 1080px-wide screen gives x from -50 to 1130 and
        // 200 particles per second, while a screen 720px or narrower gets 100. Emission lasts 2000
        // ms and each particle lives 1800 ms.
        confettiView.build().addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange), getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink)).setDirection(0.0, 359.0).setSpeed(4.0F, 9.0F).setFadeOutEnabled(true).setTimeToLive(1800L).addShapes(Shape.RECT, Shape.CIRCLE).addSizes(new Size(12, 6f)).setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiUtils.register(confettiView);
    }

    private void loadSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        // API 21 and above use the builder with media usage, and older versions use the
        // stream-type constructor; both allow up to 7 simultaneous streams.
        soundPool = (android.os.Build.VERSION.SDK_INT >= 21) ? new SoundPool.Builder().setMaxStreams(7).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build() : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                // The same volume goes to both channels, and the sound plays once at priority 1
                // and normal rate; play returns 0 when it fails.
                float v = DisplayUtils.getVolume(NewRecordActivity.this);
                int ret = sp.play(sampleId, v, v, 1, 0, 1.0f);
                Log.d("NewRecordActivity", "sound play return " + ret);
            }
        });
        // Loading is asynchronous, so playback happens only in the listener, which is registered
        // before this call so completion cannot be missed.
        soundPool.load(this, R.raw.cheer, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

}
