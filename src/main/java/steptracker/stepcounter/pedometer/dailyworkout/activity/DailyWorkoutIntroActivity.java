/*
 * Shows the cover page for one action of a workout before the exercise starts. onCreate reads the
 * WorkoutVo, action index and source from the Intent, binds views, loads the Video/Animation
 * labels and calls setupViews, which draws the action through showAction. showAction fills the
 * title, description, counter and prev/next buttons for position; updateVideoState and toggleVideo
 * then decide whether the animation view or the web video container is visible, sharing the fields
 * showingVideo, animationMode, videoUrl and videoPlayer. The bottom area opens ExerciseActivity
 * once the workout is downloaded.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import utils.ActivityLauncher;
import util.TitleHelper;
import utils.VideoPlayerHelper;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import config.DeviceType;

import app.action.ActionCache;

import workout.GroupUtils;
import workout.Workout;

import analytics.AnalyticsUtils;
import workoutdata.DownloadUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;

/**
 * 封面页
 */
public class DailyWorkoutIntroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by updateVideoState when its second argument is true. Despite the name, true means
     * the animation is shown and the web container hidden, and false means video. It starts true,
     * and showAction resets it to true when video is wanted but the action has no URL.
     */
    boolean showingVideo = true;
    /**
     * 0 while the animation is visible and 1 while the video container is; onClick logs
     * action_clickVideo only when this is 0, that is, on a switch towards video.
     */
    protected int animationMode = 0;

    private WorkoutVo workoutVo;
    private int position;
    private String sourceType;
    private List<ActionListVo> actionList;
    /**
     * Copied from workoutVo in readIntentData; used for the download check, the ExerciseActivity
     * extras and the analytics labels.
     */
    private long workoutId;

    //Player
    private ActionPlayView actionPlayView;
    /**
     * Looked up by workoutId in onCreate and may be null; every analytics call that needs its key
     * checks it first.
     */
    private Workout exerciseInfo;

    private ConstraintLayout rootLayout;
    private ImageView startButton;

    // 视频相关
    private ImageView videoButton;               // 视频开关按钮
    private TextView videoTextView;              // 视频文本
    private ViewGroup webContainer;                 // Web视频播放区
    private VideoPlayerHelper videoPlayer;                 // 视频播放器帮助类

    /**
     * URL of the current action, copied from currentVideoUrl in showAction; null hides the video
     * toggle and makes startVideo, toggleVideo and preparePlayer return at once.
     */
    private String videoUrl;
    private String currentVideoUrl;
    private String videoLabel;
    private String animationLabel;

    private ImageView backButton;
    private TextView descView;
    private TextView titleView;
    private TextView startTextView;
    private View bottomArea;
    private TextView statusView;
    private ImageView prevButton;
    private ImageView nextButton;

    /**
     * The constant is compared first, so a missing type_from extra simply yields false.
     */
    private boolean isFromDaily() {
        return "type_from_daily".equals(sourceType);
    }


    // 绑定视图
    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        actionPlayView = findViewById(R.id.ready_action_play_view);

        // Picks the animation player by device type; when neither check holds, no player is set
        // here.
        if (DeviceType.isPrimaryDevice()) {
            actionPlayView.setPlayer(new LottieActionPlayer(this));
        } else if (DeviceType.isSecondaryDevice()) {
            actionPlayView.setPlayer(new ImagePlayer(this));
        }

        backButton = findViewById(R.id.iv_back);
        videoButton = findViewById(R.id.iv_video);
        webContainer = findViewById(R.id.web_rl);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        startButton = findViewById(R.id.iv_start);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        statusView = findViewById(R.id.tv_status);
        startTextView = findViewById(R.id.tv_start);
        videoTextView = findViewById(R.id.tv_video);
        bottomArea = findViewById(R.id.v_bottom_area2);
    }


    // 读取 Intent 参数
    private boolean readIntentData() {
        // 获取 传递的 参数
        Intent intent = getIntent();
        // Both early exits call finish() and return false, so onCreate stops before any view is
        // bound.
        if (intent == null) {
            finish();
            return false;
        }

        // The keys match those written by launch; POSITION defaults to 0, the first action.
        workoutVo = (WorkoutVo) intent.getSerializableExtra("DATA");
        position = intent.getIntExtra("POSITION", 0);
        sourceType = intent.getStringExtra("type_from");

        if (workoutVo != null) {
            workoutId = workoutVo.getWorkoutId();
            actionList = workoutVo.getDataList();

            return true;
        }
        finish();
        return false;
    }

    /**
     * Must run before setupViews, because updateVideoState reads these labels for the toggle text.
     */
    private void loadLabels() {
        videoLabel = getString(R.string.video);
        animationLabel = getString(R.string.animation);
    }


    private void setupViews() {
        // 设置 页面 背景
        rootLayout.setBackgroundResource(
                sourceType.equals("type_from_plan")
                        ? R.drawable.plan_bg
                        : R.drawable.bg_daily
        );

        TitleHelper.setTitleColor(this, "type_from_daily".equals(sourceType) ? R.color.blue_1a5cab : R.color.dark_16131c);

        backButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        videoTextView.setOnClickListener(this);
        bottomArea.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // 使 说明文本 可滚动
        descView.setMovementMethod(new ScrollingMovementMethod());

        // 设置 Start 文本
        startTextView.setText(R.string.start);

        // 初始化 视频 按钮状态
        updateVideoState(true, true);
        // Draws the action at position, which may then switch to video through toggleVideo.
        showAction();
    }


    /**
     * Builds the player lazily from the current videoUrl on first use and attaches it to
     * webContainer. Later calls only show the container and resume the same player, so a new URL
     * needs releaseVideoPlayer first.
     */
    private void startVideo() {
        if (videoUrl == null) {
            return;
        }

        if (videoPlayer == null) {
            videoPlayer = new VideoPlayerHelper(this, videoUrl);

            Log.i("DailyWorkoutIntroAct-", "视频地址: " + videoUrl);

            videoPlayer.init(webContainer, new VideoPlayerHelper.VideoCallback() {
                @Override
                public void onVideoCompleted() {
                    // On completion the player is prepared and released, and the animation is
                    // shown again; updateVideoState gets false as its second argument, so
                    // showingVideo keeps its video value.
                    try {
                        preparePlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    releaseVideoPlayer();
                    updateVideoState(true, false);
                }

                @Override
                public void onVideoFailed() {
                    // Ignores failures reported after the player was released.
                    if (videoPlayer != null) {
                        updateVideoState(true, false);
                    }
                }
            });

        } else {
            updateVideoState(false, false);
            videoPlayer.resume();
        }

    }

    /**
     * Nulling the field lets startVideo and preparePlayer create a fresh player next time.
     */
    private void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }


    /**
     * Swaps the animation view and the video container between VISIBLE and INVISIBLE; the toggle
     * then shows the icon and label of the other mode, so animation mode shows the video icon with
     * the Video label. The first argument is stored in showingVideo only when the second is true,
     * so toggleVideo and the video callbacks can change what is shown without changing the stored
     * choice.
     */
    private void updateVideoState(boolean showingAnimationOrTextOnly, boolean doNotModifyFlag) {
        if (doNotModifyFlag) {
            showingVideo = showingAnimationOrTextOnly;
        }

        int animationVisibility = showingAnimationOrTextOnly ? View.VISIBLE : View.INVISIBLE;
        int videoVisibility = showingAnimationOrTextOnly ? View.INVISIBLE : View.VISIBLE;

        actionPlayView.setVisibility(animationVisibility);
        webContainer.setVisibility(videoVisibility);

        int imageResId = showingAnimationOrTextOnly ? R.drawable.vector_ic_sw_video : R.drawable.ic_animation;
        String labelText = showingAnimationOrTextOnly ? videoLabel : animationLabel;

        videoButton.setImageResource(imageResId);
        videoTextView.setText(ActivityLauncher.toSpanned(labelText));

        // 0 表示正在显示动画，1 表示正在播放视频
        animationMode = showingAnimationOrTextOnly ? 0 : 1;

    }


    /**
     * Puts the extras that readIntentData reads back; position is the index of the action shown
     * first.
     */
    public static void launch(Context context, WorkoutVo workoutVo, int day, int position, String from) {
        Intent launchIntent = new Intent(context, DailyWorkoutIntroActivity.class);
        launchIntent.putExtra("DATA", workoutVo);
        launchIntent.putExtra("DAY", day);
        launchIntent.putExtra("POSITION", position);
        launchIntent.putExtra("type_from", from);
        context.startActivity(launchIntent);
    }


    // Android 5.0 (Lollipop) 及以上才播放视频
    private boolean supportsVideoPlayer() {
        // Lollipop is API 21; older devices fall back to the animation in toggleVideo.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Does nothing unless the list and workout exist, position is inside the list and the action
     * there is non-null.
     */
    private void showAction() {
        if (actionList != null && workoutVo != null) {
            if (position < actionList.size()) {

                int totalActions = actionList.size();

                ActionListVo currentAction = actionList.get(position);

                if (currentAction == null) {
                    return;
                }
                // The frames map and the ActionCache map are both keyed by the action's actionId.
                ActionFrames frames = workoutVo.getActionFramesMap().get(currentAction.actionId);

                actionPlayView.c();

                if (frames != null) {
                    actionPlayView.d(frames);
                }

                Map<Integer, ActionCache> exerciseVoMap = workoutVo.getExerciseVoMap();
                ActionCache data;
                if (exerciseVoMap != null && (data = exerciseVoMap.get(currentAction.actionId)) != null) {
                    currentVideoUrl = data.videoUrl;

                    titleView.setText(data.title);
                    // Turns literal backslash-n pairs in the stored text into real line breaks.
                    descView.setText(data.description.replace("\\n", "\n"));
                }

                videoUrl = currentVideoUrl;
                // Example: with 5 actions, position 0 disables prev and shows 1/5, and position 4
                // disables next and shows 5/5; enabled buttons get a white (0xffffffff) tint.
                boolean isFirst = position == 0;
                boolean isLast = position == totalActions - 1;

                prevButton.setEnabled(!isFirst);
                int disabledColor = getResources().getColor(R.color.color_disable_pre_next);
                int enabledColor = 0xffffffff;
                prevButton.setColorFilter(isFirst ? disabledColor : enabledColor);
                nextButton.setEnabled(!isLast);
                nextButton.setColorFilter(!isLast ? enabledColor : disabledColor);

                statusView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, totalActions));


                if (!showingVideo && videoPlayer != null) {
                    videoPlayer.setUrl(videoUrl);
                }

                // Video mode without a URL falls back to the animation.
                if (!showingVideo && videoUrl == null) {
                    showingVideo = true;
                }

                if (videoUrl == null) {
                    videoButton.setVisibility(View.INVISIBLE);
                    videoTextView.setVisibility(View.INVISIBLE);
                } else {
                    videoButton.setVisibility(View.VISIBLE);
                    videoTextView.setVisibility(View.VISIBLE);
                }

                // Applies the stored choice without changing it; toggleVideo then starts or pauses
                // video to match the container's new visibility.
                updateVideoState(showingVideo, false);
                toggleVideo();
                Log.e("videoUrl", ": " + videoUrl);
            }
        }
    }

    /**
     * Acts on webContainer's visibility, which callers set through updateVideoState just before.
     * Visible means video is wanted: devices below API 21 prepare and release the player and
     * return to the animation, while others start or resume video. Invisible means the animation
     * is shown, and any player is paused, not released.
     */
    private void toggleVideo() {

        if (videoUrl == null) {
            return;
        }

        if (webContainer.getVisibility() == View.VISIBLE) {
            // 旧版本设备 显示动画
            if (!supportsVideoPlayer()) {
                try {
                    preparePlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                releaseVideoPlayer();
                updateVideoState(true, false);

            } else {
                // 显示视频，隐藏动画
                updateVideoState(false, false);
                startVideo();
            }
        } else {
            // 关闭视频，显示动画
            updateVideoState(true, false);

            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }

    /**
     * Creates the player from videoUrl if needed and calls prepare on it; both callers release it
     * right afterwards.
     */
    private void preparePlayer() {
        if (videoUrl == null) {
            return;
        }

        if (videoPlayer == null) {
            videoPlayer = new VideoPlayerHelper(this, videoUrl);
        }

        videoPlayer.prepare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_next:
                // Moves forward only while a next action exists. The player is released so that
                // startVideo builds one for the new action's URL.
                if (position < actionList.size() - 1) {
                    position++;
                    releaseVideoPlayer();
                    showAction();

                    if (isFromDaily()) {
                        AnalyticsUtils.logEvent(this, "下一个动作点击", "");
                    }
                }
                break;

            case R.id.iv_prev:
                // Same as next, but towards index 0.
                if (position != 0) {
                    position--;
                    releaseVideoPlayer();
                    showAction();

                    if (isFromDaily()) {
                        AnalyticsUtils.logEvent(this, "上一个动作点击", "");
                    }
                }
                break;

            case R.id.v_bottom_area2:
                // ExerciseActivity opens only when the workout's files are downloaded; it reads
                // the workout from EXTRA_WORKOUT_VO and the source from type_from.
                if (DownloadUtils.isDownloaded(DailyWorkoutIntroActivity.this, workoutId) && workoutVo != null) {
                    Intent launchExerciseIntent = new Intent(DailyWorkoutIntroActivity.this, ExerciseActivity.class);
                    launchExerciseIntent.putExtra("EXTRA_WORKOUT_ID", workoutId);
                    launchExerciseIntent.putExtra("EXTRA_WORKOUT_DAY", 0);
                    launchExerciseIntent.putExtra("EXTRA_WORKOUT_VO", workoutVo);
                    launchExerciseIntent.putExtra("type_from", sourceType);
                    startActivity(launchExerciseIntent);
                } else {
                    Log.e("DailyWorkoutIntroAct-", "onClick: \"exercise course is downloading...\"");
                }

                // Logged whether or not the exercise opened; the label joins the group prefix,
                // workoutId and actionId with underscores, e.g. prefix_12_3.
                if (isFromDaily() && exerciseInfo != null) {
                    ActionListVo action = actionList.get(position);
                    AnalyticsUtils.logEvent(this, "action_start", GroupUtils.buildLogPrefix(DailyWorkoutIntroActivity.this, exerciseInfo.getKey()) + "_" + workoutId + "_" + action.actionId);
                }

                break;
            case R.id.iv_video:
            case R.id.tv_video:
                if (animationMode == 0 && isFromDaily() && exerciseInfo != null) {
                    ActionListVo action = actionList.get(position);
                    AnalyticsUtils.logEvent(this, "action_clickVideo", GroupUtils.buildLogPrefix(DailyWorkoutIntroActivity.this, exerciseInfo.getKey()) + "_" + workoutId + "_" + action.actionId);
                }
                // Flips the stored choice and the visible view, then toggleVideo acts on it. For
                // example, from the animation this sets showingVideo to false, shows webContainer
                // and starts the player.
                updateVideoState(!showingVideo, true);
                toggleVideo();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_workout_intro);

        // readIntentData has already called finish() when it returns false; nothing is bound then,
        // which the null checks in onDestroy allow for.
        if (!readIntentData()) return;
        exerciseInfo = GroupUtils.getWorkout(workoutId);

        if (isFromDaily() && exerciseInfo != null) {
            ActionListVo action = actionList.get(position);
            AnalyticsUtils.logEvent(this, "action_show", GroupUtils.buildLogPrefix(DailyWorkoutIntroActivity.this, exerciseInfo.getKey()) + "_" + workoutId + "_" + action.actionId);
        }
        TitleHelper.setupTitle(this);

        // bindViews, loadLabels and setupViews must stay in this order, because setupViews uses
        // the bound views and the loaded labels.
        bindViews();

        loadLabels();

        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the player first, then detaches listeners and clears the player views; the null
        // checks cover an onCreate that finished before bindViews.
        releaseVideoPlayer();
        try {

            if (backButton != null && bottomArea != null && videoTextView != null && videoButton != null && prevButton != null && nextButton != null) {
                backButton.setOnClickListener(null);
                videoButton.setOnClickListener(null);
                videoTextView.setOnClickListener(null);
                bottomArea.setOnClickListener(null);

                prevButton.setOnClickListener(null);
                nextButton.setOnClickListener(null);
            }

            if (actionPlayView != null) {
                actionPlayView.c();
                actionPlayView.a();
                //销毁 播放器。
                actionPlayView.setPlayer(null);
                //移除 所有子View
                actionPlayView.removeAllViews();
            }

            if (webContainer != null) {
                webContainer.removeAllViews();
                webContainer.clearFocus();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
