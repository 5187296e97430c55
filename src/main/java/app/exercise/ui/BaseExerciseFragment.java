package app.exercise.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peppa.widget.ActionPlayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.countdown.BaseAnnouncer;
import app.countdown.CountdownTimer;
import app.event.NextStepEvent;
import app.event.QuitChallengeEvent;
import app.event.TimerTickEvent;
import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;
import app.settings.SettingsStore;
import app.speech2.Analytics;
import app.voice.VoiceOutput;
import app.workout.TimerSettings;
import config.DeviceType;

/**
 * A page of the exercise player (BaseExerciseActivity): it inflates its layout, binds its views,
 * reads the workout session of the activity and, while it runs, counts the ticks of the
 * CountdownTimer that the activity enables. The page classes name the same session, play view,
 * context and checks under several names; each name below is one of them.
 */
public class BaseExerciseFragment extends Fragment {

    /** Not started yet, and paused. */
    public static final int STATE_READY = 10;
    public static final int STATE_PAUSED = 11;

    /** The action this page shows; the activity records it as done. */
    public int stepId;

    /** The session of the activity, under the names the pages use. */
    protected TimerSettings timer;
    protected TimerSettings timerSettings;
    protected TimerSettings settings;
    protected TimerSettings session;
    protected TimerSettings workoutManager;

    protected ActionPlayView actionPlayView;
    protected ActionPlayView actionPlayer;
    protected BaseAnnouncer announcer;
    protected ProgressBar progressBar;
    protected ViewGroup contentContainer;
    protected ViewGroup progressContainer;
    protected ViewGroup progressLayout;

    protected int state = STATE_READY;
    protected int pauseState = STATE_READY;
    protected int tickCount;
    protected View rootView;
    private boolean popupShowing;

    public int getLayoutId() {
        return 0;
    }

    /** Finds this page's views. */
    public void bindViews() {
    }

    /** Fills the views once bound. */
    public void initViews() {
    }

    public void setupPage() {
    }

    /** Adds the views a page has beyond its base layout's, once bound. */
    protected void initExtraViews(ViewGroup root) {
    }

    public void startWorkout() {
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getScreenName() {
        return getPageName();
    }

    public String getFragmentTag() {
        return getPageName();
    }

    public void onBackPressed() {
        exitActivity();
    }

    protected Animation createEnterAnimation(boolean enter, int nextAnim) {
        return null;
    }

    protected boolean shouldRegisterEventBus() {
        return false;
    }

    protected boolean isCountdownMode() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseExerciseActivity) {
            setSession(((BaseExerciseActivity) activity).session);
        }
        if (timer != null && timer.getCurrentAction() != null) {
            stepId = timer.getCurrentAction().actionId;
        }
        bindViews();
        if (view instanceof ViewGroup) {
            initExtraViews((ViewGroup) view);
        }
        actionPlayer = actionPlayView != null ? actionPlayView : actionPlayer;
        actionPlayView = actionPlayer;
        if (timer == null) {
            return;
        }
        if (shouldRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        setupPage();
    }

    private void setSession(TimerSettings session) {
        this.timer = session;
        this.timerSettings = session;
        this.settings = session;
        this.session = session;
        this.workoutManager = session;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = createEnterAnimation(enter, nextAnim);
        return animation != null ? animation : super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (announcer != null) {
            announcer.cancelPending();
        }
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /** Whether the page is on an activity with its views, so views and context may be used. */
    public boolean isViewReady() {
        return isAdded() && getActivity() != null && rootView != null;
    }

    public boolean isFragmentReady() {
        return isViewReady();
    }

    public boolean isAttachedSafe() {
        return isViewReady();
    }

    public boolean isActive() {
        return isViewReady();
    }

    public boolean isViewAvailable() {
        return isViewReady();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Context getAppContext() {
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    public Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /** The player of the action's animation: Lottie where the device plays it, still frames else. */
    protected BasePlayer createPlayer() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (DeviceType.isLottieSupported()) {
            return new LottieActionPlayer(context);
        }
        return new ImagePlayer(context);
    }

    public BasePlayer getPlayer() {
        return createPlayer();
    }

    public boolean isSoundEnabled() {
        return !Analytics.isOptedOut(getContext());
    }

    public boolean isVoiceEnabled() {
        return getContext() != null && !VoiceOutput.instance.isMuted(getContext());
    }

    public boolean readVoiceEnabled() {
        return isVoiceEnabled();
    }

    public boolean checkVoiceEnabled() {
        return isVoiceEnabled();
    }

    /** Repeats are counted by the voice unless the settings ask for the time mode. */
    public boolean isCountingEnabled() {
        return !SettingsStore.getInstance(getContext()).isTimeMode();
    }

    public boolean readNormalMode() {
        return isCountingEnabled();
    }

    public boolean isTimedExercise() {
        return timer != null && timer.isTimeBased();
    }

    /** Keeps the page below the status bar. */
    public void setupRoot(ViewGroup root) {
        if (root != null && getContext() != null) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            root.setPadding(root.getPaddingLeft(), top, root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    public void applyRootLayout(ViewGroup root) {
        setupRoot(root);
    }

    public void startEnterAnimation(ViewGroup root) {
        setupRoot(root);
        if (root != null && getContext() != null) {
            root.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    /** Shows how far the workout is: one step of the bar per action. */
    public void bindProgress(ProgressBar bar, ViewGroup container) {
        if (bar == null || timer == null || timer.actions.isEmpty()) {
            return;
        }
        bar.setMax(timer.actions.size() * 100);
        bar.setProgress(timer.getIndex() * 100);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setupProgress(ProgressBar bar, ViewGroup container) {
        bindProgress(bar, container);
    }

    public void showProgress(ProgressBar bar, ViewGroup container) {
        bindProgress(bar, container);
    }

    /** Starts counting seconds. */
    protected void resumeProgress() {
        state = 0;
        pauseState = 0;
        CountdownTimer.getInstance().startDefault();
    }

    protected void stopProgress() {
        state = STATE_PAUSED;
        pauseState = STATE_PAUSED;
        CountdownTimer.getInstance().stop();
    }

    protected void pauseTimer() {
        stopProgress();
    }

    protected void stopTimer() {
        CountdownTimer.getInstance().stop();
    }

    protected void updateProgress() {
    }

    /** A dialog over the page pauses it until it closes. */
    public void setPopupShowing(boolean showing) {
        popupShowing = showing;
        if (showing) {
            stopProgress();
        } else {
            resumeProgress();
        }
    }

    protected void setTimerPaused(boolean paused) {
        if (paused) {
            stopProgress();
        } else {
            resumeProgress();
        }
    }

    public void setTipDialogVisible(boolean showing) {
        setPopupShowing(showing);
    }

    public void setDialogShowing(boolean showing) {
        setPopupShowing(showing);
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    /** Leaves the workout without counting the action on screen. */
    public void exitFragment() {
        EventBus.getDefault().post(new QuitChallengeEvent(0));
    }

    public void exitActivity() {
        exitFragment();
    }

    public void exitWorkout() {
        exitFragment();
    }

    /** Ends the action on screen and goes on to the next one. */
    public void skipToNext() {
        EventBus.getDefault().post(new NextStepEvent(true, true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerTickEvent event) {
        if (timer != null) {
            timer.stepTime++;
        }
    }
}
