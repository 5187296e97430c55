/*
 * Hosts an exercise session's fragments and swaps them in response to EventBus events. onCreate
 * registers with the bus, sets the layout, enables the shared CountdownTimer and sets up the
 * toolbar. It then calls initFragments, which builds the session through the subclass's
 * createSession and shows either the fragment from createCurrentFragment or the middle countdown
 * fragment, depending on an intent flag. onSwitchFragEvent handles each event type by moving the
 * session index with moveToStep or ending it with tryFinishExercise, then replacing activeFragment
 * and adjusting the toolbar and system UI. completedCount and the session's step and flag are
 * written to the instance state and read back in initFragments.
 */
package app.exercise.ui;

import app.base.StringDecoder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.countdown.CountdownTimer;
import app.countdown.FragmentTransactions;
import app.countdown.ProgressStore;
import app.event.ContinueExerciseEvent;
import app.event.CountdownEvent;
import app.event.FragmentEvent;
import app.event.InfoEvent;
import app.event.MiddleEvent;
import app.event.NewActionEvent;
import app.event.NextExerciseEvent;
import app.event.NextStepEvent;
import app.event.QuitChallengeEvent;
import app.event.QuitExerciseEvent;
import app.event.SkipRestEvent;
import app.event.StartActionEvent;
import app.event.StepChangeEvent;
import app.ids.InitCallback;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.settings.SettingsStore;
import app.ui2.EdgeToEdge;
import app.ui2.StatusBarUtils;
import app.voice.VoiceOutput;
import app.workout.TimerSettings;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseExerciseActivity
        extends AppCompatActivity
        implements EdgeToEdge {
    /**
     * Bundle keys shared by onSaveInstanceState and initFragments for the completed count, the
     * session step and the session flag; both sides must use the same key for each value.
     */
    private static final String KEY_COUNT = StringDecoder.decode("", "");
    private static final String KEY_STEP = StringDecoder.decode("", "");
    private static final String KEY_FLAG = StringDecoder.decode("", "");
    /**
     * Set from the launching intent in initFragments before any fragment is created; it decides
     * what createCurrentFragment returns and which fragment is shown first.
     */
    protected boolean isFromIntent;
    // Toolbar
    protected Toolbar toolbar;
    // 以下是不同的 Fragment
    // 当前动作 Fragment
    protected BaseExerciseFragment currentFragment;
    /**
     * Holds what createMiddleFragment returns; it is the first fragment shown when isFromIntent is
     * false, and CountdownEvent compares against it to decide whether to show the system UI.
     */
    protected BaseExerciseFragment finishFragment;
    /**
     * Built by createResultFragment and shown on InfoEvent only when isSkipAllowed returns true.
     */
    protected BaseExerciseFragment switchFragment;
    /**
     * Detail fragment laid over the current one on InfoEvent or SkipRestEvent, and hidden again on
     * CountdownEvent.
     */
    protected BaseExerciseFragment endFragment;
    // 正在活动（展示中）的 Fragment
    protected BaseExerciseFragment activeFragment;
    // count of completed steps
    protected int completedCount;
    // saved active Fragment
    protected BaseExerciseFragment savedFragment;
    /**
     * Replaced by a fresh CountdownFragment2 on each NextStepEvent, or by a middle
     * CountdownFragment on MiddleEvent.
     */
    protected BaseExerciseFragment countdownFragment;
    // current workout
    public TimerSettings session;

    /**
     * Returns a new instance on every call, a RestFragment when isFromIntent is true and an
     * ExerciseFragment otherwise, so every event that calls it gets a fresh fragment.
     */
    private BaseExerciseFragment createCurrentFragment() {
        if (isFromIntent) {
            return createRestFragment();
        } else {
            return createFinishFragment();
        }
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    /**
     * Whether the session and its current action are available
     * @return whether they are available
     */
    protected boolean hasSession() {
        // Each check dereferences the one before it, so short-circuit order keeps this from
        // throwing when an earlier part is null.
        boolean ret = session != null
                && session.actions != null
                && session.getCurrentAction() != null
                && session.getActionInfo() != null;
        return ret;
    }

    public boolean isSkipAllowed() {
        return false;
    }

    public boolean hasToolbar() {
        return false;
    }

    protected boolean keepsPreviousFragment() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    public void setupToolbar() {
        if (!hasToolbar()) {
            return;
        }
        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * extra step weight, 0 by default (the step is added without weight)
     * @return weight of the current step
     */
    protected double getExtraWeight() {
        return 0d;
    }

    /**
     * 移动到上一个或下一个动作
     */
    public void moveToStep(boolean autoMove, boolean isNext) {
        // Records the step of currentFragment before moving the index, so the step being left is
        // the one stored. Forward moves are reached only after tryFinishExercise returned false,
        // so the last action is handled there. Moving back from index 0 gives -1, which is clamped
        // to 0.
        if (!hasSession()) {
            return;
        }
        if (session.actions.size() == 0) {
            return;
        }
        // A positive weight is stored with the step. Zero, the base default, or a negative value
        // records the step without a weight.
        double weight = getExtraWeight();
        if (weight > 0) {
            session.addStep(currentFragment.stepId, weight);
        } else {
            session.addStep(currentFragment.stepId);
        }
        // Resets the per-step timer so the next step starts counting from zero.
        session.stepTime = 0L;
        completedCount++;
        if (isNext) {
            session.setIndex(session.getIndex() + 1);
        } else {
            session.setIndex(session.getIndex() - 1);
            if (session.getIndex() < 0) {
                session.setIndex(0);
            }
        }
        // Navigation is updated first, then the session is bound to this activity and refreshed so
        // it reflects the new index.
        updateNavigation(false);
        session.bind(this);
        session.refresh();
    }

    protected abstract boolean isRestStep();

    /**
     * 若当前是最后一个动作则结束训练计划
     * @return 是否成功结束训练计划
     */
    protected boolean tryFinishExercise(boolean autoMove) {
        // Finishes only on the last action. With 5 actions this means index 4. The step is
        // recorded and counted, but the index is not advanced. Otherwise it returns false without
        // touching the session.
        if (session.getIndex() == session.actions.size() - 1) {
            double weight = getExtraWeight();
            if (weight > 0) {
                session.addStep(currentFragment.stepId, weight);
            } else {
                session.addStep(currentFragment.stepId);
            }
            completedCount++;
            updateNavigation(true);
            onExerciseFinished();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hook called after the last step is recorded, from tryFinishExercise and from
     * onQuitChallengeEvent type 1; it does nothing here.
     */
    protected void onExerciseFinished() {
        // 继承类使用
    }

    /**
     * 是否开启提示音
     * @return yes or no
     */
    protected boolean isSoundOn() {
        return SettingsStore.INSTANCE.isSoundEnabled();
    }

    protected abstract TimerSettings createSession();

    protected BasePlayer createSpeechHelper() {
        return new ImagePlayer(this);
    }

    protected abstract void updateNavigation(boolean isFinished);

    /**
     * Animation during transitioning between page
     */
    protected Animation createTransition(boolean isFinish, int animType) {
        return null;
    }

    protected ActionDetailFragment createInfoFragment() {
        return new ActionDetailFragment();
    }

    protected BaseExerciseFragment createRestFragment() {
        return new RestFragment();
    }

    protected BaseExerciseFragment createFinishFragment() {
        return new ExerciseFragment();
    }

    public int getLayoutId() {
        return LayoutIds.activity_exercise;
    }

    @Override
    public int getContentViewId() {
        return ViewIds.content_container;
    }

    protected ExerciseInfoFragment createResultFragment() {
        return new ExerciseInfoFragment();
    }

    protected CountdownFragment createMiddleFragment() {
        return new CountdownFragment();
    }

    protected CountdownFragment2 createCountdownFragment() {
        return new CountdownFragment2();
    }

    /**
     * Only acts when setupToolbar found a toolbar, which requires hasToolbar to return true; any
     * exception is printed and ignored.
     */
    protected void setTitle(String title) {
        try {
            if (toolbar == null) {
                return;
            }
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showFullscreen() {
        StatusBarUtils.applyStyle(this, true, true);
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * isFromIntent must be read before createCurrentFragment runs. If createSession returns null,
     * no fragment is created and activeFragment stays null, so onBackPressed falls back to finish.
     */
    public void initFragments(Bundle state) {

        isFromIntent = readFromIntent();
        session = createSession();
        if (session == null) {
            return;
        }

        // restore state if present
        if (state != null) {
            // Bundle.getInt returns 0 for missing keys. Step and flag are saved only while a
            // session exists, so a state saved without one restores 0 for both.
            completedCount = state.getInt(KEY_COUNT);
            int step = state.getInt(KEY_STEP);
            session.addStep(step);
            int flag = state.getInt(KEY_FLAG);
            session.setFlag(flag);
        }

        currentFragment = createCurrentFragment();

        countdownFragment = createCountdownFragment();

        finishFragment = createMiddleFragment();

        switchFragment = createResultFragment();

        endFragment = createInfoFragment();
        // Defaults to the middle fragment; isFromIntent switches the first page to currentFragment
        // with fullscreen styling.
        activeFragment = finishFragment;
        if (isFromIntent) {
            activeFragment = currentFragment;
            showFullscreen();
        } else {
            showSystemUi();
        }
        FragmentManager manager = getSupportFragmentManager();
        String pageName = activeFragment.getPageName();
        // Only the active fragment is added here; the others are created now but added by later
        // events.
        FragmentTransactions.showFragment(
                manager, activeFragment, pageName);

        // Resets the add-time counter that CountdownFragment2 reads through ProgressStore, so each
        // new activity starts counting from 0.
        ProgressStore.saveProgress(this, 0);
    }

    /**
     * Missing intent or missing extra both yield false.
     */
    protected boolean readFromIntent() {
        if (getIntent() != null) {
            return getIntent().getBooleanExtra(
                    StringDecoder.decode("", ""), false);
        } else {
            return false;
        }
    }

    protected void exitActivity(boolean isStop) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 隐藏系统 UI
     */
    protected void hideSystemUi() {
        StatusBarUtils.applyStyle(this, false, false);
    }

    /**
     * 显示系统 UI
     */
    protected void showSystemUi() {
        StatusBarUtils.applyStyle(this, true, true);
    }

    protected void hideSystemUiFull() {
        StatusBarUtils.applyStyle(this, false, false);
    }

    @Override
    public boolean isStatusBarInsetEnabled() {
        return true;
    }

    @Override
    public boolean isNavigationBarInsetEnabled() {
        return true;
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to whichever fragment is active.
        if (activeFragment != null) {
            activeFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueExerciseEvent(ContinueExerciseEvent event) {
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Volume keys adjust the music stream during the workout.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            // Clears all of the app's notifications on entry; a failure here is printed and does
            // not stop creation.
            NotificationManager manager = (NotificationManager)
                    getSystemService(StringDecoder.decode("", ""));
            manager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setBlackNavigationBar();

        // 内容
        if (getLayoutId() != 0) {
            // A subclass returning 0 skips inflation here.
            setContentView(getLayoutId());
        }
        // The shared timer is enabled before the fragments that listen to its ticks are created,
        // and disabled again in onDestroy.
        CountdownTimer.getInstance().enable();
        setupToolbar();
        initFragments(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CountdownTimer.getInstance().disable();
        EventBus.getDefault().unregister(this);
        VoiceOutput.INSTANCE.stop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen stays on only while the activity is resumed, and InitCallback.resumed mirrors
        // that state.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        InitCallback.resumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitChallengeEvent(QuitChallengeEvent event) {
        // Type 1 records and counts the step, then runs the finish hook. Type 2 records the step
        // without counting it and exits with isStop true. Any other type exits with isStop false.
        // In this class, exitActivity just calls finish.
        int type = event.type;
        if (type == 1) {
            double weight = getExtraWeight();
            if (weight > 0) {
                session.addStep(currentFragment.stepId, weight);
            } else {
                session.addStep(currentFragment.stepId);
            }
            completedCount++;
            onExerciseFinished();
        } else if (type == 2) {
            double weight = getExtraWeight();
            if (weight > 0) {
                session.addStep(currentFragment.stepId, weight);
            } else {
                session.addStep(currentFragment.stepId);
            }
            exitActivity(true);
        } else {
            exitActivity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitExerciseEvent(QuitExerciseEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 训练时屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        InitCallback.resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable(StringDecoder.decode(
                "", ""), null);
        // The count is always saved; step and flag only when hasSession holds.
        state.putInt(KEY_COUNT, completedCount);
        if (hasSession()) {
            state.putInt(KEY_STEP, session.getStep());
            state.putInt(KEY_FLAG, session.getFlag());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragEvent(FragmentEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // The new fragment comes from createCurrentFragment, the title comes from the current
        // action's name, and the screen goes fullscreen.
        if (event instanceof NewActionEvent) {
            currentFragment = createCurrentFragment();
            FragmentTransactions.switchFragment(
                    fm, activeFragment, currentFragment, true);
            activeFragment = currentFragment;
            String name = session.getActionInfo().name;
            setTitle(name);
            showFullscreen();
            return;
        }
        if (event instanceof InfoEvent) {
            // Without skip, endFragment is shown with argument 0 and the previous fragment is
            // removed but kept in savedFragment. A later CountdownEvent reattaches it.
            if (isSkipAllowed()) {
                FragmentTransactions.switchFragment(fm,
                        activeFragment, switchFragment, false);
                activeFragment = switchFragment;
            } else {
                Bundle args = new Bundle();
                args.putInt(StringDecoder.decode("", ""), 0);
                endFragment.setArguments(args);
                FragmentTransactions.showFragment(
                        fm, endFragment, endFragment.getPageName());
                savedFragment = activeFragment;
                FragmentTransactions.removeFragment(
                        getSupportFragmentManager(), savedFragment);
                activeFragment = endFragment;
            }
            hideToolbar();
            hideSystemUi();
            return;
        }
        // Backward moves always step. Forward moves step only when the exercise is not finished,
        // so finishing on the last action shows no countdown. animType ^ 1 passes 0 for forward
        // and 1 for backward, matching opt in the StepChangeEvent branch.
        if (event instanceof NextStepEvent) {
            NextStepEvent ne = (NextStepEvent) event;
            boolean isNext = ne.forward;
            boolean autoMove = ne.force;
            int animType = isNext ? 1 : 0;
            if (animType == 0 || !tryFinishExercise(autoMove)) {
                moveToStep(autoMove, isNext);
                countdownFragment = createCountdownFragment();
                FragmentTransactions.switchFragmentWithArgs(fm, activeFragment,
                        countdownFragment, true, animType ^ 1);
                activeFragment = countdownFragment;
                hideToolbar();
            }
            hideSystemUiFull();
            return;
        }
        if (event instanceof NextExerciseEvent) {
            currentFragment = createCurrentFragment();
            FragmentTransactions.switchFragment(
                    fm, activeFragment, currentFragment, true);
            activeFragment = currentFragment;
            showToolbar();
            String name = session.getActionInfo().name;
            setTitle(name);
            showFullscreen();
            return;
        }
        if (event instanceof StartActionEvent) {
            currentFragment = createCurrentFragment();
            FragmentTransactions.switchFragment(
                    fm, activeFragment, currentFragment, true);
            activeFragment = currentFragment;
            showToolbar();
            String name = session.getActionInfo().name;
            setTitle(name);
            showFullscreen();
            return;
        }
        // moveToStep runs after currentFragment is replaced, so the step it records comes from the
        // newly created fragment, which is then covered by a middle CountdownFragment.
        if (event instanceof MiddleEvent) {
            if (!tryFinishExercise(false)) {
                currentFragment = createCurrentFragment();
                FragmentTransactions.switchFragment(
                        fm, activeFragment, currentFragment, true);
                moveToStep(false, true);
                countdownFragment = createMiddleFragment();
                FragmentTransactions.switchFragment(
                        fm, currentFragment, countdownFragment, true);
                activeFragment = countdownFragment;
            }
            showFullscreen();
            return;
        }
        // Handled only while an ExerciseFragment is active; otherwise the event falls through to
        // the later checks. NEXT returns early when the workout finishes, and PREVIOUS sets opt to
        // 1. Any other type recreates the fragment without moving.
        if (event instanceof StepChangeEvent && activeFragment instanceof ExerciseFragment) {
            StepChangeEvent ce = (StepChangeEvent) event;
            int opt = 0;
            // 下一动作
            if (ce.type == StepChangeEvent.NEXT) {
                if (tryFinishExercise(false)) {
                    return;
                }
                moveToStep(false, true);
            } else if (ce.type == StepChangeEvent.PREVIOUS) {
                // 上一动作
                moveToStep(false, false);
                opt = 1;
            }
            BaseExerciseFragment newFrag = createFinishFragment();
            FragmentTransactions.switchFragmentWithArgs(
                    fm, activeFragment, newFrag, true, opt);
            currentFragment = newFrag;
            activeFragment = newFrag;
            showToolbar();
            String name = session.getActionInfo().name;
            setTitle(name);
            showFullscreen();
            return;
        }
        // The info fragment gets argument 1 when autoStart is set and 0 otherwise. The previous
        // fragment is kept in savedFragment and removed unless keepsPreviousFragment returns true.
        if (event instanceof SkipRestEvent) {
            endFragment = createInfoFragment();
            if (((SkipRestEvent) event).autoStart) {
                Bundle args = new Bundle();
                args.putInt(StringDecoder.decode("", ""), 1);
                endFragment.setArguments(args);
            } else {
                Bundle args = new Bundle();
                args.putInt(StringDecoder.decode("", ""), 0);
                endFragment.setArguments(args);
            }
            FragmentTransactions.showFragment(fm,
                    endFragment, endFragment.getPageName());
            savedFragment = activeFragment;
            if (!keepsPreviousFragment()) {
                FragmentTransactions.removeFragment(
                        getSupportFragmentManager(), savedFragment);
            }
            activeFragment = endFragment;
            hideToolbar();
            hideSystemUi();
            return;
        }
        // Reverses SkipRestEvent and InfoEvent by hiding endFragment and reattaching
        // savedFragment. The toolbar and fullscreen come back for currentFragment, and the system
        // UI comes back for the middle fragment.
        if (event instanceof CountdownEvent) {
            FragmentTransactions.hideFragment(
                    getSupportFragmentManager(), endFragment);
            FragmentTransactions.attachFragment(
                    getSupportFragmentManager(), savedFragment);
            activeFragment = savedFragment;
            if (activeFragment == currentFragment) {
                showToolbar();
                showFullscreen();
            } else if (activeFragment == finishFragment) {
                showSystemUi();
            }
        }
    }

    @Override
    public void setContentView(int layoutId) {
        // Each overload applies edge-to-edge only after the content is set.
        super.setContentView(layoutId);
        enableEdgeToEdge();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        enableEdgeToEdge();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        enableEdgeToEdge();
    }
}
