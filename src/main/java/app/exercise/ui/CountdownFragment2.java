/*
 * Rest countdown shown between actions. setupPage resets the skip state, takes the rest length
 * from the previous action's rest value (default 30 seconds), fills in the title, target time or
 * reps and position label, and positions the CountDownView. Each TimerTickEvent while active
 * decrements remainingSeconds and hands it to the announcer, stopping once it reaches zero or
 * after a skip. When the view's end listener fires or skip is pressed, the elapsed seconds are
 * stored as the settings flag and NextExerciseEvent is posted. Quit posts SkipRestEvent. Add-time
 * extends both counters by 20 seconds and counts its uses in ProgressStore.
 */
package app.exercise.ui;

import app.base.StringDecoder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.countdown.BaseAnnouncer;
import app.countdown.CountdownMode;
import app.countdown.CountdownTimer;
import app.countdown.FinishAnnouncer;
import app.countdown.ProgressStore;
import app.countdown.TimeFormatter;
import app.event.NextExerciseEvent;
import app.event.SkipRestEvent;
import app.event.TimerTickEvent;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.player.image.BasePlayer;
import app.voice.VoiceOutput;
import app.workout.TimerSettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workoutprocesslib.view.CountDownView;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class CountdownFragment2 extends BaseExerciseFragment
        implements View.OnClickListener {

    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Both are replaced with the rest time in setupPage. totalSeconds grows with each add-time
     * press, and totalSeconds minus remainingSeconds is the elapsed time.
     */
    protected int remainingSeconds = 30;
    protected int totalSeconds = 10;
    protected boolean isPaused = false;
    /**
     * Set once the countdown ends or is skipped; the tick handler then stops progress instead of
     * counting.
     */
    protected boolean isSkipped = false;
    protected boolean isRunning = false;
    protected boolean isTimed;

    protected CountDownView countDownView;
    protected View skipButton;
    protected ConstraintLayout rootLayout;
    protected ViewGroup container;
    protected TextView titleView;
    protected View quitButton;
    protected TextView addTimeButton;
    protected TextView timeView;
    protected TextView progressText;

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * The host activity responds by showing its info fragment over this one.
     */
    private void postQuitEvent() {
        SkipRestEvent event = new SkipRestEvent();
        EventBus.getDefault().post(event);
    }

    protected int getBackgroundRes() {
        return DrawableIds.countdown_background;
    }

    @Override
    protected void resumeProgress() {
        super.resumeProgress();
        if (countDownView == null) {
            return;
        }
        // When state is 10, as setupPage sets it, the view starts at 0. Otherwise it resumes at
        // the elapsed time; with a total of 30 and 18 remaining, that is 12.
        if (state == 10) {
            countDownView.j(0);
        } else {
            countDownView.j(totalSeconds - remainingSeconds);
        }
    }

    protected BaseAnnouncer createHelper() {
        return new FinishAnnouncer(settings);
    }

    protected int getProgressIndex() {
        return ProgressStore.getProgress(getContext());
    }

    /**
     * Uses the rest of the action before the current index. At index 3 it uses the rest of action
     * 2, and 0 means the default 30 is kept. Index 0 has no previous action, so it gets 30, as do
     * an unavailable view and an inactive fragment.
     */
    protected int getRestTime() {
        if (!isViewAvailable() || !isActive()) {
            return 30;
        }
        List<ActionListVo> vos = settings.actions;
        int index = settings.getIndex();
        int restTime = 30;
        if (index >= 0 && index < vos.size()) {
            int prevIndex = index - 1;
            if (prevIndex >= 0) {
                ActionListVo prev = vos.get(prevIndex);
                if (prev != null) {
                    restTime = prev.rest == 0 ? restTime : prev.rest;
                }
            }
        }
        return restTime;
    }

    protected int getProgressDirection() {
        return 1;
    }

    protected String getFinishText() {
        return getString(StringIds.add_time_limit);
    }

    protected void setupCountDown() {
        if (!isViewAvailable() || countDownView == null) {
            return;
        }
        countDownView.setProgressDirection(getProgressDirection());
        countDownView.setOnCountdownEndListener(new CountDownView.c() {
            @Override
            public void a() {
                onCountdownEnd();
            }
        });
        // The full length goes in here, and onAddTime sets it again when the total grows.
        countDownView.setSpeed(totalSeconds);
        float density = getResources().getDisplayMetrics().density;
        // Converts a 4dp line width to pixels.
        float progressLineWidth = 4f * density;
        countDownView.setProgressLineWidth(progressLineWidth);
        int textColor = getResources().getColor(StyleIds.countdown_text_color);
        countDownView.setTextColor(textColor);
        countDownView.setShowProgressDot(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected boolean canAddTime() {
        return false;
    }

    protected void onAddTime() {
        // Both counters grow by 20, so elapsed time is unchanged. A total of 30 with 12 remaining
        // becomes 50 and 32, and the view stays at 18. Since canAddTime is false here, the button
        // hides after the first press.
        remainingSeconds = remainingSeconds + 20;
        if (!canAddTime()) {
            addTimeButton.setVisibility(View.INVISIBLE);
        }
        totalSeconds = totalSeconds + 20;
        if (countDownView != null) {
            countDownView.setSpeed(totalSeconds);
            countDownView.j(totalSeconds - remainingSeconds);
            CountdownTimer.getInstance().startDefault();
        }
        // The toast appears when the stored count, read before this press, is already at least
        // getMaxTimes (3 here). The count is then raised and saved.
        int progressTimes = getProgressIndex();
        if (progressTimes >= getMaxTimes()) {
            String text = getFinishText();
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
        progressTimes = progressTimes + 1;
        saveProgress(progressTimes);
    }

    protected int getMaxTimes() {
        if (canAddTime()) {
            // With unlimited add-time allowed, the limit toast never triggers.
            return Integer.MAX_VALUE;
        }
        return 3;
    }

    protected void saveProgress(int progressTimes) {
        ProgressStore.saveProgress(getContext(), progressTimes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoiceOutput.INSTANCE.stop(getContext());
    }

    protected String getCountLabel() {
        return getString(StringIds.count_label);
    }

    protected void onCountdownEnd() {
        if (!isActive()) {
            return;
        }
        // Elapsed seconds are stored as the session flag, which the activity saves in its instance
        // state.
        int actualTime = totalSeconds - remainingSeconds;
        settings.setFlag(actualTime);
        isSkipped = true;
        if (getArguments() != null) {
            getArguments().putInt(StringDecoder.decode("", ""), 0);
        }
        EventBus.getDefault().post(new NextExerciseEvent());
        settings.running = false;
    }

    protected void onSkipClick() {
        onCountdownEnd();
    }

    protected void showAddTimeButton() {
        if (addTimeButton == null) {
            return;
        }
        addTimeButton.setVisibility(View.VISIBLE);
        addTimeButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void stopProgress() {
        super.stopProgress();
        if (countDownView != null) {
            countDownView.i();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.skip_button) {
            onSkipClick();
        } else if (id == ViewIds.quit_button) {
            postQuitEvent();
        } else if (id == ViewIds.add_time_button) {
            onAddTime();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerTickEvent event) {
        super.onTimerEvent(event);
        try {
            if (!isActive()) {
                return;
            }
            // Once at zero or skipped, every further tick only stops progress.
            if (remainingSeconds == 0 || isSkipped) {
                stopProgress();
                return;
            }
            // Ticks arriving in state 11 leave the count unchanged.
            if (state == 11) {
                return;
            }
            // The decrement happens before the announcer sees the value, so the first tick of a
            // 30-second rest reports 29.
            remainingSeconds = remainingSeconds - 1;
            Context context = getContext();
            boolean isTimed = this.isTimed;
            boolean voiceEnabled = isVoiceEnabled();
            boolean soundEnabled = isSoundEnabled();
            announcer.onTickAlt(
                    context, remainingSeconds, totalSeconds,
                    isTimed, voiceEnabled, soundEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindViews() {
        countDownView = (CountDownView) findView(ViewIds.countdown_view);
        actionPlayView = (ActionPlayView) findView(ViewIds.action_play_view);
        skipButton = findView(ViewIds.skip_button);
        rootLayout = (ConstraintLayout) findView(ViewIds.root_layout);
        container = (ViewGroup) findView(ViewIds.container);
        progressBar = (ProgressBar) findView(ViewIds.progress_bar);
        progressLayout = (LinearLayout) findView(ViewIds.progress_layout);
        titleView = (TextView) findView(ViewIds.title_text);
        quitButton = findView(ViewIds.quit_button);
        addTimeButton = (TextView) findView(ViewIds.add_time_button);
        timeView = (TextView) findView(ViewIds.time_text);
        progressText = (TextView) findView(ViewIds.progress_text);
    }

    @Override
    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_countdown;
    }

    @Override
    public void setupPage() {
        super.setupPage();
        try {
            // An OutOfMemoryError while loading the background is printed so the rest of the page
            // still sets up.
            rootLayout.setBackgroundResource(getBackgroundRes());
            applyRootLayout(rootLayout);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // These are reset before the active check, so a fragment shown again does not stay stopped
        // from an earlier skip.
        isSkipped = false;
        state = 10;
        if (!isActive()) {
            return;
        }
        CountdownMode.INSTANCE.setMode(2);
        announcer = createHelper();
        isTimed = isTimedExercise();
        int restTime = getRestTime();
        // Both start at the rest time, so elapsed time begins at 0.
        totalSeconds = restTime;
        remainingSeconds = restTime;
        announcer.onEnd(getActivity(), isSoundEnabled());
        setupCountDown();
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }
        TimerSettings session = this.settings;
        String actionName = session.getActionInfo().name;
        titleView.setText(actionName);
        if (timeView != null) {
            TimerSettings session2 = this.settings;
            String timeText;
            // Time-based actions format their seconds after converting to milliseconds; other
            // actions show a prefix followed by the count.
            if (!session2.isTimeBased()) {
                timeText = StringDecoder.decode("", "") + session2.getCurrentAction().time;
            } else {
                timeText = TimeFormatter.format(session2.getCurrentAction().time * 1000);
            }
            timeView.setText(timeText);
        }
        if (progressText != null) {
            TimerSettings session3 = this.settings;
            List<ActionListVo> actions = session3.actions;
            int count = actions.size();
            String label = getCountLabel();
            int index = session3.getIndex();
            // Shown 1-based; index 2 of 8 actions displays 3 and 8 around the separator.
            index = index + 1;
            String sep = StringDecoder.decode("", "");
            String text = label + " " + index + sep + count;
            progressText.setText(text);
        }
        if (quitButton != null) {
            quitButton.setOnClickListener(this);
        }
        setupProgress(progressBar, progressLayout);
        showAddTimeButton();
        TimerSettings session4 = this.settings;
        int actionId = session4.getCurrentAction().actionId;
        ActionFrames frames = session4.getFrames(actionId);
        // The action animation plays only when frames exist for the action and the layout has the
        // view.
        if (frames != null && actionPlayView != null) {
            BasePlayer player = createPlayer();
            actionPlayView.setPlayer(player);
            actionPlayView.d(frames);
        }
        // Called last so the view is positioned after setupCountDown has set its speed and
        // listener.
        resumeProgress();
    }

    @Override
    public void onBackPressed() {
        // Back on this page exits the whole workout instead of returning to the previous step.
        exitWorkout();
    }
}
