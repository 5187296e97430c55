/*
 * Shows a summary card for the current step: its frame animation, title, duration or count, and
 * position in the workout, with buttons that post NextEvent, PreviousEvent or SkipRestEvent on the
 * event bus instead of acting directly. All displayed data is read from timerSettings during
 * initViews; apart from view references the only field is startTime.
 */
package app.exercise.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.base.StringDecoder;
import app.countdown.TimeFormatter;
import app.model.ActionStep;
import app.workout.TimerSettings;
import app.timer.event.NextEvent;
import app.timer.event.PreviousEvent;
import app.event.SkipRestEvent;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;

import org.greenrobot.eventbus.EventBus;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class ExerciseInfoFragment extends BaseExerciseFragment implements View.OnClickListener {
    public static final String SCREEN_NAME = StringDecoder.decode("", "");

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void startWorkout() {
        // Posts the same event as postNextEvent, so starting from this screen and pressing next
        // behave alike.
        EventBus.getDefault().post(new NextEvent());
    }

    protected TextView prevButton;
    protected TextView titleView;
    protected CardView cardView;
    protected ViewGroup contentLayout;
    protected View infoButton;
    protected TextView bottomButton;
    protected TextView timeView;
    protected TextView countView;

    /**
     * initViews applies this to the content layout only when the value is above 0.
     */
    protected int getBackgroundRes() {
        return DrawableIds.CARD_BACKGROUND;
    }

    protected void postPreviousEvent() {
        EventBus.getDefault().post(new PreviousEvent());
    }

    protected void postPauseEvent() {
        EventBus.getDefault().post(new SkipRestEvent());
    }

    protected void postNextEvent() {
        EventBus.getDefault().post(new NextEvent());
    }

    /**
     * Set to the current wall-clock time in milliseconds each time initViews runs.
     */
    protected long startTime;

    @Override
    public void onClick(View v) {
        // Maps each button id to one event post; the three views bound to these ids register this
        // fragment as their listener.
        int id = v.getId();
        if (id == ViewIds.INFO_NEXT_BUTTON) {
            postNextEvent();
        } else if (id == ViewIds.INFO_PAUSE_BUTTON) {
            postPauseEvent();
        } else if (id == ViewIds.INFO_PREVIOUS_BUTTON) {
            postPreviousEvent();
        }
    }

    @Override
    public void bindViews() {
        // super.bindViews is not called. prevButton is bound to the next-button id and
        // bottomButton to the previous-button id, so onClick posts NextEvent and PreviousEvent for
        // them respectively.
        progressBar = (ProgressBar) findView(ViewIds.INFO_PROGRESS_BAR);
        progressContainer = (LinearLayout) findView(ViewIds.INFO_PROGRESS_CONTAINER);
        prevButton = (TextView) findView(ViewIds.INFO_NEXT_BUTTON);
        titleView = (TextView) findView(ViewIds.INFO_TITLE);
        actionPlayer = (ActionPlayView) findView(ViewIds.INFO_ACTION_PLAYER);
        cardView = (CardView) findView(ViewIds.INFO_CARD);
        contentLayout = (ViewGroup) findView(ViewIds.INFO_CONTENT);
        infoButton = findView(ViewIds.INFO_PAUSE_BUTTON);
        bottomButton = (TextView) findView(ViewIds.INFO_PREVIOUS_BUTTON);
        timeView = (TextView) findView(ViewIds.INFO_TIME);
        countView = (TextView) findView(ViewIds.INFO_COUNT);
    }

    @Override
    protected Animation createEnterAnimation(boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.EXERCISE_INFO;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Recorded before the isActive check, so it is set even when the rest of setup is skipped.
        startTime = System.currentTimeMillis();

        // 调整内容布局
        try {
            // Background and enter animation sit in a catch-all so a failure there does not stop
            // the rest of setup, and they run even for an inactive fragment.
            int bgRes = getBackgroundRes();
            if (bgRes > 0) {
                contentLayout.setBackgroundResource(bgRes);
            }
            startEnterAnimation(contentLayout);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isActive()) {
            return;
        }
        // 设置动作帧
        try {
            // An OutOfMemoryError while loading or attaching frames is printed and setup continues
            // without the animation.
            TimerSettings settings = timerSettings;
            ActionFrames actionFrames = settings.getActionFrames(
                    settings.getActionVo().actionId);
            actionPlayer.setPlayer(getPlayer());
            actionPlayer.d(actionFrames);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // 设置下一个按钮
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        // 设置标题
        if (titleView != null) {
            ActionStep info = timerSettings.getActionInfo();
            titleView.setText(info.title);
        }
        // 设置时长或次数
        if (timeView != null) {
            String value;
            // Timed steps format time * 1000 with TimeFormatter, e.g. 45 becomes 45000; counted
            // steps show a decoded prefix followed by the raw count.
            if (timerSettings.isTimeBased()) {
                value = TimeFormatter.format(timerSettings.getActionVo().time * 1000);
            } else {
                final String format = StringDecoder.decode("", "");
                value = format + timerSettings.getActionVo().time;
            }
            timeView.setText(value);
        }
        // 设置进度
        if (countView != null) {
            // Position is 1-based: index 0 of 12 actions shows 1, a decoded separator, then 12,
            // after the round label.
            int total = timerSettings.actions.size();
            String text = getString(StringIds.ROUND_COUNT) + " " + (timerSettings.getCurrentIndex() + 1) +
                    StringDecoder.decode("", "") + String.valueOf(total);
            countView.setText(text);
        }
        // 设置暂停按钮
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        if (bottomButton != null) {
            bottomButton.setOnClickListener(this);
        }
        // Reached only when active; showProgress runs here without the dataReady check that
        // ActionDetailFragment applies first.
        showProgress(progressBar, progressContainer);
    }

}
