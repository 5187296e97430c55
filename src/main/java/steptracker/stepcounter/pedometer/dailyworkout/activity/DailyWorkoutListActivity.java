/*
 * Shows a workout before it starts: an intro panel with estimated calories, time and move count
 * while the course is not on the device, and a list of its moves once it is. onCreate reads the
 * workout id, day, source and module from the intent, binds views, registers a local broadcast
 * receiver and picks the panel by whether the course is downloaded. The intro path starts a
 * background download, and its progress, success and error broadcasts come back through onReceive.
 * The silentDownload flag decides whether that progress is drawn on the bottom button; it starts
 * true and turns false once the user taps the button or the progress bar. Starting goes through
 * checkAdThenStart, which may show one full-screen ad before clickStart opens ExerciseActivity,
 * while typeFrom ("type_from_daily" or "type_from_plan") selects styling, texts and analytics.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.steps.list.ActionListAdapter;

import ads.AdManager;

import app.context.AppContextHolder;

import audio.AudioState;

import app.broadcast.LocalBroadcaster;

import calc.NumberFormatter;
import calc.WorkoutMath;

import click.ClickUtils;

import com.bumptech.glide.Glide;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import config.DebugFlags;

import app.device.DeviceUtils;

import download.DownloadTask;

import exercise.ExerciseItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ids.ViewIds;

import imageloader.ImageLoader;

import instruction.Instruction;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import navigation.ActivityNavigator;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.widget.WeakActionReceiver;

import repository.WorkoutRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import snackbar.SnackBarHelper;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.widgets.RoundCornerImageView;

import system.SystemAudioUtils;

import tracking.DownloadTracker;

import utils.ActivityLauncher;
import utils.NetworkUtils;
import utils.NotificationChannels;
import util.TitleHelper;

import workout.GroupUtils;
import workout.Workout;

import workoutdata.ActionImageHelper;
import analytics.AnalyticsUtils;
import workoutdata.DownloadUtils;
import workoutdata.InstructionRepository;
import workoutdata.StatsHelper;

/**
 * Serves as the click listener for the back icons, bottom button and progress bar, as the item
 * listener for the move list, and as the callback that the WeakActionReceiver forwards download
 * broadcasts to.
 */
public final class DailyWorkoutListActivity extends BaseActivity implements ActionListAdapter.OnItemClickListener, View.OnClickListener,
        WeakActionReceiver.ReceiverCallback {

    private RoundCornerImageView ivActionCorner;
    private AppCompatImageView ivAction;


    /**
     * Plan index 1 to 6 from getPlanType, or 0 when the workout id belongs to no plan;
     * loadPlanTexts sets it and passes it to NotificationChannels.getExercises.
     */
    private int planType;

    /**
     * Source tag from the intent. It is never null after readIntentData, and the activity finishes
     * when it is empty.
     */
    private String typeFrom;

    /**
     * Id-to-view cache filled by findCachedView, so a view that has been found is not looked up
     * again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private ConstraintLayout rootView;
    private ActionListAdapter adapter;
    private TextView calTv;
    private TextView startBtnTv;
    private View downloadView;
    private TextView titleTv;
    private TextView timeTv;
    private TextView timeTvUnit;
    private TextView exerciseCountTv;

    /**
     * True when the current download was started as a manual re-download. onReceive reads it on
     * each progress report.
     */
    private boolean isRetry;

    /**
     * Calories last shown: from WorkoutMath on the list panel, or from StatsHelper or planKcal on
     * the intro panel.
     */
    private double calories;

    /**
     * -1 means the intent carried no id; readIntentData finishes the activity in that case.
     */
    private long workoutId = -1;

    /**
     * Key for the StatsHelper lookups on the intro panel. It stays empty for workout 266 or when
     * GroupUtils knows no workout for the id.
     */
    private String workoutName = "";

    private String moduleName = "module";

    private int workoutDay = -1;

    /**
     * Set when the download finally fails while still silent. The next tap on a button that reads
     * Start then shows the error state instead of downloading again.
     */
    private boolean onlyShowFailed;


    private boolean adEnabled = true;

    /**
     * Stays 0 when getExercises returns null; shown on the intro panel for plan sources.
     */
    private int planCount; // 课程动作数

    private int planKcal;

    private int planMinutes;

    /**
     * Bottom-button states. Normal shows Start, downloading shows the progress bar, error shows
     * Retry; currentStatus holds the state that setBtnStatus last applied.
     */
    private final int statusNormal = 1;
    private final int statusDownloading = 2;
    private final int statusError = 3;

    private String genderTag = "";

    /**
     * Limit on automatic retries. With 2, an error broadcast restarts the download while
     * retryCount is 0 or 1, and the third error is final.
     */
    private final int maxRetryCount = 2;

    private int retryCount;

    /**
     * While it is 0, downloadWorkout logs the start event. A manual re-download resets it, so each
     * manual attempt is logged once.
     */
    private int downloadAttempts; // 下载次数

    /**
     * checkAdThenStart shows the full ad only while this is 0, so each activity instance shows it
     * at most once.
     */
    private int adAttempts; // 拉取广告次数

    private int currentStatus = statusNormal;


    private WeakActionReceiver<DailyWorkoutListActivity> broadcastReceiver;

    /**
     * Handle of the running download. It is cancelled before a new one starts, so this activity
     * drives one download at a time.
     */
    private DownloadTask downloadTask;

    /**
     * Highest progress percent drawn so far. Reports at or below it are not drawn.
     */
    private int lastProgress;

    private TextView tvCal1;
    private TextView tvTime1;

    private TextView tvTime1Unit;
    private TextView tvCount1;


    private TextView contentTv;
    private TextView tvActionName;
    private TextView tvActionDesc;

    private final String logTag = "DailyWorkoutInst-";

    private Group downloadingGroup;

    private LinearLayout mSnackBarContainer;

    private SnackBarHelper snackBar;

    private Group groupCal2;
    private Guideline gl22;
    private Guideline gl32;

    private ConstraintLayout listLayout;

    private Group groupCal1;

    private LinearLayout introLayout;

    private Guideline gl2;
    private Guideline gl3;

    /**
     * True between onResume and onPause.
     */
    private boolean resumed;


    // plan方案的标题和描述
    private final Map<String, String> planTexts = new LinkedHashMap<>();

    /**
     * Preloads the full-screen ad when AdManager allows loading, so checkAdThenStart can show it
     * on tap. With debug flags on, it only logs when audio is playing and then loads anyway.
     */
    private void loadFullAd() {
        if (AdManager.getInstance(this).isLoadEnabled()) {
            if (DebugFlags.enabled) {
                if (SystemAudioUtils.isAudioActive(this) || AudioState.isPlaying(this)) {
                    Log.e("ad_log", "checkLoadFullAd: 设置静音或者此时系统正在播放音频，静音加载广告");
                }
            }
            AdManager.getInstance(this).loadFullAd(this);
        }
    }


    /**
     * Maps the six plan workout ids to plan indices 1 to 6 and sets actionIconRes to that plan's
     * icon as a side effect. Any other id returns 0 and leaves actionIconRes unchanged. Example:
     * id 55 for gender 0 returns 1 and picks the male morning icon.
     */
    private int getPlanType() {
        int gender = ActivityLauncher.getGender(this);
        boolean isMale = gender == 0;
        switch ((int) workoutId) {
            case 55:
                actionIconRes = isMale ? R.drawable.ic_plan_morning_man : R.drawable.ic_plan_morning;
                return 1;
            case 56:
                actionIconRes = R.drawable.ic_plan_night;
                return 2;
            case 65:
                actionIconRes = R.drawable.ic_plan_slim_face;
                return 3;
            case 66:
                actionIconRes = R.drawable.ic_plan_no_double_chin;
                return 4;
            case 266:
                actionIconRes = R.drawable.ic_plan_fat_burning;
                return 5;
            case 42:
                actionIconRes = R.drawable.ic_plan_only_abs;
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Drawable id for the plan header image. Only getPlanType writes it, so it stays 0 for ids
     * outside the plan set.
     */
    private int actionIconRes;


    /**
     * Loads the header text for this workout and day; used only through instructionLazy.
     */
    private Instruction loadInstruction(Context context, long workoutId) {
        return InstructionRepository.instance.load(context, workoutId, workoutDay, "instruction");
    }


    // 下载用户选择的课程
    private void downloadWorkout(boolean isReDownload) {
        // Without a network, no task is created and the button switches straight to the error
        // (Retry) state.
        if (!NetworkUtils.isNetworkAvailable(DailyWorkoutListActivity.this)) {
            logDebug("downloadTheWorkout: 没网络情况下");
            setBtnStatus(statusError, 0);
            return;
        }
        // A manual re-download resets downloadAttempts, so the start event is logged again, and
        // lastProgress, so the new progress is drawn from the start. retryCount is left as it is.
        if (isReDownload) {
            downloadAttempts = 0;
            lastProgress = 0;
        }
        // Kept so onReceive can tell a manual re-download from an automatic retry.
        isRetry = isReDownload;
        // A course already on disk starts nothing; only an info message is produced.
        if (!DownloadUtils.isDownloaded(this, workoutId)) {
            try {
                // Cancelling first keeps one task per activity. Exceptions from cancel are
                // swallowed so that the new download still starts.
                if (null != downloadTask) {
                    downloadTask.cancel();
                }
            } catch (Exception ignored) {
            }
            // Start analytics fire only for the first attempt. Automatic retries from onReceive
            // pass false and leave the counter above 0, so they are not logged again.
            if (downloadAttempts == 0) {
                logDebug("下载开始: " + retryCount);
                DownloadTracker.onDownloadStart(workoutId);
                if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
                    AnalyticsUtils.logEvent(this, "课程下载开始数", "");
                }
            }
            downloadAttempts++;
            downloadTask = DownloadUtils.startDownload(this, workoutId);
        } else {
            logInfo("downloadTheWorkout: 已下载过此课程" + workoutId);
        }
    }


    /**
     * Opens ExerciseActivity with the id, day 0, the source and the loaded WorkoutVo, but only
     * when the course is downloaded; otherwise it just logs a warning. With resultBack true it
     * uses startForResult with requestCode, so onActivityResult can refresh the list, and it sends
     * click_start_type 1 instead of 0.
     */
    private void clickStart(boolean resultBack) {
        DeviceUtils.reset();
        // Fills workoutVo if it is still null, so it can go into the extras.
        loadWorkoutVo();
        if (DownloadUtils.isDownloaded(this, workoutId)) {
            if (resultBack) {
                ActivityNavigator.startForResult(this, ExerciseActivity.class, requestCode, new Pair[]{
                        TuplesKt.to("EXTRA_WORKOUT_ID", workoutId),
                        TuplesKt.to("EXTRA_WORKOUT_DAY", 0),
                        TuplesKt.to("type_from", typeFrom),
                        TuplesKt.to("EXTRA_WORKOUT_VO", workoutVo),
                        TuplesKt.to("click_start_type", 1)
                });
            } else {
                ActivityNavigator.start(this, ExerciseActivity.class, new Pair[]{
                        TuplesKt.to("EXTRA_WORKOUT_ID", workoutId),
                        TuplesKt.to("EXTRA_WORKOUT_DAY", 0),
                        TuplesKt.to("type_from", typeFrom),
                        TuplesKt.to("EXTRA_WORKOUT_VO", workoutVo),
                        TuplesKt.to("click_start_type", 0)
                });
            }
            logInfo((resultBack) + ": ");
        } else {
            Log.w(logTag, "clickStart: \"exercise course is downloading...\"");
        }
    }

    /**
     * Request code for the exercise screen. onActivityResult refreshes the list only for this code
     * together with RESULT_OK.
     */
    private final int requestCode = 1001;


    /**
     * Looks up and casts every view the activity writes to. Each checkNotNullExpressionValue
     * throws if the layout lacks the id, so the layout must contain all of them before setupViews
     * runs.
     */
    private void bindViews() {
        View view = findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.root)");
        rootView = (ConstraintLayout) view;
        view = findViewById(R.id.container_2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.container_2)");
        listLayout = (ConstraintLayout) view;
        view = findViewById(R.id.ll_1);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.ll_1)");
        introLayout = (LinearLayout) view;
        view = findViewById(R.id.iv_action);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.iv_action)");
        ivAction = (AppCompatImageView) view;
        view = findViewById(R.id.iv_action_corner);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.iv_action_corner)");
        ivActionCorner = (RoundCornerImageView) view;
        view = findViewById(R.id.tv_action_name);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_action_name)");
        tvActionName = (TextView) view;
        view = findViewById(R.id.tv_action_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_action_desc)");
        tvActionDesc = (TextView) view;
        view = findViewById(R.id.tv_data_12);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_12)");
        tvCal1 = (TextView) view;
        view = findViewById(R.id.tv_data_22);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_22)");
        tvTime1 = (TextView) view;
        view = findViewById(R.id.tv_label_22);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_label_22)");
        tvTime1Unit = (TextView) view;
        view = findViewById(R.id.tv_data_32);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_32)");
        tvCount1 = (TextView) view;
        view = findViewById(R.id.v_download);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.v_download)");
        downloadView = view;
        view = findViewById(R.id.tv_start);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_start)");
        startBtnTv = (TextView) view;
        view = findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_title)");
        titleTv = (TextView) view;
        view = findViewById(R.id.tv_data_2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_2)");
        timeTv = (TextView) view;
        view = findViewById(R.id.tv_label_2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_label_2)");
        timeTvUnit = (TextView) view;
        view = findViewById(R.id.tv_data_1);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_1)");
        calTv = (TextView) view;
        view = findViewById(R.id.tv_data_3);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_data_3)");
        exerciseCountTv = (TextView) view;
        view = findViewById(R.id.tv_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_desc)");
        contentTv = (TextView) view;
        view = findViewById(R.id.g_downloading);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.g_downloading)");
        downloadingGroup = (Group) view;
        view = findViewById(R.id.ll_snack_container);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById<LinearLayou…(R.id.ll_snack_container)");
        mSnackBarContainer = (LinearLayout) view;
        view = findViewById(R.id.grou_cal2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.grou_cal2)");
        groupCal2 = (Group) view;
        view = findViewById(R.id.gl_22);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.gl_22)");
        gl22 = (Guideline) view;
        view = findViewById(R.id.gl_32);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.gl_32)");
        gl32 = (Guideline) view;
        view = findViewById(R.id.grou_cal1);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.grou_cal1)");
        groupCal1 = (Group) view;
        view = findViewById(R.id.gl_2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.gl_2)");
        gl2 = (Guideline) view;
        view = findViewById(R.id.gl_3);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.gl_3)");
        gl3 = (Guideline) view;
    }


    /**
     * Returns true only when the intent has an id other than -1 and a non-empty source. A missing
     * source becomes "" and a missing module becomes "module". In every other case it calls finish
     * and returns false, so onCreate skips all setup.
     */
    private boolean readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            workoutId = intent.getLongExtra("EXTRA_WORKOUT_ID", -1);
            workoutDay = intent.getIntExtra("EXTRA_WORKOUT_DAY", -1);
            String from = intent.getStringExtra("type_from");
            typeFrom = from == null ? "" : from;
            String moduleName = intent.getStringExtra("module_name");
            this.moduleName = moduleName == null ? "module" : moduleName;
            if (-1 != workoutId && !TextUtils.isEmpty(typeFrom)) {
                return true;
            }
        }
        finish();
        return false;
    }


    /**
     * Takes seconds. Returns whole minutes when the value is 60 or more, otherwise the seconds
     * with a trailing space; for example, 125 gives "2" and 45 gives "45 ". formatTimeUnit picks
     * its label with the same 60 threshold.
     */
    private String formatMinutes(int sec) {
        int minutes = sec / 60;
        return minutes >= 1 ? String.valueOf(minutes) : sec % 60 + " ";
    }

    /**
     * Unit label that matches formatMinutes: the min string for 60 or more, otherwise secs.
     */
    private String formatTimeUnit(int sec, Context context) {
        return String.valueOf(context.getString(sec / 60 >= 1 ? R.string.min : R.string.secs));
    }

    /**
     * Runs InstructionLoader once, on first access. Later getInstruction calls return that same
     * result, including null.
     */
    private final Lazy instructionLazy = LazyKt.lazy(new InstructionLoader());

    private Instruction getInstruction() {
        return (Instruction) instructionLazy.getValue();
    }


    /**
     * Workout data for the move list and the exercise screen; null until loadWorkoutVo succeeds.
     */
    private WorkoutVo workoutVo;

    /**
     * Queries WorkoutRepository only while workoutVo is null, so repeated calls reuse the first
     * result. A failure is printed and leaves workoutVo null, and the adapter and WorkoutMath then
     * receive that null.
     */
    private void loadWorkoutVo() {
        try {
            if (null == workoutVo) {
                workoutVo = WorkoutRepository.getInstance().getWorkout(AppContextHolder.INSTANCE.getAppContext(), workoutId, workoutDay);
            }
            logInfo("workoutVo: " + workoutVo);
            logInfo("workoutId: " + workoutId + " - " + workoutDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True while the download runs unseen behind the intro panel. It turns false when the user
     * taps the bottom button or the progress bar; after that, progress is drawn and a finished
     * download switches to the list.
     */
    private boolean silentDownload = true;


    /**
     * Listens for the four download actions on the local broadcaster. The receiver hands them to
     * onReceive, and onDestroy unregisters it.
     */
    private void registerDownloadReceiver() {
        broadcastReceiver = new WeakActionReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY");
        LocalBroadcaster.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Sets planType from getPlanType and fills the title and description for that plan. It then
     * asks NotificationChannels for the plan's exercises and sums them: minutes are the sum of
     * count, and kcal is the sum of count times calPerMinute, each cast to int. Example: two items
     * with count 5 and calPerMinute 4.5 give 10 minutes and 45 kcal.
     */
    private void loadPlanTexts(Context context) {
        switch (planType = getPlanType()) {
            case 1:
                this.planTexts.put("title", context.getString(R.string.morning));
                this.planTexts.put("desc", context.getString(R.string.des_morning));
                break;
            case 2:
                this.planTexts.put("title", context.getString(R.string.sleep_workout));
                this.planTexts.put("desc", context.getString(R.string.des_sleep));
                break;
            case 3:
                this.planTexts.put("title", context.getString(R.string.face_yoga_des_short));
                this.planTexts.put("desc", context.getString(R.string.slim_face_des));
                break;
            case 4:
                this.planTexts.put("title", context.getString(R.string.double_chin));
                this.planTexts.put("desc", context.getString(R.string.double_chin_des));
                break;
            case 5:
                this.planTexts.put("title", context.getString(R.string.fat_burning_hiit));
                this.planTexts.put("desc", context.getString(R.string.fat_burning_hiit_short_des));
                break;
            case 6:
                this.planTexts.put("title", context.getString(R.string.only_4_moves_abs_name));
                this.planTexts.put("desc", context.getString(R.string.only_4_moves_abs_des));
                break;
            // An unknown id leaves planTexts empty, so setupViews sets the title and description
            // to null.
            default:
                this.planType = 0;
                break;
        }
        // The filled planTexts map is passed along with the index; a null result leaves all three
        // plan sums at 0.
        ArrayList<ExerciseItem> exercises = NotificationChannels.getExercises(context, this.planType, this.planTexts);
        float totalKcal = 0.0f;
        float totalMinutes = 0.0f;
        if (exercises != null) {
            planCount = exercises.size();
            for (ExerciseItem item : exercises) {
                totalMinutes += (float) item.count;
                totalKcal += item.count * item.calPerMinute;
            }
        }

        planKcal = (int) totalKcal;
        planMinutes = (int) totalMinutes;
        logInfo("kcal min count: " + this.planKcal + " - " + this.planMinutes + " - " + this.planCount);
    }


    /**
     * Colours the background and system bars by source, then fills the header. Plan sources use
     * the plan texts and a local icon; other sources use the Instruction and a remote image. A
     * daily workout with no Instruction returns right after colouring, so the back, start and
     * bottom-button listeners are not attached.
     */
    @SuppressLint("SetTextI18n")
    private void setupViews() {
        int statusBarColor = 0;
        if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
            rootView.setBackgroundResource(R.drawable.bg_daily);
            statusBarColor = R.color.colorPrimaryDark;
        } else {
            rootView.setBackgroundResource(R.drawable.plan_bg);
            statusBarColor = R.color.dark_t_1;
        }
        TitleHelper.setStatusBarColor(this, statusBarColor);

        int navBarColor = 0;
        if (Intrinsics.areEqual("type_from_daily", typeFrom)) {
            navBarColor = R.color.blue_1a5cab;
        } else {
            navBarColor = R.color.dark_16131c;
        }
        TitleHelper.setNavigationBarColor(this, navBarColor);


        // This is the first getInstruction call, so it triggers the lazy load with the workoutId
        // that readIntentData set.
        if (Intrinsics.areEqual(typeFrom, "type_from_daily") && getInstruction() == null) {
            logInfo("setTitle:workoutData == null ");
            return;
        }
        ((ImageView) findCachedView(ViewIds.ivBack)).setOnClickListener(this);
        ((ImageView) findCachedView(ViewIds.ivBack1)).setOnClickListener(this);

        adEnabled = ActivityLauncher.getBoolean(this, null);
        if (Intrinsics.areEqual(typeFrom, "type_from_plan")) {
            loadPlanTexts(this);

            String title = planTexts.get("title");
            String desc = planTexts.get("desc");

            // Upper-casing with Locale.ENGLISH gives the same letters whatever the device locale.
            titleTv.setText(title != null ? title.toUpperCase(Locale.ENGLISH) : null);
            tvActionName.setText((title != null) ? title.toUpperCase(Locale.ENGLISH) : null);
            contentTv.setText(desc);
            tvActionDesc.setText(desc);

            // Plan headers use the rounded-corner view with a local icon; the other branch swaps
            // the two views' visibility and loads a remote image.
            ivAction.setVisibility(View.INVISIBLE);
            ivActionCorner.setVisibility(View.VISIBLE);

            ivActionCorner.setCornerSize(16);
            ivActionCorner.setImageResource(actionIconRes);
        } else {
            ivActionCorner.setVisibility(View.INVISIBLE);
            ivAction.setVisibility(View.VISIBLE);
            titleTv.setText(getInstruction() != null && getInstruction().getTitle() != null ? getInstruction().getTitle().toUpperCase(Locale.ENGLISH) : null);
            tvActionName.setText(getInstruction() != null && getInstruction().getTitle() != null ? getInstruction().getTitle().toUpperCase(Locale.ENGLISH) : null);
            contentTv.setText(getInstruction() != null ? getInstruction().getDesc() : null);
            tvActionDesc.setText(getInstruction() != null ? getInstruction().getDesc() : null);

            ImageLoader.load(this, ActionImageHelper.instance.imageUrl(this, workoutId)).into(ivAction);
        }


        // Debounced tap on the start text. StartClickAction starts without result-back and logs
        // list_start.
        ClickUtils.setDebouncedClick(startBtnTv, 0L, new StartClickAction(), 1, null);

        ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setOnClickListener(this);
        ((FrameLayout) findCachedView(ViewIds.lyProgress)).setOnClickListener(this);
    }

    /**
     * Function1 handed to ClickUtils. invoke casts the clicked view to TextView and returns Unit,
     * as the Kotlin function type expects.
     */
    private class StartClickAction extends Lambda implements Function1 {

        StartClickAction() {
            super(1);
        }

        @Override
        public Object invoke(Object view) {
            click((TextView) view);
            return Unit.INSTANCE;
        }

        public final void click(TextView it) {
            checkAdThenStart(false);
            logListStart();

        }
    }

    /**
     * Function0 behind instructionLazy. It reads workoutId when first invoked, so getInstruction
     * must not run before readIntentData has set it.
     */
    private final class InstructionLoader extends Lambda<Instruction> implements Function0<Instruction> {

        InstructionLoader() {
            super(0);
        }

        @Override
        public final Instruction invoke() {
            return createInstruction(DailyWorkoutListActivity.this, DailyWorkoutListActivity.this, workoutId);
        }
    }

    /**
     * Empty body: the debug messages that callers build are discarded.
     */
    private void logDebug(String msg) {
    }

    /**
     * Empty body: the info messages that callers build are discarded.
     */
    private void logInfo(String msg) {
    }

    /**
     * Daily sources only. The event value joins the group name, workout id and gender tag with
     * underscores, and nothing is logged when GroupUtils knows no workout for the id.
     */
    private void logWorkoutStart() {
        if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
            Workout workout = GroupUtils.getWorkout(workoutId);
            if (workout != null) {
                AnalyticsUtils.logEvent(this, "workout_start", GroupUtils.getGroupName(this, workout.getId()) + "_" + workoutId + "_" + genderTag);
            }
        }
    }

    /**
     * Same gate as logWorkoutStart, but the value ends with moduleName instead of the gender tag.
     */
    private void logWorkoutShow() {
        if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
            Workout workout = GroupUtils.getWorkout(workoutId);
            if (workout != null) {
                AnalyticsUtils.logEvent(this, "workout_show", GroupUtils.getGroupName(this, workout.getId()) + "_" + workoutId + "_" + moduleName);
            }
        }
    }

    /**
     * Like logWorkoutStart but sent through logEventNow, under the list_start name.
     */
    private void logListStart() {
        if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
            Workout workout = GroupUtils.getWorkout(workoutId);
            if (workout != null) {
                AnalyticsUtils.logEventNow(this, "list_start", GroupUtils.getGroupName(this, workout.getId()) + "_" + workoutId + "_" + genderTag);
            }
        }
    }

    /**
     * Like logWorkoutShow but sent through logEventNow, under the list_show name.
     */
    private void logListShow() {
        if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
            Workout workout = GroupUtils.getWorkout(workoutId);
            if (workout != null) {
                AnalyticsUtils.logEventNow(this, "list_show", GroupUtils.getGroupName(this, workout.getId()) + "_" + workoutId + "_" + moduleName);
            }
        }
    }

    /**
     * Hides both the button and progress layouts and clears the button icon, then shows what the
     * status asks for. It does nothing while the activity is finishing or destroyed, so late
     * broadcasts leave the views alone. In the downloading state, progress above 100 leaves both
     * layouts hidden. The error state also sets the retry icon and, when offline, shows a
     * snackbar.
     */
    private void setBtnStatus(int status, int progress) {
        if (!(isFinishing() || isDestroyed())) {
            currentStatus = status;

            ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setVisibility(View.GONE);
            ((FrameLayout) findCachedView(ViewIds.lyProgress)).setVisibility(View.GONE);
            ((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            if (status == statusNormal) {
                logInfo("setBtnStatus: STATUS_NORMAL");
                ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).setText(getString(R.string.start));
                ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setBackgroundResource(R.drawable.bg_do_action_round_btn_ripple);
            } else if (status == statusDownloading) {
                logInfo("setBtnStatus: STATUS_DOWNLOADING");
                if (progress <= 100) {
                    ((FrameLayout) findCachedView(ViewIds.lyProgress)).setVisibility(View.VISIBLE);
                    ((TextView) findCachedView(ViewIds.tvProgress)).setText(getResources().getString(R.string.downloading) + "(" + progress + "%)");
                    ((ProgressBar) findCachedView(ViewIds.progressBar)).setProgress(progress);
                }
            } else if (status == statusError) {
                logInfo("setBtnStatus: error");
                ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).setText(getString(R.string.retry));
                ((FrameLayout) findCachedView(ViewIds.bottomBtnLy)).setBackgroundResource(R.drawable.bg_do_action_round_btn_ripple_retry);
                Drawable drawable = ContextCompat.getDrawable(DailyWorkoutListActivity.this, R.drawable.daily_retry);
                ((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    // The action name passed here is the retry action that onReceive answers with
                    // downloadWorkout(true).
                    showSnack(false, 11, false, "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY");
                }
            }
        }
    }


    /**
     * The premium check applies only when startDelay is false. snackBar is null until late in
     * onCreate, and showWorkoutList runs earlier, so an offline error found during creation shows
     * no snackbar.
     */
    private void showSnack(boolean startDelay, int position, boolean force, String actName) {
        if (!startDelay && ActivityLauncher.isPremium(this)) {
            return;
        }
        if (snackBar != null) {
            snackBar.show(startDelay, position, force, actName);
        }
    }

    /**
     * 默认展示课程说明页面，如果已下载直接展示已下载课程列表
     */
    private void showWorkoutList(boolean showWorkout) {
        Integer count = null;
        // Downloaded path: swaps to the list and builds the adapter once from workoutVo, reusing
        // it on later calls such as from onActivityResult. It then fills time, calories and move
        // count from the downloaded data.
        if (showWorkout) {
            logInfo("showWorkoutList: true");
            introLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            loadWorkoutVo();

            ((RecyclerView) findCachedView(ViewIds.rvWorkout)).setLayoutManager(new LinearLayoutManager(this));
            if (adapter == null) {
                adapter = new ActionListAdapter(workoutVo);
            }
            ((RecyclerView) findCachedView(ViewIds.rvWorkout)).setAdapter(adapter);
            if (adapter != null) {
                adapter.setListener(this);
            }
            int minutes = WorkoutMath.minutes(workoutVo);
            timeTv.setText(formatMinutes(minutes));
            timeTvUnit.setText(formatTimeUnit(minutes, this));
            calories = WorkoutMath.calories(workoutVo);
            // Special workouts hide the calorie group and move the two guidelines to 30% and 70%,
            // so the remaining two stats spread across the row.
            boolean isSpecialPage = GroupUtils.isSpecial(this, (int) workoutId);
            if (isSpecialPage) {
                groupCal1.setVisibility(View.GONE);
                gl2.setGuidelinePercent(0.3f);
                gl3.setGuidelinePercent(0.7f);
            } else {
                calTv.setText(NumberFormatter.formatCalories(calories));
            }
            if (workoutVo != null) {
                List<ActionListVo> dataList = workoutVo.getDataList();
                if (dataList != null) {
                    count = dataList.size();
                }
            }
            exerciseCountTv.setText(String.valueOf(count));

            logInfo("下载的kcal min: " + WorkoutMath.calories(workoutVo) + " - " + WorkoutMath.minutes(workoutVo) + "}");

            logListShow();
        } else if (!showWorkout) {
            logInfo("showWorkoutList: false");
            introLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);

            if (!Intrinsics.areEqual(typeFrom, "type_from_plan") && (int) workoutId != 266) {
                double statsCalories = StatsHelper.instance.calories(this, workoutName);
                tvCal1.setText(NumberFormatter.formatCalories(statsCalories));
                calories = statsCalories;
                final int minutes = StatsHelper.instance.minutes(this, workoutName);
                tvTime1.setText(formatMinutes(minutes));
                tvTime1Unit.setText(formatTimeUnit(minutes, this));

                tvCount1.setText(String.valueOf(StatsHelper.instance.count(this, workoutName)));
            } else {
                tvCal1.setText("≈ " + planKcal);
                tvTime1.setText(formatMinutes(planMinutes * 60));
                tvTime1Unit.setText(formatTimeUnit(planMinutes * 60, this));
                tvCount1.setText(String.valueOf(planCount));
                calories = planKcal;
            }
            boolean isSpecialPage = GroupUtils.isSpecial(this, (int) workoutId);
            if (isSpecialPage) {
                groupCal2.setVisibility(View.GONE);
                gl22.setGuidelinePercent(0.3f);
                gl32.setGuidelinePercent(0.7f);
            }


            // Starts the silent background download. Its broadcasts either reset the button or
            // switch to the list in onReceive.
            downloadWorkout(false);

            logWorkoutShow();
        }
    }


    /**
     * Shows the full-screen ad on the first start tap when both ad switches and isAdAllowed agree,
     * and starts the exercise from the ad's callback. Any later tap, or a refused ad, goes
     * straight to clickStart. adAttempts is raised before the ad is shown, so a tap during the ad
     * does not show another.
     */
    private void checkAdThenStart(final boolean resultBack) {
        final AdManager adManager = AdManager.getInstance(this);
        if (adManager.isFullAdEnabled(this) && AdManager.isSplashAdEnabled(this) && this.adAttempts == 0) {
            if (AdManager.isAdAllowed(this)) {
                ++this.adAttempts;
                adManager.showFullAd(this, () -> startAfterAd(adManager, this, resultBack));
                return;
            }
        }
        clickStart(resultBack);
    }

    /**
     * Callback after the ad: reports the ad as shown, clears AdManager's state, then starts with
     * the resultBack value that the tap chose.
     */
    private static void startAfterAd(final AdManager adManager, final DailyWorkoutListActivity activity, final boolean resultBack) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        adManager.onAdShown(activity);
        adManager.clear();
        activity.clickStart(resultBack);
    }

    /**
     * Static bridges into private members; InstructionLoader reaches loadInstruction through
     * createInstruction.
     */
    public static final Instruction createInstruction(final DailyWorkoutListActivity dailyWorkoutListActivity, final Context context, final long workoutId) {
        return dailyWorkoutListActivity.loadInstruction(context, workoutId);
    }

    public static final long getWorkoutIdOf(final DailyWorkoutListActivity dailyWorkoutListActivity) {
        return dailyWorkoutListActivity.workoutId;
    }

    public static final void logListStartFor(final DailyWorkoutListActivity dailyWorkoutListActivity) {
        dailyWorkoutListActivity.logListStart();
    }

    /**
     * Progress, success and error broadcasts are ignored unless their workoutId extra equals this
     * screen's id; the retry action has no id check. On success, a silent download only restores
     * Start, otherwise the list is shown, and analytics follow. An error triggers up to
     * maxRetryCount automatic downloads before the failure is shown, or only flagged when silent,
     * and then reported.
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        Intrinsics.checkNotNullParameter(action, "action");
        int progress;
        if (Intrinsics.areEqual("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING", action)) {
            // When the intent is present, getLongExtra returns a value, so the null test covers
            // only a null intent.
            Long value = intent != null ? (Long) intent.getLongExtra("workoutId", 0L) : null;
            if (value == null || value != this.workoutId) {
                return;
            }
            progress = (intent != null ? intent.getIntExtra("progress", 0) : 0);
            // Only rising progress is drawn. lastProgress is reset by a manual re-download only, so
            // an automatic retry's reports are dropped until they pass the last value drawn.
            if (isRetry && retryCount == 3) {
                this.lastProgress = 0;
            }
            // While silent, reports are skipped and lastProgress does not move. Once the user
            // unhides the download, the first report above the old value is drawn.
            if (!silentDownload && (this.lastProgress < progress)) {
                setBtnStatus(statusDownloading, progress);
                lastProgress = progress;
            }
        } else if (Intrinsics.areEqual("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK", action)) {
            Long value = intent != null ? (Long) intent.getLongExtra("workoutId", 0L) : null;
            if (value == null || value != this.workoutId) {
                return;
            }
            // Silent success keeps the intro panel. The next bottom-button tap then finds the
            // course downloaded and starts it for result.
            if (this.silentDownload) {
                setBtnStatus(statusNormal, 0);
            } else {
                showWorkoutList(true);
            }
            if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
                AnalyticsUtils.logEvent(this, "课程下载成功数", "");
            }
            logDebug("下载成功: " + retryCount);
            DownloadTracker.onDownloadOk(workoutId);
            DeviceUtils.log(this.logTag, "downloadOk . SilentDownload: " + this.silentDownload);
        } else if (Intrinsics.areEqual("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR", action)) {
            Long value = intent != null ? (Long) intent.getLongExtra("workoutId", 0L) : null;
            String message = intent != null ? intent.getStringExtra("key_error") : null;

            if (value == null || value.longValue() != workoutId) {
                return;
            }
            // Example: the first error gives 0 < 2, so a new download starts and retryCount
            // becomes 1. The second error starts another and makes it 2. The third error takes the
            // final-failure branch.
            if (retryCount < this.maxRetryCount) {
                downloadWorkout(false);

                ++retryCount;
                DeviceUtils.log(logTag, "重试次数: " + retryCount);
            } else {
                // When silent, the failure is only flagged; onClick turns the next Start tap into
                // the error state.
                if (!silentDownload) {
                    setBtnStatus(statusError, 0);
                } else {
                    onlyShowFailed = true;
                }
                logDebug("下载最终失败: " + message);
                if (Intrinsics.areEqual(typeFrom, "type_from_daily")) {
                    AnalyticsUtils.logEvent(this, "课程下载失败数", "出错原因:" + message);
                }
                DownloadTracker.onDownloadError(workoutId, message);
            }

            DeviceUtils.log(this.logTag, "DOWNLOAD_ERROR");
        } else if (Intrinsics.areEqual("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY", action)) {
            // Resets downloadAttempts and lastProgress but not retryCount. Once both automatic
            // retries are used, an error after a manual retry goes straight to the final-failure
            // branch.
            downloadWorkout(true);
        }
    }

    @Override
    public String getPageName() {
        return "daily锻炼列表页";
    }

    /**
     * Returns null when the id is not in the layout. Null results are not cached, so each call for
     * a missing id repeats findViewById. Callers in this class cast the result directly.
     */
    public View findCachedView(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            }
        }
        return view;
    }

    // ActionListAdapter.OnItemClickListener
    @Override
    public void onItemClick(View view, int position) {
        // Opens the intro for the tapped move at its adapter position. Negative positions, such as
        // RecyclerView.NO_POSITION, are ignored.
        if (view != null) {
            if (position >= 0) {
                DailyWorkoutIntroActivity.launch(this, workoutVo, workoutDay, position, typeFrom);
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // -1 is Activity.RESULT_OK. The list is rebuilt so its figures are redrawn after an
        // exercise session.
        if (request == requestCode && result == -1) {
            logInfo("onActivityResult: 从锻炼页返回");
            showWorkoutList(true);
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager may consume the back press; only when it does not does the activity go back.
        if (AdManager.getInstance(this).consumeBackPress()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back icons route to onBackPressed. If the course is downloaded, the bottom button starts
     * for result while silent and starts directly otherwise. If it is not downloaded, the tap
     * makes the download visible: a Retry label re-downloads, a Start label after a silent failure
     * shows the error, a running download is left alone, and otherwise the progress bar appears at
     * 0. Tapping the progress bar also ends silent mode.
     */
    @Override
    public void onClick(View v) {
        Context context = v != null ? v.getContext() : null;
        Integer viewId = v != null ? v.getId() : null;
        if ((viewId == null || viewId != R.id.iv_back) && (viewId == null || viewId != R.id.iv_back1)) {
            if (viewId != null && viewId == R.id.bottom_btn_ly) {
                if (silentDownload && DownloadUtils.isDownloaded(this, workoutId)) {
                    checkAdThenStart(true);
                    logListStart();
                } else {
                    if (DownloadUtils.isDownloaded(this, workoutId)) {
                        checkAdThenStart(false);
                    } else {
                        logInfo("onClick: 没下载好");
                        silentDownload = false;

                        // The current label selects the branch: matching the retry string means
                        // setBtnStatus last applied the error state.
                        boolean isRetry = Intrinsics.areEqual(((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).getText(), context != null ? context.getResources().getString(R.string.retry) : null);

                        if (isRetry) {
                            logInfo("onClick: 再次下载");
                            setBtnStatus(statusDownloading, 0);
                            downloadWorkout(true);
                            return;
                        } else if (onlyShowFailed && Intrinsics.areEqual(((AppCompatTextView) findCachedView(ViewIds.tvBottomBtn)).getText(), context != null ? context.getResources().getString(R.string.start) : null)) {
                            setBtnStatus(statusError, 0);
                            logWorkoutStart();
                            logInfo("onClick: 只展示失败状态");
                            return;
                        } else if (currentStatus == statusDownloading) {
                            return;
                        } else {
                            // The silent download keeps running. Its progress reports now reach
                            // setBtnStatus, and success shows the list.
                            setBtnStatus(statusDownloading, 0);
                        }
                    }
                    logWorkoutStart();
                }
            } else if (viewId != null && viewId == R.id.ly_progress) {
                silentDownload = false;
                if (currentStatus != statusDownloading) {
                    setBtnStatus(statusDownloading, 0);
                }
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Order matters here. Views are bound before setupViews and showWorkoutList write to them. The
     * receiver is registered before showWorkoutList can start a download, so its broadcasts reach
     * onReceive. workoutName is set before the intro panel reads stats by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.initAds(this);
        setContentView(R.layout.activity_daily_workout_list);
        if (readIntentData()) {
            // Workout 266 gets no name lookup; showWorkoutList also treats it like a plan and uses
            // the plan sums.
            if ((int) workoutId != 266) {
                Workout workout = GroupUtils.getWorkout(workoutId);
                if (workout != null) {
                    workoutName = workout.name();
                }
            }
            // Gender 0 maps to the male tag and any other value to the female tag; the tag ends
            // the start analytics values.
            genderTag = ActivityLauncher.getGender(this) == 0 ? "男" : "女";
            bindViews();
            registerDownloadReceiver();

            setupViews();

            showWorkoutList(DownloadUtils.isDownloaded(this, workoutId));

            snackBar = new SnackBarHelper(mSnackBarContainer);
            loadFullAd();
        }
    }


    /**
     * Releases adapter resources, pauses Glide, and detaches the listener and adapter so the
     * RecyclerView keeps no path back to this activity. Exceptions are swallowed so
     * super.onDestroy and unregistering still run. The receiver exists, and is unregistered, only
     * when readIntentData succeeded.
     */
    @Override
    protected void onDestroy() {
        try {
            if (adapter != null) {
                adapter.releaseAll();
            }
            Glide.with(this).pauseRequests();
            if (this.adapter != null) {
                this.adapter.setListener(null);
            }

            RecyclerView view = (RecyclerView) findCachedView(ViewIds.rvWorkout);
            if (view != null) {
                view.setAdapter(null);
            }

            ViewGroup viewGroup = (RecyclerView) findCachedView(ViewIds.rvWorkout);
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        } catch (final Exception ignore) {
        }
        onlyShowFailed = false;
        super.onDestroy();
        if (broadcastReceiver == null) {
            return;
        }
        if (broadcastReceiver != null) {
            WeakActionReceiver receiver;
            if (broadcastReceiver == null) {
                Intrinsics.throwUninitializedPropertyAccessException("actBroadCastReceiver");
                receiver = null;
            } else {
                receiver = broadcastReceiver;
            }
            LocalBroadcaster.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache when the system is low on memory.
        Glide.get(this).clearMemory();
    }

    /**
     * Pauses whatever the adapter runs while the activity is out of the foreground; onResume
     * resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (adapter != null) {
            adapter.pauseAll();
        }
    }

    /**
     * Mirrors onPause: marks the activity as resumed and resumes the adapter if it has been built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (adapter != null) {
            adapter.resumeAll();
        }
    }


}
