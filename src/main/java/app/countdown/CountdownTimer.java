/*
 * A process-wide singleton that, once enabled, counts ticks on a java.util.Timer background
 * thread. Each second it posts a TimerTickEvent with the elapsed and remaining counts to the
 * default EventBus. Restarting cancels any earlier timer.
 */
package app.countdown;

import app.event.TimerTickEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private static CountdownTimer instance;
    private Timer timer;

    private int totalTicks;
    private int elapsed;
    private int remaining;

    private boolean enabled = false;
    private boolean scheduled = false;

    private CountdownTimer() {
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            synchronized (CountdownTimer.class) {
                if (instance == null) {
                    instance = new CountdownTimer();
                }
            }
        }
        return instance;
    }

    private void createTimer() {
        timer = new Timer();
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void startDefault() {
        // 30 * 60 * 1000 is passed as the tick count, which gives 1,800,000 one-second ticks.
        start(30 * 60 * 1000);
    }

    public void start(final int ticks) {
        scheduleTicks(ticks, 1000);
    }

    /**
     * period is only the delay before the first tick; later ticks follow every 1000 ms. The old
     * timer is cancelled and elapsed reset even when disabled. For example, ticks 3 posts (1, 2),
     * (2, 1) and (3, 0), and the fourth run stops.
     */
    public void scheduleTicks(final int ticks, final int period) {
        totalTicks = ticks;
        stopTimer();
        elapsed = 0;
        if (!enabled) return;
        createTimer();
        scheduled = true;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posts elapsed and remaining ticks each second until the total is exceeded.
                elapsed = elapsed + 1;
                if (elapsed <= ticks) {
                    remaining = ticks - elapsed;
                    EventBus.getDefault().post(new TimerTickEvent(elapsed, remaining));
                } else {
                    stop();
                }
            }
        }, period, 1000);
    }

    public void stop() {
        scheduled = false;
        stopTimer();
    }

}
