/*
 * Shows a paused exercise for a WorkoutVo passed as a serialized extra, plays the current action's
 * frames, and reports a result code to the fragment that launched it. onCreate loads the workout
 * and finishes if it is missing; otherwise it binds views and runs initContent. initContent picks
 * the action at the "index" extra, sets up the player and the title with a trailing icon, and
 * attaches listeners. Restart returns 1000 and quit returns 1001. Resume and back set no code, and
 * all four then finish, while tapping the name opens exercise info. Pause, resume, the back key
 * and destroy each act on the action play view.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import bj.AnalyticsTracker;
import util.TitleHelper;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import config.DeviceType;

import app.action.ActionCache;

import java.util.ArrayList;

import span.DrawableSpan;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.config.DensityUtils;

import steptracker.stepcounter.pedometer.BaseActivity;

import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;


public class PauseActivity extends BaseActivity implements View.OnClickListener {

    private TextView restartView;
    private TextView quitView;
    private TextView resumeView;
    /**
     * Non-null whenever bindViews and initContent run, because onCreate calls them only after
     * loadWorkoutFromIntent returns true.
     */
    private WorkoutVo workout;
    private TextView exerciseNameView;
    private ActionPlayView actionPlayView;
    /**
     * Stays null when the index is out of range or the list entry is null, and tapping the name
     * then does nothing.
     */
    private ActionListVo currentAction;
    private ImageView backButton;
    private View bgView;

    /**
     * Called from the back button and the back key before the screen closes. It does nothing
     * unless actionPlayView exists and b() returns true.
     */
    private void releasePlayer() {
        if (actionPlayView != null && actionPlayView.b()) {
            actionPlayView.c();
            actionPlayView.removeAllViews();
        }
    }

    /**
     * Finishes and returns false when the intent or its "tag_obj" extra is missing, so the caller
     * skips all view setup.
     */
    private boolean loadWorkoutFromIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return false;
        }
        workout = (WorkoutVo) intent.getSerializableExtra("tag_obj");
        if (null == workout) {
            finish();
            return false;
        }
        return true;
    }

    public static void launch(Fragment fragment, int requestCode, WorkoutVo workoutVo, int dindex, String from) {
        // Nothing starts when the fragment is null or not added. "index" must be a position in
        // the workout's data list.
        if (null != fragment && fragment.isAdded()) {
            // The result reaches the fragment under requestCode. Resume and back never call
            // setResult, so they leave the Activity's default canceled code.
            Intent intent = new Intent(fragment.getActivity(), PauseActivity.class);
            intent.putExtra("index", dindex);
            intent.putExtra("tag_obj", workoutVo);
            intent.putExtra("type_from", from);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same choice as the exit screen: null or any other source gives the dark colour.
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
        return null;
    }

    public void bindViews() {
        bgView = findViewById(R.id.view_bg);
        exerciseNameView = (TextView) findViewById(R.id.tv_exercise_name);
        actionPlayView = findViewById(R.id.ready_action_play_view);
        restartView = findViewById(R.id.tv_restart);
        quitView = findViewById(R.id.tv_quit);
        resumeView = findViewById(R.id.tv_resume);
        backButton = findViewById(R.id.iv_back);

    }

    public int getLayoutId() {
        return R.layout.activity_paused;
    }

    /**
     * The primary device type gets the Lottie player and the secondary one gets the image player.
     * Any other type yields null, which is passed straight to setPlayer.
     */
    public BasePlayer createPlayer() {
        if (DeviceType.isPrimaryDevice()) {
            return new LottieActionPlayer(this);
        } else if (DeviceType.isSecondaryDevice()) {
            return new ImagePlayer(this);
        }
        return null;
    }

    /**
     * Each early return below comes before the listeners are attached. If the index is invalid, or
     * the exercise map or its entry is missing, none of the buttons respond.
     */
    public void initContent() {
        if (null == workout) return;
        // Like isFromDaily, this needs a non-null session source or it throws.
        if (session.getFrom().equals("type_from_daily")) {
            bgView.setBackgroundResource(R.drawable.bg_daily);
        } else {
            bgView.setBackgroundResource(R.drawable.plan_bg);
        }
        TitleHelper.init(this);

        int margin = DensityUtils.dp2px(this, 8.0f);
        int topHeight = DensityUtils.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.setMargins(margin, topHeight, margin, margin);

        ArrayList<ActionListVo> dataList = (ArrayList<ActionListVo>) workout.getDataList();
        // A missing extra gives -1, which the range check rejects. With five actions, indexes 0 to
        // 4 pass and 5 returns early.
        int actionIndex = getIntent().getIntExtra("index", -1);
        //actionIndex越界
        if (dataList == null || dataList.size() == 0 || actionIndex < 0 || actionIndex >= dataList.size())
            return;
        currentAction = dataList.get(actionIndex);
        if (currentAction == null) return;
        int actionId = currentAction.actionId;
        Log.i("PauseActivity-", "initViews: " + actionId);
        if (workout.getExerciseVoMap() == null) return;
        ActionCache action = workout.getExerciseVoMap().get(actionId);
        if (action == null) return;
        // The frames are optional: without them no player is set, but the listeners and title are
        // still applied.
        if (workout.getActionFramesMap() != null) {
            ActionFrames actionFrames = workout.getActionFramesMap().get(actionId);
            if (actionFrames != null) {
                actionPlayView.setPlayer(createPlayer());
                actionPlayView.d(actionFrames);
            }
        }
        restartView.setOnClickListener(this);
        quitView.setOnClickListener(this);
        resumeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exerciseNameView.setOnClickListener(this);

        // A 15dp square. The drawable needs explicit bounds before a span can size and draw it.
        int imageSize = (int) DensityUtils.dpToPx(15.0f);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_question);
        drawable.setBounds(0, 0, imageSize, imageSize);

        DrawableSpan drawableSpan = new DrawableSpan(drawable);

        // Two trailing spaces are appended, and the span covers only the final character. For
        // "Squat" the text is "Squat  ", length 7, so the span runs from 6 to 7.
        String contentTitle = "" + action.name + "  ";


        int length = contentTitle.length();

        SpannableString spannableString = new SpannableString(contentTitle);
        spannableString.setSpan(drawableSpan, length - 1, length, 1);
        exerciseNameView.setText(spannableString);

    }

    /**
     * Restart and quit set their result codes. Back also releases the player. These and resume
     * fall through to the single finish() at the end. The name tap and unknown ids return early,
     * so the pause screen stays open.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_restart) {
            setResult(1000);
            if (session.getFrom().equals("type_from_daily")) {
                AnalyticsTracker.trackEvent(getBaseContext(), "pause_page", "restart exercise", "");
            }
        } else if (id == R.id.tv_quit) {
            setResult(1001);
            if (session.getFrom().equals("type_from_daily")) {
                AnalyticsTracker.trackEvent(getBaseContext(), "pause_page", "quit", "");
            }
        } else if (id == R.id.tv_resume) {
            if (session.getFrom().equals("type_from_daily")) {
                AnalyticsTracker.trackEvent(getBaseContext(), "pause_page", "resume", "");
            }
        } else if (id == R.id.iv_back) {
            releasePlayer();
            if (session.getFrom().equals("type_from_daily")) {
                AnalyticsTracker.trackEvent(getBaseContext(), "pause_page", "left_top_back", "");
            }
        } else if (id == R.id.tv_exercise_name) {
            // Read again from the intent. Exercise info opens only when both this workout and
            // currentAction are present.
            WorkoutVo workoutVo = (WorkoutVo) getIntent().getSerializableExtra("tag_obj");
            if (workoutVo != null && currentAction != null) {
                Log.i("PauseActivity-", "onClick: error" + currentAction.actionId);
                ExerciseInfoActivity.launch(this, workoutVo, currentAction);
                return;
            }
            return;
        } else {
            return;
        }
        finish();

    }

    /**
     * The layout is set even when loading fails, so the screen has content while it finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (loadWorkoutFromIntent()) {
            bindViews();
            initContent();
        }
    }


    /**
     * Teardown runs inside try/catch, so a failure in any call is printed and does not crash.
     * setPlayer(null) drops the player reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionPlayView != null) {
            try {
                actionPlayView.c();
                actionPlayView.a();
                actionPlayView.setPlayer(null);
                actionPlayView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key releases the player first; the default handling then runs for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // c() is called before super.onPause, and only when b() returns true.
        if (actionPlayView != null && actionPlayView.b()) {
            actionPlayView.c();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (actionPlayView != null) {
            // e() is called only when b() returns false, and it runs before super.onResume.
            if (!actionPlayView.b()) actionPlayView.e();
        }

        super.onResume();
    }
}
