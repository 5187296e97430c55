/*
 * Celebration page shown after a workout day: it reads the plan and the finished week and day from
 * the launch intent, fills a weekly status card, and then waits for a difficulty rating or a close
 * tap. onResume posts message 2 after 100 ms, which plays a cheer sound and confetti, at most once
 * per instance, while onPause removes that pending message. A difficulty tap stores the rating and
 * posts message 1 to finish 500 ms later. finishOnce funnels every exit, so a close tap during
 * that delay cannot call finish a second time.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import utils.ActivityLauncher;
import bj.AnalyticsTracker;
import util.ConfettiUtils;
import utils.DifficultyStore;
import util.DisplayUtils;
import util.TitleHelper;

import java.util.List;

import app.util.StepHelper;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;

import adapter.ResultCard;

import app.widget.WeakHandler;

import model.DailyRecord;
import model.StatsUpdater;

public class ResultActivity extends BaseActivity implements View.OnClickListener, WeakHandler.Callback {
    private View weekStatusLayout;
    KonfettiView konfettiView;
    private TextView finishText;
    /**
     * Day records for the saved plan, passed to StepHelper.computePageInfo to derive the week card
     * values.
     */
    private List<app.timeline2.Session> plans;
    SoundPool soundPool = null;
    private int level;
    private int finishedDays;
    private int dayCount;
    private int week;
    private View closeButton;
    private View closeButton2;
    ConstraintLayout rootLayout;

    private View easyButton;
    private View perfectButton;
    private View brutalButton;

    /**
     * Guards message 2 so a later onResume does not replay sound and confetti.
     */
    boolean konfettiShown = false;
    WeakHandler<ResultActivity> handler;
    private boolean showSubscribe = false;
    private String difficulty = "";
    /**
     * Set by finishOnce; it stays true once finish has been requested.
     */
    boolean finishing;

    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        konfettiView = findViewById(R.id.kv_robbin);
        weekStatusLayout = findViewById(R.id.l_week_status);
        finishText = findViewById(R.id.tv_finish_exercise);
        closeButton = findViewById(R.id.iv_finish_close);
        closeButton2 = findViewById(R.id.iv_finish_close2);
        easyButton = findViewById(R.id.iv_easy);
        perfectButton = findViewById(R.id.iv_perfect);
        brutalButton = findViewById(R.id.iv_brutal);
    }

    private void finishOnce() {
        if (!finishing) {
            finishing = true;
            finish();
        }
    }

    /**
     * Missing extras default to week 1, day 1; a null intent leaves both at -1 when turned into a
     * day index.
     */
    private void readIntentData() {
        int planLevel = StepHelper.getSavedSelection(this);
        plans = StepHelper.getDayRecords(this, planLevel);
        Intent intent = getIntent();

        int weekNumber = -1;
        int todayNumber = -1;
        if (intent != null) {
            weekNumber = intent.getIntExtra("key_week", 1);
            todayNumber = intent.getIntExtra("key_day", 1);
            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }
        int dayIndex = DailyRecord.toIndex(weekNumber, todayNumber);
        // Returns four values in a fixed order: level, day count, week and finished days, in that
        // order.
        int[] result = StepHelper.computePageInfo(this, dayIndex, plans);
        level = result[0];
        dayCount = result[1];
        week = result[2];
        finishedDays = result[3];

        // Runs on every creation of this page, including after recreation.
        StatsUpdater.update(this, planLevel, 5, 0);
    }

    private void setupViews() {
        // On tablets the alternate close button is used, and the finish text is re-anchored below
        // it so the layout keeps its vertical order.
        if (TitleHelper.isTablet(this)) {
            closeButton.setVisibility(View.GONE);
            closeButton2.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(R.id.tv_finish_exercise, ConstraintSet.TOP,
                    R.id.iv_finish_close2, ConstraintSet.BOTTOM, 0);
            constraintSet.setVisibility(R.id.tv_finish_exercise, View.VISIBLE);
            constraintSet.applyTo(rootLayout);
        }

        String text = getString(R.string.well_done_complete);
        TitleHelper.setStyledText(finishText, text, 4, 280);
        StepHelper.applyNoOpBold(finishText, true);

        String title = getString(R.string.week_index, String.valueOf(week));

        int res1 = R.drawable.ic_day_finished_white_ripple;
        int res2 = R.drawable.oval_white_trans_ripple;
        int res3 = R.drawable.oval_white_trans_ripple;
        int res4 = R.drawable.ic_next_complete_result;
        int res5 = R.drawable.ic_next_uncomplete_result;

        // Whether day equals level decides the completed state passed to both the header and the
        // week row.
        int day = ActivityLauncher.getDayOffset(finishedDays);
        int total = level;
        int[] colors = {
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.white_70),
                ContextCompat.getColor(this, R.color.white),
        };
        int[] drawableResIds = new int[]{
                res1, res2, res3, res4, res5
        };
        ResultCard.Builder builder = new ResultCard.Builder(weekStatusLayout);
        ResultCard.setHeader(builder, title, (day == level),
                finishedDays != 0, day, total, false, colors);
        // The flag total >= 5 and the fixed arguments are passed through to ResultCard unchanged.
        ResultCard.setWeeks(builder.container, week, finishedDays, (day == level), total, total >= 5, 1, 0, -1, colors, drawableResIds, null);

        closeButton.setOnClickListener(this);
        closeButton2.setOnClickListener(this);

        easyButton.setOnClickListener(this);
        perfectButton.setOnClickListener(this);
        brutalButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        String label;
        // Close buttons finish at once and return before the difficulty log; the three rating
        // buttons fall through to logDifficulty with the label set in their case.
        switch (v.getId()) {
            case R.id.iv_finish_close:
            case R.id.iv_finish_close2:
                finishOnce();
                AnalyticsTracker.logEvent(context, "点击", getPageName(),
                        "关闭", null);
                return;
            case R.id.iv_easy:
                label = "容易";
                AnalyticsTracker.logEvent(context, "点击", getPageName(),
                        label, null);
                recordDifficulty(1);
                break;
            case R.id.iv_perfect:
                recordDifficulty(2);
                label = "适中";
                AnalyticsTracker.logEvent(context, "点击", getPageName(),
                        label, null);
                break;
            case R.id.iv_brutal:
                recordDifficulty(3);
                label = "困难";
                AnalyticsTracker.logEvent(context, "点击", getPageName(),
                        label, null);
                break;
            default:
                return;
        }

        // difficulty holds the value just set by recordDifficulty, as a string.
        AnalyticsTracker.logDifficulty(context, "运动难度", difficulty, label,
                null);
    }

    private void initSoundPool() {
        // Releasing any old pool first prevents two pools from existing if this runs again.
        if (soundPool != null) {
            soundPool.release();
        }

        // API 21 and later use the builder with media attributes; older versions use the legacy
        // constructor on the music stream; both allow 7 streams.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .build();
        } else
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        // Playback waits for the load to complete; the sound plays once at the same volume on both
        // channels, priority 1, with no loop and at normal rate.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = DisplayUtils.getVolume(ResultActivity.this);
                int priority = 1;
                int streamId = soundPool.play(sampleId,
                        volume, volume, priority, 0, 1.0f);
                Log.d("ResultActivity", "sound play return " + streamId);
            }
        });

        soundPool.load(this, R.raw.cheer, 1);
    }

    private void playConfetti() {
        if (konfettiView != null) {
            // Particles start 50 px beyond each side of the top edge, spray in every direction,
            // and fade out after 1800 ms; screens wider than 720 px emit 200 per second instead of
            // 100, for 2000 ms.
            konfettiView.build()
                    .addColors(getResources().getColor(R.color.lt_yellow),
                            getResources().getColor(R.color.lt_orange),
                            getResources().getColor(R.color.lt_purple),
                            getResources().getColor(R.color.lt_pink))
                    .setDirection(0, 359)
                    .setSpeed(4f, 9f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1800L)
                    .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                    .addSizes(new Size(12, 6f))
                    .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f,
                            -50f, -50f)
                    .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
            ConfettiUtils.start(konfettiView);
        }
    }

    protected int getBarColor() {
        return R.color.gray_483b65;
    }

    @Override
    public String getPageName() {
        return "完成心情界面";
    }

    /**
     * The extra keys must match those read in readIntentData.
     */
    public static void start(Context context, int week, int todayNumber, boolean subscribe) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", todayNumber);
        intent.putExtra("key_show_subscribe", subscribe);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    public void onBackPressed() {
        finishOnce();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);

        setContentView(R.layout.activity_result);

        bindViews();
        readIntentData();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The short delay lets the page draw first; onPause removes the message if the page leaves
        // before it fires.
        handler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Clearing every pending message keeps a delayed finish or confetti message from reaching
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores ratings 1 (easy), 2 (perfect) or 3 (brutal), then finishes 500 ms later through
     * message 1.
     */
    private void recordDifficulty(int difficulty) {
        this.difficulty = String.valueOf(difficulty);
        DifficultyStore.getInstance().saveDifficulty(difficulty);
        handler.sendEmptyMessageDelayed(1, 500L);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                finishOnce();
                break;
            case 2:
                if (!konfettiShown) {
                    initSoundPool();
                    playConfetti();
                    konfettiShown = true;
                }
                break;
        }
    }
}
