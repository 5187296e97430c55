/*
 * Runs one exercise screen. It binds the views, shows either a timed/normal control set or a
 * counting result set, and moves progress forward on each TimerTickEvent delivered through
 * EventBus. setupPage resets shared counters through bindActionData and resetState, sizes the
 * progress layout, then lets the announcer finish before progress resumes and the pre-start
 * countdown begins. onTimerEvent uses up countdownTicks first, then increments tickCount and
 * either advances progress itself (time-based) or passes the tick to the announcer with a listener
 * that maps it to progress. Most buttons share one click listener whose branches post EventBus
 * events.
 */
package app.exercise.ui;

import config.BuildFlags;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import app.events.ActionChangeEvent;
import app.event.SkipRestEvent;
import app.events.TimerControlEvent;
import app.event.TimerTickEvent;

import app.model.ActionStep;

import app.voice.VoiceOutput;

import app.util.EventLogger;

import app.base.StringDecoder;
import app.callback.StringCallback;
import app.countdown.AnimatorHelper;
import app.countdown.BaseAnnouncer;
import app.countdown.CountingAnnouncer;
import app.config.DensityUtils;
import app.countdown.SafeClickListener;
import app.countdown.CountdownMode;

import ui.dialogs.MessagePopup;
import ui.dialogs.SettingsDialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workoutprocesslib.view.ProgressLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 核心锻炼界面，管理运动状态
 */
public class ExerciseFragment extends BaseExerciseFragment {
    /**
     * Used as the log tag in showCountdown.
     */
    public static final String TAG = StringDecoder.decode("", "");


    protected boolean isFinished = false;
    /**
     * Set by readNormalMode in setupPage; if it or isTimeBased is true, the
     * info/progress/navigation group is shown, and if both are false the
     * result/back/skip/replay/help group is shown instead.
     */
    protected boolean isNormalMode = false;
    /**
     * Copied from timer.isTimeBased() in bindActionData; when true, each counted tick advances
     * progress directly instead of going through announcer.onStep.
     */
    protected boolean isTimeBased;
    /**
     * Read once per setup and passed to announcer.onStep together with the live
     * checkVoiceEnabled() value.
     */
    protected boolean isVoiceEnabled;
    /**
     * Elapsed units of the current action: zeroed in resetState, incremented once per tick in
     * time-based mode (and mirrored into timer.elapsed), or set to tick - 1 by the progress
     * listener in normal mode.
     */
    protected int progress;
    // 开始前的倒计时次数，-1 表示不倒计时
    protected int countdownTicks = 3;

    protected ConstraintLayout rootLayout;
    protected FloatingActionButton exitButton;
    protected FloatingActionButton fabNext;
    protected ImageView closeIcon;
    protected ImageView hintIcon;
    protected ImageView settingsIcon;
    protected ProgressLayout progressLayout;
    protected TextView countText;
    protected TextView tipText;
    protected TextView titleText;
    protected TextView totalTimeText;
    protected TextView leftTimeText;
    protected TextView timeText;
    protected TextView nameText;
    protected View infoLayout;
    protected View prevButton;
    protected View pauseButton;
    protected View nextButton;
    protected TextView countdownText;
    protected View resultView;
    protected View backButton;
    protected View skipButton;
    protected View replayButton;
    protected View helpButton;
    protected View bottomView;
    /**
     * Created lazily by showPopup and nulled by dismissPopup, so the next showPopup builds and
     * anchors a fresh popup.
     */
    private MessagePopup tipPopup;

    @Override
    public int getLayoutId() {
        return LayoutIds.exerciseLayout;
    }

    /**
     * A missing id leaves its field null, which is why later code null-checks most views; a view
     * of a different type than the cast throws ClassCastException. actionPlayView, progressBar and
     * contentContainer are fields of the base class filled here.
     */
    @Override
    public void bindViews() {
        rootLayout = (ConstraintLayout) findViewById(ViewIds.rootLayout);
        closeIcon = (ImageView) findViewById(ViewIds.closeIcon);
        actionPlayView = (ActionPlayView) findViewById(ViewIds.actionPlayView);
        infoLayout = findViewById(ViewIds.infoLayout);
        exitButton = (FloatingActionButton) findViewById(ViewIds.exitButton);
        titleText = (TextView) findViewById(ViewIds.titleText);
        progressLayout = (ProgressLayout) findViewById(ViewIds.progressLayout);
        totalTimeText = (TextView) findViewById(ViewIds.totalTimeText);
        leftTimeText = (TextView) findViewById(ViewIds.leftTimeText);
        timeText = (TextView) findViewById(ViewIds.timeText);
        nameText = (TextView) findViewById(ViewIds.nameText);
        countText = (TextView) findViewById(ViewIds.countText);
        tipText = (TextView) findViewById(ViewIds.tipText);
        hintIcon = (ImageView) findViewById(ViewIds.hintIcon);
        settingsIcon = (ImageView) findViewById(ViewIds.settingsIcon);
        fabNext = (FloatingActionButton) findViewById(ViewIds.fabNext);
        prevButton = findViewById(ViewIds.prevButton);
        pauseButton = findViewById(ViewIds.pauseButton);
        nextButton = findViewById(ViewIds.nextButton);
        countdownText = (TextView) findViewById(ViewIds.countdownText);
        resultView = findViewById(ViewIds.resultView);
        backButton = findViewById(ViewIds.backButton);
        skipButton = findViewById(ViewIds.skipButton);
        replayButton = findViewById(ViewIds.replayButton);
        helpButton = findViewById(ViewIds.helpButton);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        contentContainer = (ViewGroup) findViewById(ViewIds.contentContainer);
        bottomView = findViewById(ViewIds.bottomView);
    }

    @Override
    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Order matters: readNormalMode must run before bindActionData because showActionName reads
     * isNormalMode, and the visibility block must follow bindActionData because that is where
     * isTimeBased is set.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupPage() {
        super.setupPage();

        isFinished = false;
        // Returning here leaves every listener unattached and the announcer not started.
        if (!isViewReady()) {
            return;
        }

        CountdownMode.INSTANCE.setMode(1);
        setupRoot(rootLayout);
        isNormalMode = readNormalMode();
        bindActionData();


        // The exit button exists only when popups are enabled by build flag.
        if (exitButton != null) {
            if (BuildFlags.popupEnabled) {
                exitButton.setVisibility(View.VISIBLE);
            } else {
                exitButton.setVisibility(View.GONE);
            }
        }

        // Both groups are always written, so re-running setup for a new action flips the whole
        // screen consistently.
        if (isNormalMode || isTimeBased) {
            if (infoLayout != null) {
                infoLayout.setVisibility(View.VISIBLE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (totalTimeText != null) {
                totalTimeText.setVisibility(View.VISIBLE);
            }
            if (leftTimeText != null) {
                leftTimeText.setVisibility(View.VISIBLE);
            }
            if (prevButton != null) {
                prevButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(View.VISIBLE);
            }
            if (fabNext != null) {
                fabNext.setVisibility(View.VISIBLE);
            }
            if (resultView != null) {
                resultView.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }
            if (replayButton != null) {
                replayButton.setVisibility(View.GONE);
            }
            if (helpButton != null) {
                helpButton.setVisibility(View.GONE);
            }
        } else {
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                // INVISIBLE rather than GONE keeps the progress layout's space, so the surrounding
                // constraints stay put.
                progressLayout.setVisibility(View.INVISIBLE);
            }
            if (totalTimeText != null) {
                totalTimeText.setVisibility(View.GONE);
            }
            if (leftTimeText != null) {
                leftTimeText.setVisibility(View.GONE);
            }
            if (prevButton != null) {
                prevButton.setVisibility(View.GONE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(View.GONE);
            }
            if (fabNext != null) {
                fabNext.setVisibility(View.GONE);
            }
            if (resultView != null) {
                resultView.setVisibility(View.VISIBLE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.VISIBLE);
            }
            if (replayButton != null) {
                replayButton.setVisibility(View.VISIBLE);
            }
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
            }
        }

        if (backButton != null) {
            backButton.setOnClickListener(new ButtonClickListener());
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(new ButtonClickListener());
        }
        if (closeIcon != null) {
            // TextUtils.isEmpty treats null as empty, so a missing hint also hides the close icon.
            if (TextUtils.isEmpty(timer.getHint(getActivity()))) {
                closeIcon.setVisibility(View.GONE);
            } else {
                closeIcon.setVisibility(View.VISIBLE);
            }
            closeIcon.setOnClickListener(new ButtonClickListener());
        }
        if (hintIcon != null) {
            hintIcon.setOnClickListener(new ButtonClickListener());
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new ButtonClickListener());
        }
        if (fabNext != null) {
            fabNext.setOnClickListener(new ButtonClickListener());
        }
        if (bottomView != null) {
            // Subclasses can override showHelpButton to drop the bottom view; it then receives no
            // click listener.
            if (showHelpButton()) {
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setOnClickListener(new ButtonClickListener());
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }

        if (progressLayout != null) {
            progressLayout.setAutoProgress(isAutoProgress());
            // Normal counting mode uses four progress steps per unit, e.g. time 10 with auto
            // progress gives a maximum of 10*4-1 = 39; otherwise the maximum is time-1, e.g. 30
            // gives 29 so progress runs 0..29.
            if (isNormalMode && !isTimeBased) {
                progressLayout.setMaxProgress(
                        timer.getCurrentAction().time * 4
                                - (isAutoProgress() ? 1 : 0)
                );
            } else {
                progressLayout.setMaxProgress(
                        timer.getCurrentAction().time - 1
                );
            }
            progressLayout.setCurrentProgress(0);
        }
        bindProgress(progressBar, contentContainer);
        initClickListeners();
        // resumeProgress runs while countdownTicks is still positive, so the progress layout is
        // not started yet. The first number is shown here, e.g. 3 is shown and 2 remains for the
        // tick handler. With -1 no countdown runs and the announcer speaks at once.
        announcer.announceDelayed(getActivity(), 0, new BaseAnnouncer.CompletionListener() {
            @Override
            public void onComplete() {
                resumeProgress();
                if (countdownTicks > 0) {
                    showCountdown(countdownTicks);
                    countdownTicks--;
                } else {
                    announcer.announce(getActivity());
                }
            }
        });
    }

    /**
     * State 10 and zeroed counters start each action fresh. The countdown is armed only for
     * time-based or timed actions that canStart; -1 makes both setupPage's completion and the tick
     * handler skip it.
     */
    private void resetState() {
        state = 10;
        tickCount = 0;
        progress = 0;
        timer.elapsed = 0;
        if ((isTimeBased || isTimed()) && canStart()) {
            countdownTicks = 3;
        } else {
            countdownTicks = -1;
        }
    }

    /**
     * A new announcer is created on every setup. If the step or action is null the method returns
     * before resetState, so counters keep their previous values and no text is filled.
     */
    private void bindActionData() {
        announcer = createController();
        isVoiceEnabled = readVoiceEnabled();
        isTimeBased = timer.isTimeBased();
        ActionStep step = timer.getCurrentStep();
        ActionListVo vo = timer.getCurrentAction();
        if (step == null || vo == null) {
            return;
        }

        if (titleText != null) {
            titleText.setText(step.title);
        }
        resetState();
        ActionFrames frames = timer.getFrames(timer.getCurrentAction().actionId);
        // Without frames the play view is left with its earlier player and content.
        if (frames != null) {
            actionPlayView.setPlayer(createPlayer());
            actionPlayView.d(frames);
        }
        if (nameText != null) {
            showActionName();
        }
        if (totalTimeText != null) {
            showTotalTime();
        }
        if (leftTimeText != null) {
            showLeftTime(progress);
        }
        if (countText != null) {
            // Shows the 1-based position, e.g. index 0 of 12 steps gives 1, the decoded separator,
            // then 12.
            countText.setText((timer.getIndex() + 1) + StringDecoder.decode("", "") + timer.steps.size());
        }
        if (tipText != null) {
            showTip(step, vo);
        }
        if (timeText != null) {
            showTime(vo.time);
        }
    }

    /**
     * Counting mode builds HTML from the step name, the active colour and the action time. The
     * colour is turned into hex text, given a decoded prefix and parsed back by Color.parseColor,
     * which throws IllegalArgumentException on an invalid colour string.
     */
    public void showActionName() {
        if (isNormalMode || isTimeBased) {
            nameText.setText(timer.getCurrentStep().name);
        } else {
            String temp = timer.getCurrentStep().name + StringDecoder.decode("", "")
                    + Color.parseColor(StringDecoder.decode("", "") + Integer.toHexString(ContextCompat.getColor(getActivity(), StyleIds.active_color))) + StringDecoder.decode("", "") + timer.getCurrentAction().time
                    + StringDecoder.decode("", "");
            nameText.setText(Html.fromHtml(temp));
        }
    }

    protected void showTotalTime() {
        totalTimeText.setText(
                StringDecoder.decode("", "")
                        + timer.getCurrentAction().time + (isTimeBased ? StringDecoder.decode("", "") : ""));
    }

    protected void showLeftTime(int progress) {
        // Left time is total minus progress, e.g. time 30 and progress 12 shows 18.
        int totalTime = timer.getCurrentAction().time;
        int leftTime = totalTime - progress;
        leftTimeText.setText(
                leftTime + (isTimeBased ? StringDecoder.decode("", "") : ""));
    }

    protected void showTip(ActionStep step, ActionListVo vo) {
        // The tip shows only for steps with hasTip that are not time-based; it uses half the
        // action time with integer division, e.g. 15 gives 7.
        if (step.hasTip && !timer.isTimeBased()) {
            tipText.setVisibility(View.VISIBLE);
            String tip = getCategoryName() + StringDecoder.decode("", "") + (vo.time / 2);
            tipText.setText(tip);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    protected void showTime(int timeSeconds) {
        timeText.setText(StringDecoder.decode("", "") + timeSeconds);
    }

    protected void initClickListeners() {
        // Runs after setupPage's visibility block, so on the first step prev and skip become
        // INVISIBLE whatever that block set; their listeners are still attached.
        if (timer.getIndex() == 0) {
            if (prevButton != null) {
                prevButton.setVisibility(View.INVISIBLE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.INVISIBLE);
            }
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(new ButtonClickListener());
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(new ButtonClickListener());
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(new ButtonClickListener());
        }
        if (replayButton != null) {
            replayButton.setOnClickListener(new ButtonClickListener());
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new ButtonClickListener());
        }
    }

    /**
     * Default hooks for subclasses. Auto progress enlarges the normal-mode maximum by one less
     * step and stops updateProgress from setting the layout position by hand.
     */
    public boolean isAutoProgress() {
        return true;
    }

    protected boolean showHelpButton() {
        return true;
    }

    /**
     * With the default false, only isTimeBased can arm the pre-start countdown.
     */
    protected boolean isTimed() {
        return false;
    }

    protected boolean canStart() {
        return true;
    }

    protected String getCategoryName() {
        return getActivity().getString(StringIds.categoryName);
    }

    /**
     * The announcer drives announceDelayed, onStep and onPhase, so overriding this changes how
     * ticks turn into progress in normal mode.
     */
    protected BaseAnnouncer createController() {
        return new CountingAnnouncer(timer);
    }

    /**
     * Called from the tick handler; state 11 or an unready view skips every update.
     */
    protected void updateProgress() {
        if (state == 11 || !isViewReady()) {
            return;
        }
        if (!isAutoProgress()) {
            if (progressLayout != null) {
                progressLayout.setCurrentProgress(progress);
            }
        }
        if (timer.getCurrentAction() != null) {
            showLeftTime(progress);
        }
        if (progressBar != null) {
            // Secondary progress is the primary value plus the percent done, e.g. primary 40,
            // progress 5, time 20 gives 40+25 = 65. A zero action time throws ArithmeticException,
            // which the tick handler's catch absorbs.
            progressBar.setSecondaryProgress(
                    progressBar.getProgress() + progress * 100 / timer.getCurrentAction().time);
        }
    }

    @Override
    protected void resumeProgress() {
        super.resumeProgress();

        // The layout starts only after the countdown is used up (0 or -1). The position is one
        // behind the counter, so right after resetState it is -1, and progress 5 gives 4.
        if (progressLayout != null && countdownTicks <= 0) {
            if (isNormalMode && !isTimeBased) {
                progressLayout.setCurrentProgress(tickCount - 1);
            } else {
                progressLayout.setCurrentProgress(progress - 1);
            }
            progressLayout.start();
        }
    }

    @Override
    protected void stopProgress() {
        super.stopProgress();

        // Stopping the layout with the base timer keeps its animation from running while paused or
        // finished.
        if (progressLayout != null) {
            progressLayout.stop();
        }
    }

    /**
     * Hook called when the announcer reports a message after the countdown ends; empty here.
     */
    protected void onCountdownEnd() {
    }


    /**
     * Marks the arguments with 1 under a decoded key before posting TimerControlEvent(false,
     * false). A null arguments bundle throws inside the try, so the event is then not posted.
     */
    private void finishWorkout() {
        if (!isViewReady()) {
            return;
        }
        EventLogger.log(getActivity(), StringDecoder.decode("", ""));
        try {
            getArguments().putInt(StringDecoder.decode("", ""), 1);
            EventBus.getDefault().post(new TimerControlEvent(false, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCountdown(int value) {
        Log.d(TAG, StringDecoder.decode("", "") + value);
        try {
            countdownText.setText(value + "");
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;
            // The entrance animation starts from the current text size and is given a quarter of
            // the screen height, e.g. 2000 px gives 500.
            AnimatorHelper.createEntranceAnimator(
                    countdownText,
                    countdownText.getTextSize(),
                    height / 4
            ).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts SkipRestEvent without an argument; postExit posts it with true.
     */
    protected void postSettings() {
        EventBus.getDefault().post(new SkipRestEvent());
    }

    /**
     * One class handles every button by comparing view ids; ids not listed are ignored. Each view
     * gets its own instance.
     */
    private class ButtonClickListener extends SafeClickListener {
        public void onSafeClick(View view) {
            int id = view.getId();
            if (id == ViewIds.closeIcon) {
                postExit();
            } else if (id == ViewIds.hintIcon) {
                showTipDialog();
            } else if (id == ViewIds.settingsIcon) {
                postSettings();
            } else if (id == ViewIds.fabNext) {
                postNextAction();
            } else if (id == ViewIds.backButton) {
                notifyFinish();
            } else if (id == ViewIds.skipButton) {
                onQuitClick();
            } else if (id == ViewIds.replayButton) {
                postNavigate();
            } else if (id == ViewIds.exitButton) {
                onExitRequest();
            } else if (id == ViewIds.pauseButton) {
                postNavigate();
            } else if (id == ViewIds.prevButton) {
                onQuitClick();
            } else if (id == ViewIds.nextButton) {
                postPreviousAction();
            } else if (id == ViewIds.bottomView) {
                onBackClick();
            }
        }
    }

    protected void postExit() {
        EventBus.getDefault().post(new SkipRestEvent(true));
    }

    protected void postNextAction() {
        EventBus.getDefault().post(new ActionChangeEvent());
    }

    protected void postPreviousAction() {
        EventBus.getDefault().post(new ActionChangeEvent());
    }


    protected void onQuitClick() {
        finishWorkout();
    }

    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * Back and the bottom view both end in exitFragment.
     */
    @Override
    public void onBackPressed() {
        exitFragment();
    }

    protected void onExitRequest() {
        EventBus.getDefault().post(new TimerControlEvent());
    }

    /**
     * Also called by the tick handler and showPopup when an action reaches its end, so each end
     * condition posts the same no-argument TimerControlEvent.
     */
    protected void notifyFinish() {
        EventBus.getDefault().post(new TimerControlEvent());
    }

    /**
     * Differs from finishWorkout only in the second flag, (false, true) against (false, false).
     */
    protected void postNavigate() {
        EventBus.getDefault().post(new TimerControlEvent(false, true));
    }

    /**
     * The popup flag is set after the dialog is shown and cleared only in onDismiss; settings
     * changes are ignored here.
     */
    protected void showTipDialog() {
        SettingsDialog dialog = new SettingsDialog(getActivity());
        dialog.setListener(new SettingsDialog.OnSettingsChangedListener() {
            @Override
            public void onSettingsChanged() {
            }

            @Override
            public void onDismiss() {
                setPopupShowing(false);
            }
        });
        dialog.showDialog();
        setPopupShowing(true);
    }

    protected void dismissPopup() {
        // When popups are disabled no popup is ever created, so there is nothing to dismiss.
        if (!BuildFlags.popupEnabled) {
            return;
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerTickEvent tickEvent) {
        super.onTimerEvent(tickEvent);
        try {
            // State 11 blocks all counting, including the countdown.
            if (state == 11) {
                return;
            }
            if (isTimeBased || isTimed()) {
                // While countdownTicks is positive each tick only shows the next number and
                // returns without counting.
                if (countdownTicks > 0) {
                    showCountdown(countdownTicks);
                    countdownTicks--;
                    return;
                } else if (countdownTicks == 0) {
                    // Setting -1 makes this branch run once; the tick then falls through and is
                    // counted.
                    countdownTicks = -1;
                    countdownText.setVisibility(View.GONE);
                    announcer.announceWithCallback(getActivity(), new StringCallback() {
                        @Override
                        public void onMessage(String message) {
                            onCountdownEnd();
                        }
                    });
                }
            }
            // The layout may still be stopped because resumeProgress skipped it during the
            // countdown, so the first counted tick starts it.
            tickCount++;
            if (progressLayout != null && !progressLayout.isRunning()) {
                progressLayout.start();
            }
            if (isTimeBased) {
                // Progress advances while it is at most time-1, e.g. time 30 counts 0..29 over 30
                // ticks; the next tick finds 30 and stops and finishes.
                if (progress <= timer.getCurrentAction().time - 1) {
                    updateProgress();
                    progress++;
                    timer.elapsed = progress;
                    announcer.onPhase(getActivity(), progress, isNormalMode, checkVoiceEnabled());
                } else {
                    updateProgress();
                    stopProgress();
                    notifyFinish();
                }
            } else {
                // In normal mode the announcer's tick becomes progress tick-1, and the action ends
                // at tick time+1, e.g. time 10 ends on tick 11 with progress 10. In counting mode
                // the listener does nothing and the popup shows the count.
                BaseAnnouncer.ProgressListener listener = new BaseAnnouncer.ProgressListener() {
                    @Override
                    public void onProgress(int tick) {
                        if (isNormalMode) {
                            progress = tick - 1;
                            updateProgress();
                            if (tick >= timer.getCurrentAction().time + 1) {
                                stopProgress();
                                notifyFinish();
                            }
                        }
                    }
                };
                announcer.onStep(getActivity(), tickCount, isNormalMode, isVoiceEnabled, checkVoiceEnabled(), listener);
                if (!isNormalMode) {
                    showPopup();
                }
            }
        } catch (Exception e) {
            // Any failure skips the rest of this tick after printing it.
            e.printStackTrace();
        }
    }

    protected void showPopup() {
        if (!BuildFlags.popupEnabled) {
            return;
        }
        // Created only once and anchored under the play view, shifted up 70 dp.
        if (tipPopup == null) {
            tipPopup = new MessagePopup(getActivity());
            tipPopup.showAsDropDown(actionPlayView, 0, -DensityUtils.dpToPx(getActivity(), 70.0F));
        }
        boolean isCounting = !isTimeBased && !isNormalMode;
        // Counting mode appends the decoded separator and the tick count to timer.count; other
        // modes show timer.count alone.
        tipPopup.setMessage(timer.count + (isCounting ? StringDecoder.decode("", "") + tickCount : ""));
        // In counting mode every call at 20 ticks or more, including from onResume, posts
        // notifyFinish again.
        if (isCounting && tickCount >= 20) {
            notifyFinish();
        }
    }

    /**
     * Called on every resume, so the popup reappears after the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPopup();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping dismisses the popup, and the next showPopup creates a new one.
        dismissPopup();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the popup and showing rebuilds it, matching the stop and resume pair.
        if (hidden) {
            dismissPopup();
        } else {
            showPopup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops VoiceOutput with the views so speech does not outlive the screen.
        VoiceOutput.instance.stop(getActivity());
    }
}
