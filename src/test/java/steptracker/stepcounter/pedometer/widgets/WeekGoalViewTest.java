/*
 * Attaches a WeekGoalView to a live activity's window and gives it a week whose last day stands at
 * 4000 against a 5000 goal. It then drives animateTo below and past the goal. animateTo is
 * expected to return true only for the call that starts the celebration, and the fireworks view
 * should be visible after 100 ms of main-looper time. After three more seconds, exactly one local
 * broadcast with the dismiss action should have arrived, with the view marked dismissed and no
 * longer animating.
 */
package steptracker.stepcounter.pedometer.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** B5: the week card's goal celebration (today's bar grows, fireworks, then the main screen hears it). */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WeekGoalViewTest {
    /**
     * The receiver filters on this action, so no other broadcast the chart may send is counted in
     * heard.
     */
    private static final String DISMISSED =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISS";

    @Test
    public void reachingTheGoalCelebratesOnceAndTellsTheMainScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(DISMISSED));
        // Adding the chart to the decor view attaches it to the window, where its delayed work
        // runs on the main looper.
        WeekGoalView chart = new WeekGoalView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(chart);
        chart.setWeekData(new CharSequence[]{"S", "M", "T", "W", "T", "F", "S"},
                new int[]{0, 0, 0, 0, 0, 0, 4000}, 5000);

        assertFalse("below the goal nothing is celebrated", chart.animateTo(4500));
        assertTrue(chart.animateTo(5200));
        assertFalse("a running celebration isn't started again", chart.animateTo(5300));
        // Posted and delayed work runs only as the test advances the main looper's clock, first by
        // 100 ms and then by 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, chart.ivFireworks.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, heard.size());
        // The dialog key extra is expected to be 262144, that is 1 << 18.
        assertEquals(262144, heard.get(0).getIntExtra("bundle_key_dialog", 0));
        assertTrue(chart.isDismissed);
        assertFalse(chart.isAnimating);
    }
}
