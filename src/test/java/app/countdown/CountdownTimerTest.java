/*
 * Checks the shared CountdownTimer through the default EventBus: the test registers itself as a
 * subscriber, schedules one tick while the timer is disabled and then while it is enabled, and
 * inspects the TimerTickEvents that onTick collects. tearDown stops the shared timer and
 * unregisters the test, so a later test starts with no pending ticks and no stray subscriber.
 */
package app.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.TimerTickEvent;

/**
 * The exercise player's clock: while the exercise screen has it enabled it posts one tick event a
 * second on EventBus, which the pages subscribe to; disabled, it posts nothing.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CountdownTimerTest {

    /**
     * Ticks can be added from a thread other than the test's, so a copy-on-write list lets the
     * test thread read the size and contents while events arrive.
     */
    private final List<TimerTickEvent> ticks = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onTick(TimerTickEvent event) {
        ticks.add(event);
    }

    @After
    public void tearDown() {
        CountdownTimer.getInstance().stop();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void enabledTimerPostsTicksToSubscribersAndDisabledOneDoesNot() throws Exception {
        EventBus.getDefault().register(this);
        CountdownTimer timer = CountdownTimer.getInstance();

        timer.disable();
        timer.scheduleTicks(1, 0);
        // A fixed 300 ms wait: the disabled timer has to stay silent for this whole time for the
        // assertion to pass.
        Thread.sleep(300);
        assertTrue(ticks.isEmpty());

        timer.enable();
        timer.scheduleTicks(1, 0);
        // Polls up to 40 times at 50 ms, about 2 seconds, and stops as soon as the first tick
        // lands instead of always waiting the full time.
        for (int i = 0; i < 40 && ticks.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // scheduleTicks(1, 0) must yield exactly one event, with elapsed 1 and remaining 0.
        assertEquals(1, ticks.size());
        assertEquals(1, ticks.get(0).elapsed);
        assertEquals(0, ticks.get(0).remaining);
    }
}
