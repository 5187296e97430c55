/*
 * Shows a seconds countdown over the page and publishes each count as state type 256. Ticks are
 * message 1 on a WeakHandler, and onMessage decrements secondsLeft, re-arms itself every second
 * and hides the container at zero. With the auto-start argument set, the countdown starts from a
 * fixed 4 and the flag is cleared. Otherwise tick() syncs secondsLeft to a ThresholdTimer and
 * schedules the first message at the sub-second remainder. A local broadcast re-syncs a stalled
 * chain, and stopCountdown ends everything by setting -1 and dropping messages and the animator.
 */
package app.fragments;

import app.util.AnimationHelper;
import app.util.CoordFormat;

import app.base.StringDecoder;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.timeline2.ThresholdTimer;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.broadcast.LocalBroadcaster;

import steptracker.stepcounter.pedometer.R;

public class CountdownFragment extends BaseStateFragment implements WeakHandler.MessageListener, WeakActionReceiver.ActionListener {

    FrameLayout container = null;
    TextView countText = null;

    /**
     * Argument key for the auto-start flag, read in onCreate and rewritten by saveAutoStart.
     */
    private static final String autoStartKey = StringDecoder.decode("","");

    AnimatorSet pulseAnimator = null;

    /**
     * Positive while counting, so isRunning is true. Zero after the last tick, -1 after
     * stopCountdown.
     */
    int secondsLeft = 0;

    /**
     * Created in onCreate and nulled in onDestroy. onCreateView and stopCountdown use it, so they
     * must run between those two calls.
     */
    WeakHandler<CountdownFragment> tickHandler = null;
    WeakActionReceiver<CountdownFragment> timeReceiver = null;

    boolean autoStart = false;
    ThresholdTimer timer = null;

    /**
     * Type 256 carries the current count, including the final 0, to whatever listens for this
     * fragment's state.
     */
    private void publishCount(int seconds) {
        postState(256, seconds);
    }

    /**
     * Builds the pulse from the text size and half the display height. For example, a
     * 1920-pixel-high screen passes 960. countText must already be bound.
     */
    private void setupPulse(Context context) {
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        pulseAnimator = AnimationHelper.createSlideAnimator(
                countText,
                countText.getTextSize(),
                (displayHeight / 2)
        );
        CoordFormat.applyNoOpBold(countText, false);
    }

    /**
     * The auto-start path sends message 1 at once, and onMessage decrements 4 to 3, so 3 is the
     * first number shown. Clearing the flag in the arguments keeps a recreated view from
     * auto-starting again.
     */
    private void startCountdown(Context context) {
        if (autoStart) {
            secondsLeft = 4;
            tickHandler.sendEmptyMessage(1);
            saveAutoStart(false);
        } else {
            tick();
        }
    }

    /**
     * Elapsed-realtime stamp of the last accepted tick(), used to drop calls that arrive within 50
     * ms of each other.
     */
    private long lastTickTime = 0L;

    /**
     * Back is consumed to stop a running countdown instead of leaving the page.
     */
    @Override
    public boolean handleBack() {
        if (isRunning()) {
            stopCountdown();
            return true;
        }
        return super.handleBack();
    }

    public boolean isRunning() {
        return secondsLeft > 0;
    }

    /**
     * Does nothing until setTimer has supplied a timer. Example: 3400 ms remaining gives lessOne
     * 3, a first delay of 400 ms and secondsLeft 4. After 400 ms, onMessage shows 3, matching the
     * whole seconds left.
     */
    public void tick() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastTickTime > 50) {
            lastTickTime = currentTime;

            if (timer != null) {
                // The timer is brought to a fresh clock reading before its remaining time is read.
                timer.alignToSecond();
                timer.update(SystemClock.elapsedRealtime());
                long millisLeft = timer.getRemainingMillis();
                int lessOne = (int) (millisLeft / 1000L);
                // Removing a pending tick first keeps exactly one message-1 chain alive, so
                // re-syncing never doubles the rate.
                tickHandler.removeMessages(1);

                long delay = millisLeft - (lessOne * 1000);
                tickHandler.sendEmptyMessageDelayed(1, delay);

                secondsLeft = lessOne + 1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            autoStart = args.getBoolean(autoStartKey, false);
        }
        // Created here rather than in onCreateView because the handler outlives the view and is
        // only torn down in onDestroy.
        tickHandler = new WeakHandler<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // bindViews must precede setupPulse, which reads countText. The receiver is registered
        // last and unregistered in onDestroyView.
        View root = inflater.inflate(R.layout.fragment_countdown, container, false);
        bindViews(root);
        setupPulse(context);
        startCountdown(context);
        timeReceiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("",""));
        LocalBroadcaster.getInstance(context).registerReceiver(timeReceiver, filter);
        return root;
    }

    /**
     * Clears autoStart so startCountdown takes the timer path. onCreate still overwrites the flag
     * from the arguments if it runs after this call.
     */
    public void setTimer(ThresholdTimer timer) {
        this.timer = timer;
        this.autoStart = false;
    }

    /**
     * Creates an arguments bundle when none exists, then hands it to T1.
     */
    public void saveAutoStart(boolean autoStart) {
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        args.putBoolean(autoStartKey, autoStart);
        T1(args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so none reach onMessage after destruction.
        tickHandler.removeCallbacksAndMessages(null);
        tickHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(timeReceiver);
        // The view is gone, so the countdown stops here even though the handler lives until
        // onDestroy.
        stopCountdown();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    private void bindViews(View root) {
        container = (FrameLayout) root.findViewById(R.id.container);
        countText = (TextView) root.findViewById(R.id.count_text);
    }

    /**
     * Setting -1 rather than 0 makes isRunning false without going through the zero branch of
     * onMessage. Nulling the animator makes onMessage skip the pulse.
     */
    public void stopCountdown() {
        secondsLeft = -1;

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllListeners();
            pulseAnimator = null;
        }
        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(Message msg) {
        // A tick that arrives after the fragment is detached is ignored.
        if (getActivity() == null) return;

        switch (msg.what) {
            case 1:
                secondsLeft--;

                if (pulseAnimator != null) {
                    // The previous pulse is ended before the count changes, so each second starts
                    // its animation fresh.
                    if (pulseAnimator.isStarted()) pulseAnimator.end();
                }

                // At zero the overlay hides and no further tick is scheduled, which ends the
                // chain.
                if (secondsLeft == 0) {
                    container.setVisibility(View.GONE);
                } else if (secondsLeft > 0 && (timer == null || !timer.isPaused())){
                    container.setVisibility(View.VISIBLE);
                    tickHandler.sendEmptyMessageDelayed(1, 1000);
                    if (pulseAnimator != null) {
                        pulseAnimator.start();
                    }
                }
                // The text and the published state are updated on every tick, including the final
                // zero.
                String newCount = String.valueOf(secondsLeft);
                countText.setText(newCount);

                publishCount(secondsLeft);
                break;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (StringDecoder.decode("","").equals(action)) {
            // Re-syncs only a running, unpaused timer with more than a second left and no tick
            // already queued. This restarts a chain stopped by a pause without adding a second
            // one.
            if (timer != null && !timer.isPaused() && timer.isStarted() && timer.getRemainingMillis() > 1000 && !tickHandler.hasMessages(1)) {
                tick();
            }
        }
    }
}
