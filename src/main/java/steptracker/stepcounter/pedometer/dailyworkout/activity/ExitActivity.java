/*
 * Shows the screen where the user gives a reason for leaving a workout. Each of the four reason
 * buttons logs its choice letter when the session came from the daily screen, then posts a
 * QuitExerciseEvent, sends a local broadcast and finishes. The top back icon only closes the
 * screen. onCreate sets the layout, then bindViews, then initData, which reads the exercise and
 * workout ids from the intent, works out the title and gender label for tracking, places the back
 * icon and wires every listener. A feedback link opens the feedback screen, either directly or
 * after a storage permission request whose result also opens it.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.ActivityLauncher;
import bj.AnalyticsTracker;
import util.FileHelper;
import util.TitleHelper;

import workout.GroupUtils;
import workout.Workout;

import analytics.AnalyticsUtils;

import org.greenrobot.eventbus.EventBus;

import app.event.QuitExerciseEvent;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.broadcast.LocalBroadcaster;

import app.config.DensityUtils;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;


import app.countdown.SafeClickListener;

import config.DebugFlags;

public class ExitActivity extends BaseActivity {

    /**
     * Set only when GroupUtils.findWorkout finds the intent's workout id, so it stays null
     * otherwise.
     */
    private String workoutTitle;
    private long workoutId;
    private int exerciseId;
    /**
     * Filled in initData: a gender value of 0 gives the first label and any other value gives the
     * second.
     */
    private String gender;
    private final String pageTag = "daily退出运动";
    private ImageView backIcon;
    private TextView feedbackView;
    private View bgView;

    @SuppressLint("RestrictedApi")
    private void quitWorkout() {
        if (isFromDaily() && session.getStartType() == 1) {
            AnalyticsUtils.logEvent(this, "直接开始锻炼的用户退出课程数", "");
        }
        EventBus.getDefault().post(new QuitExerciseEvent());
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_RECENT_EXERCISE_BACK_REFRESH_LIST"));
        finish();
    }

    private boolean isFromDaily() {
        // Precondition: the session's screen name must be non-null, or this throws before
        // any branch runs.
        return session.getFrom().equals("type_from_daily");
    }
    /**
     * Joins title, workout id, exercise id, choice letter and gender with underscores. For
     * example, title "Plank", workout 12, exercise 3 and choice "B" give "Plank_12_3_B_" followed
     * by the gender label. Nothing is logged unless the session is daily.
     */
    private void trackQuitChoice(String choiceId) {
        if (isFromDaily()) {
            AnalyticsUtils.logEventWithValue(this, "workout_quit", workoutTitle + "_" + workoutId + "_" + exerciseId + "_" + choiceId + "_" + gender);
        }
    }

    /**
     * Needs the content view to be set first, since every lookup goes through findViewById. The
     * four reason buttons map to the letters A to D and share the same track-then-quit path.
     */
    private void bindClickListeners() {
        findViewById(R.id.tv_take_a_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackQuitChoice("A");
                quitWorkout();
            }
        });

        findViewById(R.id.tv_too_hard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackQuitChoice("B");
                quitWorkout();
            }
        });

        findViewById(R.id.tv_dont_know_how_to_do).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackQuitChoice("C");
                quitWorkout();
            }
        });

        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackQuitChoice("D");
                quitWorkout();
            }
        });

        // Closes without posting QuitExerciseEvent or the refresh broadcast, so listeners never see
        // a quit.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromDaily()) {
                    AnalyticsTracker.trackEvent(getBaseContext(), "exit_page", "left_top_back", "");
                }
                ExitActivity.this.finish();
            }
        });
    }

    /**
     * Launch the exit activity.
     */
    public static void launch(Activity activity, int days, long workoutId, int exerciseId, int exerciseTime, String exerciseUseType) {
        // A null activity starts nothing. Of these extras, only "id" and "workoutid" are read back
        // in initData.
        if (activity != null) {
            Intent intent = new Intent(activity, ExitActivity.class);
            intent.putExtra("index", days);
            intent.putExtra("workoutid", workoutId);
            intent.putExtra("id", exerciseId);
            intent.putExtra("exerciseTime", exerciseTime);
            intent.putExtra("exerciseUnit", exerciseUseType);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the constant-first equals, so a null source gives the dark colour instead of throwing.
     * Only "type_from_daily" gets the blue colour.
     */
    protected int getStatusColor() {
        String from = session.getFrom();

        if (!"type_from_daily".equals(from)) {
            return R.color.dark_16131c;
        }

        return R.color.blue_1a5cab;
    }

    @Override
    public String getPageName() {
        return "daily-退出锻炼页";
    }

    /**
     * Must run before initData, which dereferences bgView, backIcon and feedbackView.
     */
    public void bindViews() {
        backIcon = findViewById(R.id.iv_back);
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        feedbackView = findViewById(R.id.tv_feedback);
        bgView = findViewById(R.id.view_bg);
    }

    public int getLayoutId() {
        return R.layout.activity_exit;
    }

    public void initData() {

        if (isFromDaily()) {
            bgView.setBackgroundResource(R.drawable.bg_daily);
        } else {
            bgView.setBackgroundResource(R.drawable.plan_bg);
        }
        // Missing extras leave both ids at 0, and the workout lookup then runs with id 0.
        if (getIntent() != null) {
            this.exerciseId = getIntent().getIntExtra("id", 0);
            this.workoutId = getIntent().getLongExtra("workoutid", 0L);
        }
        gender = ActivityLauncher.getGender(this) == 0 ? "男" : "女";

        Workout workout = GroupUtils.findWorkout(workoutId);
        if (workout != null) {
            this.workoutTitle = GroupUtils.getWorkoutName(this, workout.getName());
        }

        TitleHelper.init(this);


        // The back icon's top margin is set to the status bar height, and its other sides get 8dp
        // converted to pixels.
        int margin = DensityUtils.dp2px(this, 8.0f);
        int topHeight = DensityUtils.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backIcon.getLayoutParams();
        layoutParams.setMargins(margin, topHeight, margin, margin);

        bindClickListeners();

        String feedback = getResources().getString(R.string.feedback);
        SpannableString ss = new SpannableString(feedback);
        // The underline covers the whole string, from index 0 to its length.
        ss.setSpan(new UnderlineSpan(), 0, feedback.length(), 0);
        feedbackView.setText(ss);

        feedbackView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With debug flags on and no storage permission, permission is requested with code
                // 512 on API 23 and above, and the result handler opens feedback. Below API 23
                // this branch opens nothing. In every other case feedback opens at once. The click
                // is logged for daily sessions either way.
                if (DebugFlags.enabled && !FileHelper.hasStoragePermission(ExitActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ExitActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 512);
                    }
                } else {
                    MyFeedbackActivity.Launcher.launch(ExitActivity.this, "dailyExit");
                }
                if (isFromDaily()) {
                    AnalyticsUtils.logClick(ExitActivity.this, "Why give up底部Feedback点击", "");
                }
            }
        });
    }


    /**
     * The order matters: the layout comes first, then views are bound, then initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 512 opens feedback whatever grantResults holds. Other codes are ignored.
        switch (requestCode) {
            case 512:
                MyFeedbackActivity.Launcher.launch(this, "dailyExit");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
