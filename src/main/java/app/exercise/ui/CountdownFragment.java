/*
 * Runs a short countdown before an exercise, with the step's frame animation, a count view and
 * voice announcements. Each TimerTickEvent from the event bus lowers remainSeconds by one unless
 * the countdown is finished or pauseState is 11, and the announcer is told the new value; the
 * count view is driven with speed - remainSeconds. The countdown ends through finishAction,
 * reached from the count view's end listener or from buttons, which records the elapsed count,
 * stops the timer and posts FinishEvent. initViews resets remainSeconds, speed, pauseState and the
 * announcer each time the views are set up, before wiring the controls.
 */
package app.exercise.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workoutprocesslib.view.CountDownView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.base.StringDecoder;
import app.countdown.AdManager;
import app.countdown.BaseAnnouncer;
import app.countdown.SafeClickListener;
import app.countdown.StartAnnouncer;
import app.workout.TimerSettings;
import app.timer.event.FinishEvent;
import app.event.SkipRestEvent;
import app.event.TimerTickEvent;
import app.voice.VoiceOutput;
import ui.dialogs.SettingsDialog;

import config.BuildFlags;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class CountdownFragment extends BaseExerciseFragment {
    public static final String SCREEN_NAME = StringDecoder.decode("", "");

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void startWorkout() {
        // onStartClick reaches skipToNext through here.
        skipToNext();
    }

    protected CountDownView countDownView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected FloatingActionButton startFab;
    protected FloatingActionButton toggleFab;
    protected View prevView;
    protected View nextView;
    protected View soundView;
    protected View infoView;
    protected View lockView;
    protected ViewGroup rootLayout;

    /**
     * remainSeconds counts down from speed, so speed - remainSeconds is the elapsed count used for
     * progress and for setElapsedSeconds. Both start at 10 and are reset from getDefaultSpeed() in
     * initViews.
     */
    protected int remainSeconds = 10;
    /**
     * finished stops further tick decrements once finishAction has run; isCounting is copied from
     * isCountingEnabled and passed to the announcer on each tick.
     */
    protected boolean finished = false;
    protected boolean isCounting;
    public int speed = 10;

    private void refreshFrames() {
        // Posting defers the work to a later pass of the UI thread's queue, so adjustHeight reads
        // view heights after layout instead of during initViews; isViewReady is checked again
        // because the runnable runs later.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewReady()) {
                    return;
                }
                adjustHeight();
                TimerSettings settings = timerSettings;
                ActionFrames actionFrames = settings.getActionFrames(
                        settings.getActionVo().actionId);
                if (actionFrames != null) {
                    actionPlayer.setPlayer(getPlayer());
                    actionPlayer.d(actionFrames);
                }
            }
        });
    }

    @Override
    protected void updateProgress() {
        super.updateProgress();

        if (countDownView == null) {
            return;
        }
        // While pauseState is 10 the count view is sent 0; otherwise it gets the elapsed count,
        // e.g. speed 10 and remainSeconds 7 give 3.
        if (pauseState == 10) {
            countDownView.j(0);
        } else {
            countDownView.j(speed - remainSeconds);
        }
    }

    protected boolean isSkippable() {
        return true;
    }

    /**
     * setupCountDown passes this value to setProgressDirection.
     */
    protected int getProgressDirection() {
        return 1;
    }

    /**
     * true yields the pause icon and false the play icon; toggleCountDownPause passes true when it
     * leaves pauseState 11.
     */
    protected int getToggleIcon(boolean paused) {
        if (paused) {
            return DrawableIds.ICON_PAUSE;
        }
        return DrawableIds.ICON_PLAY;
    }

    /**
     * Built fresh in initViews; onTimerEvent calls it after each decrement.
     */
    protected BaseAnnouncer createController() {
        return new StartAnnouncer(timerSettings);
    }

    /**
     * Both speed and remainSeconds are set from this value, so it is the countdown length in timer
     * ticks.
     */
    protected int getDefaultSpeed() {
        return 10;
    }

    /**
     * Must run after initViews sets speed, since setSpeed reads the field. The end listener routes
     * to finishAction, and the line width scales with screen density, e.g. 4.0 * 2.0 = 8 on a
     * density-2.0 screen.
     */
    protected void setupCountDown() {
        if (!isViewReady()) {
            return;
        }
        if (countDownView == null) {
            return;
        }
        countDownView.setProgressDirection(getProgressDirection());
        countDownView.setOnCountdownEndListener(new CountDownView.c() {
            @Override
            public void a() {
                finishAction();
            }
        });
        countDownView.setSpeed(speed);
        float density = getResources().getDisplayMetrics().density;
        countDownView.setProgressLineWidth(density * 4.0F);
        countDownView.setShowProgressDot(false);
    }

    protected void onStartClick() {
        startWorkout();
    }

    protected void onNextClick() {
        finishAction();
    }

    /**
     * From 11 it returns to 10, shows the pause icon and sends the count view the current elapsed
     * count; otherwise it enters 11, shows the play icon and calls i(). onTimerEvent skips its
     * decrement while the state is 11.
     */
    protected void toggleCountDownPause() {
        if (pauseState == 11) {
            pauseState = 10;
            toggleFab.setImageResource(getToggleIcon(true));
            if (countDownView != null) {
                countDownView.j(speed - remainSeconds);
            }
        } else {
            pauseState = 11;
            toggleFab.setImageResource(getToggleIcon(false));
            if (countDownView != null) {
                countDownView.i();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignored when the fragment is not active. Records the elapsed count, e.g. speed 10 and
     * remainSeconds 4 give 6, sets finished so later ticks stop decrementing, stops the timer and
     * the count view, then posts FinishEvent and clears the running flag.
     */
    protected void finishAction() {
        if (!isActive()) {
            return;
        }
        timerSettings.setElapsedSeconds(speed - remainSeconds);
        finished = true;
        stopTimer();
        EventBus.getDefault().post(new FinishEvent());
        timerSettings.running = false;
    }

    protected void onPrevClick() {
        // Posts SkipRestEvent with no argument; onLockClick posts the same event type with true.
        EventBus.getDefault().post(new SkipRestEvent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any voice output still playing for the host context is stopped each time the screen
        // resumes.
        VoiceOutput.instance.stop(getHostContext());
    }

    protected void onFinishClick() {
        finishAction();
    }

    /**
     * Dispatches every countdown control; initViews creates a new instance per view. The mapping
     * is: start button to onNextClick, toggle button to toggleCountDownPause, previous to
     * onFinishClick, next to onStartClick, sound to onLockClick, info to showHelpDialog, lock to
     * onPrevClick.
     */
    private class ControlClickListener extends SafeClickListener {

        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == ViewIds.COUNTDOWN_START_FAB) {
                onNextClick();
            } else if (id == ViewIds.COUNTDOWN_TOGGLE_FAB) {
                toggleCountDownPause();
            } else if (id == ViewIds.COUNTDOWN_PREV) {
                onFinishClick();
            } else if (id == ViewIds.COUNTDOWN_NEXT) {
                onStartClick();
            } else if (id == ViewIds.COUNTDOWN_SOUND) {
                onLockClick();
            } else if (id == ViewIds.COUNTDOWN_INFO) {
                showHelpDialog();
            } else if (id == ViewIds.COUNTDOWN_LOCK) {
                onPrevClick();
            }
        }
    }

    /**
     * Marks the dialog as showing right after display and clears the mark from onDismiss; settings
     * changes need no handling here.
     */
    protected void showHelpDialog() {
        SettingsDialog dialog = new SettingsDialog(getHostContext());
        dialog.setListener(new SettingsDialog.OnSettingsChangedListener() {
            @Override
            public void onSettingsChanged() {
            }

            @Override
            public void onDismiss() {
                setDialogShowing(false);
            }
        });
        dialog.showDialog();
        setDialogShowing(true);
    }

    protected void onLockClick() {
        EventBus.getDefault().post(new SkipRestEvent(true));
    }

    /**
     * Acts only when the count view is tall relative to the frame view: with count height 300 and
     * player height 350, 390 > 350, so diff is 100, the player height becomes 450 and the count
     * view width 200.
     */
    protected void adjustHeight() {
        if (countDownView != null) {
            // 调整高度
            int countdownHeight = countDownView.getHeight();
            int playerHeight = actionPlayer.getHeight();
            if (countdownHeight * 1.3 > playerHeight) {
                int diff = countdownHeight / 3;
                actionPlayer.getLayoutParams().height = playerHeight + diff;
                countDownView.setWidth(countdownHeight - diff);
            }
        }
    }

    /**
     * The subtitle shows the step title; initViews sets the main title to the get-ready string
     * separately.
     */
    protected void setTitleText() {
        if (subtitleView != null) {
            subtitleView.setText(timerSettings.getActionInfo().title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Besides stopping the base timer, calls i() on the count view, as the pause toggle does.
     */
    @Override
    protected void stopTimer() {
        super.stopTimer();
        if (countDownView != null) {
            countDownView.i();
        }
    }

    @Override
    protected boolean isCountdownMode() {
        return true;
    }

    /**
     * Runs on the main thread. The remainSeconds >= 0 check lets one more tick take it from 0 to
     * -1, after which decrements stop. Exceptions from the announcer are printed instead of being
     * passed back to the event bus.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerTickEvent event) {
        super.onTimerEvent(event);

        try {
            if (isActive() && remainSeconds >= 0 && !finished && pauseState != 11) {
                remainSeconds--;
                announcer.onCountdownTick(getHostContext(), remainSeconds, speed,
                        isCounting, isVoiceEnabled(), isSoundEnabled());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindViews() {
        // super.bindViews is not called here, so only the views listed below are bound, including
        // the base class's actionPlayer.
        countDownView = (CountDownView) findView(ViewIds.COUNTDOWN_VIEW);
        actionPlayer = (ActionPlayView) findView(ViewIds.COUNTDOWN_ACTION_PLAYER);
        titleView = (TextView) findView(ViewIds.COUNTDOWN_TITLE);
        subtitleView = (TextView) findView(ViewIds.COUNTDOWN_SUBTITLE);
        startFab = (FloatingActionButton) findView(ViewIds.COUNTDOWN_START_FAB);
        toggleFab = (FloatingActionButton) findView(ViewIds.COUNTDOWN_TOGGLE_FAB);
        prevView = findView(ViewIds.COUNTDOWN_PREV);
        nextView = findView(ViewIds.COUNTDOWN_NEXT);
        soundView = findView(ViewIds.COUNTDOWN_SOUND);
        infoView = findView(ViewIds.COUNTDOWN_INFO);
        lockView = findView(ViewIds.COUNTDOWN_LOCK);
        rootLayout = (ViewGroup) findView(ViewIds.COUNTDOWN_ROOT);
    }

    @Override
    protected Animation createEnterAnimation(boolean enter, int nextAnim) {
        // Entering uses no animation; leaving defers to the base class.
        if (enter) {
            return null;
        }
        return super.createEnterAnimation(enter, nextAnim);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.COUNTDOWN;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Nothing below runs while the fragment is inactive. Order matters: speed must be set
        // before setupCountDown, and updateProgress runs last so the count view starts at 0 while
        // pauseState is 10.
        if (!isActive()) {
            return;
        }
        AdManager.instance.setDelay(0);
        startEnterAnimation(rootLayout);

        finished = false;
        pauseState = 10;
        announcer = createController();
        isCounting = isCountingEnabled();
        // Chained assignment: both start at getDefaultSpeed(), e.g. 10, so the elapsed count
        // begins at 0.
        remainSeconds = speed = getDefaultSpeed();
        if (announcer != null) {
            announcer.onBegin(getAppContext());
        }
        if (startFab != null) {
            // The start button is shown and wired only when the build flag allows it; otherwise it
            // is hidden with no listener.
            if (BuildFlags.SHOW_START_BUTTON) {
                startFab.setVisibility(View.VISIBLE);
                startFab.setOnClickListener(new ControlClickListener());
            } else {
                startFab.setVisibility(View.GONE);
            }
        }
        setupCountDown();
        if (titleView != null) {
            titleView.setText(getString(StringIds.GET_READY));
        }
        setTitleText();
        if (toggleFab != null) {
            toggleFab.setOnClickListener(new ControlClickListener());
        }
        if (prevView != null) {
            prevView.setOnClickListener(new ControlClickListener());
        }
        if (nextView != null) {
            if (isSkippable()) {
                nextView.setVisibility(View.VISIBLE);
                nextView.setOnClickListener(new ControlClickListener());
            } else {
                nextView.setVisibility(View.GONE);
            }
        }
        // The sound control is shown and clickable only when the step has a video path.
        if (soundView != null) {
            String path = timerSettings.getVideoPath(getHostContext());
            if (TextUtils.isEmpty(path)) {
                soundView.setVisibility(View.GONE);
            } else {
                soundView.setVisibility(View.VISIBLE);
                soundView.setOnClickListener(new ControlClickListener());
            }
        }
        if (infoView != null) {
            infoView.setOnClickListener(new ControlClickListener());
        }
        if (lockView != null) {
            lockView.setOnClickListener(new ControlClickListener());
        }

        // Frames are loaded through refreshFrames' posted runnable, after layout.
        refreshFrames();
        updateProgress();
    }
}
