/*
 * Drives a count-down display from a ThresholdTimer. While the fragment is resumed, a main-thread
 * Runnable calls refresh every 200 ms. refresh advances the timer to the elapsed-realtime clock,
 * rounds the remaining time up to whole seconds, and shows either that number or the "go" string.
 * Each change of the shown second is posted to the host once, so the host sees a sequence such as
 * 3, 2, 1, 0. Polling stops in onPause, and it also stops by itself once the timer has no time
 * left.
 */
package fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.timeline2.ThresholdTimer;
import steptracker.stepcounter.pedometer.R;

/**
 * The count-down before the walk starts (3, 2, 1): covers the workout screen while the timer's
 * four seconds run, and tells the host the seconds left (256) until they are over.
 */
public class LockFragment extends BaseFragment {
    private static final int EVENT_COUNT_DOWN = 256;
    private static final long TICK = 200L;

    private ThresholdTimer countDown;
    private TextView countText;
    /**
     * The seconds value is never negative, so -1 makes the first refresh always post.
     */
    private int lastSeconds = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            // This reads the remaining time that refresh has just updated; with no timer set, the
            // loop runs once and stops.
            if (countDown != null && countDown.getRemainingMillis() > 0) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public void setCoverData(ThresholdTimer countDown) {
        this.countDown = countDown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_lock, container, false);
        countText = view.findViewById(R.id.tv_count_down);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts polling; onPause removes the pending callback so that no tick runs
        // while paused.
        handler.post(tick);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    /** Shows the seconds left, and tells the host each time they change. */
    public void refresh() {
        // Nothing can be shown before setCoverData is called or before the view is inflated.
        if (countDown == null || countText == null) {
            return;
        }
        countDown.update(SystemClock.elapsedRealtime());
        long remaining = countDown.getRemainingMillis();
        // Rounds up: 2001 ms left gives (2001 + 999) / 1000 = 3, and 1 ms gives 1, so 0 only
        // appears once the time is out.
        int seconds = (int) ((remaining + 999L) / 1000L);
        // A finished timer shows 0 ("go") even if it still reports time left.
        if (remaining <= 0L || countDown.isFinished()) {
            seconds = 0;
        }
        countText.setText(seconds > 0 ? String.valueOf(seconds) : getString(R.string.count_down_go));
        // Posting only on change gives one event per second, not one per 200 ms tick. lastSeconds
        // survives pause and resume, so the same second is not posted twice.
        if (seconds != lastSeconds) {
            lastSeconds = seconds;
            postState(EVENT_COUNT_DOWN, seconds);
        }
    }

    @Override
    public String getScreenName() {
        return "LockFragment";
    }
}
