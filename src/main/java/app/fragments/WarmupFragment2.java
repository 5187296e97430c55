/*
 * Shows the warm-up stage of a Timeline: a segmented progress bar, the round as current of total,
 * the remaining time, the current label and a warm-up image, inside a panel that slides up from
 * the bottom. setWorkout or loadWorkout must be called before the view is created, because
 * onCreateView fills the views once from the stored timeline. With autostart, message 1001 on a
 * WeakHandler keeps refreshing the remaining time until a local broadcast arrives; onResumeRefresh
 * then stops the loop and draws one last time. The start button and the back press report to the
 * host through postState.
 */
package app.fragments;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;

import app.config.DensityUtils;

import app.timeline2.Segment;
import app.timeline2.SegmentTimer;
import app.timeline2.Timeline;

import app.util.CoordFormat;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class WarmupFragment2 extends BaseStateFragment implements
        View.OnClickListener, WeakHandler.MessageListener, WeakActionReceiver.ActionListener {
    public static final String TAG = StringDecoder.decode("", "");

    WeakHandler<WarmupFragment2> handler;
    private WeakActionReceiver<WarmupFragment2> receiver;
    TextView timeText;
    Timeline workout;
    ProgressSegmentView progressView;
    WarmupActionImageView warmupImage;
    TextView nameText;
    TextView roundText;
    private boolean autoStart;
    TextView caloriesText;
    TextView titleText;
    TextView startButton;
    private ViewGroup container;
    private FrameLayout panel;
    /**
     * True while the 1001 refresh loop should keep rescheduling itself. It is set from autostart
     * and cleared by onResumeRefresh.
     */
    private boolean pendingRefresh;
    private final int delayMillis = 20;

    /**
     * Static accessor used by the Runnable posted in slideInPanel.
     */
    static FrameLayout getPanel(WarmupFragment2 fragment) {
        return fragment.panel;
    }

    private void sendStartAction() {
        postState(4104, null);
    }

    private void bindViews(View view) {
        progressView = view.findViewById(R.id.progress_exercise);
        titleText = view.findViewById(R.id.tv_title);
        timeText = view.findViewById(R.id.tv_time_remaining);
        startButton = view.findViewById(R.id.tv_start);
        warmupImage = view.findViewById(R.id.warmup_image);
        nameText = view.findViewById(R.id.tv_exercise_name);
        roundText = view.findViewById(R.id.tv_exercise_circle);
        caloriesText = view.findViewById(R.id.tv_energy);
        container = view.findViewById(R.id.warmup_container);
        panel = view.findViewById(R.id.layout_panel);
    }

    private void initDefaults(Context context) {
    }

    private void populateViews(Context context) {
        startButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
        titleText.setText(R.string.warm_up);

        progressView.setHeightRate(1);
        if (workout != null) {
            // Example: with durations [30, 60, 30] and current index 2, segment 1 is shown full at
            // 60 and the round text gets 3 and 3. At index 0 the bar starts empty.
            ArrayList<Integer> durations = workout.getSegmentDurations();
            progressView.setSegments(durations);
            int seg = workout.getCurrentIndex();
            if (seg > 0) {
                progressView.setProgress(seg - 1, durations.get(seg - 1));
            }
            else {
                progressView.setProgress(0, 0);
            }
            roundText.setText(String.format(CoordFormat.getLocale(context),
                    StringDecoder.decode("", ""),
                    seg + 1,
                    durations.size()));
            // getFraction is truncated to an int before formatting.
            timeText.setText(CoordFormat.formatDuration((int) workout.getFraction(),
                    false));


            Segment warmUpAction = workout.getWarmUpAction();
            if(warmUpAction != null) {
                warmupImage.setWarmUpAction(warmUpAction);
            }
            // caloriesText is filled with getCurrentDuration, formatted as a duration.
            caloriesText.setText(CoordFormat.formatDuration(workout.getCurrentDuration(),
                    false));
            nameText.setText(workout.getCurrentLabel());
        }

        slideInPanel();
    }

    private void slideInPanel() {
        if (!isAdded()) {
            return;
        }
        // The post runs later, after layout, and the fragment may have been removed by then, so
        // isAdded and the activity are checked again inside. The panel starts at screen height,
        // below the visible area, and animates its translation to 0 over 600 ms.
        panel.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                int panelHeight = DensityUtils.getScreenHeight(activity);
                getPanel(WarmupFragment2.this).setY(panelHeight);
                getPanel(WarmupFragment2.this).setVisibility(View.VISIBLE);
                getPanel(WarmupFragment2.this).animate().translationY(0).setDuration(600).start();
            }
        });
    }

    @Override
    public boolean handleBack() {
        // A missing or paused workout leaves the back press to the caller. A running one posts
        // state 4104 and consumes the press.
        if (workout == null || workout.isPaused()) {
            return false;
        }
        sendStartAction();
        return true;
    }

    public void setWorkout(Timeline workout, boolean autostart) {
        this.workout = workout;
        this.autoStart = autostart;
        // Ticking is wanted only when autostart is on.
        pendingRefresh = autoStart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Context context = inflater.getContext();
        handler = new WeakHandler<>(this);

        View view = inflater.inflate(R.layout.fragment_warmup, container,
                false);

        bindViews(view);
        initDefaults(context);
        populateViews(context);
        if (autoStart) {
            // Starts the refresh loop at once; each tick reschedules itself in refreshRemaining
            // while pendingRefresh holds.
            handler.sendEmptyMessage(1001);
        }
        // The receiver is registered each time the view is created.
        receiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(context)
                        .registerReceiver(receiver, filter);

        return view;
    }

    public void loadWorkout(SegmentTimer run, boolean autostart) {
        // Only the timeline selected with 0L is used. Since tl is already a Timeline, the
        // instanceof check only filters out null.
        Timeline tl = run.selectRun(0L);
        if (tl instanceof Timeline) {
            setWorkout((Timeline) tl, autostart);
        }
    }

    public void onResumeRefresh(Context context) {
        // Clearing pendingRefresh and removing queued 1001 messages stops the loop, so the refresh
        // below draws once without rescheduling.
        if (pendingRefresh) {
            pendingRefresh=false;
            handler.removeMessages(1001);
        }
        refreshRemaining();
    }

    public void refreshRemaining() {
        if(workout!=null){
            timeText.setText(CoordFormat.formatDuration((int) workout.getFraction(), false));
            if(pendingRefresh) {
                // The delay comes from the timeline's getMillisToNext, so ticks follow the
                // timeline's own timing instead of a fixed rate.
                handler.sendEmptyMessageDelayed(1001, workout.getMillisToNext());
            }
        }
    }

    @Override
    public void onMessage(Message msg) {

        // Messages still queued after the fragment has detached are dropped.
        if (getContext() != null) {
            switch (msg.what) {
                case 1001:
                    refreshRemaining();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // The start button posts state 4103 with true for the host to act on.
                postState(4103, true);
                break;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent in) {
        // Only this one decoded action stops the loop, and others are ignored. Putting the
        // constant first also keeps a null action from throwing.
        if (StringDecoder.decode("", "").equals(action)) {
            onResumeRefresh(context);
        }
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getTitleResId() {
        return R.string.warm_up;
    }
}
