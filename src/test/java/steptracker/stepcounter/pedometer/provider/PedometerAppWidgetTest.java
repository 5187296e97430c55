/*
 * Checks that the home-screen widget providers write today's step count into their tv_steps text
 * along three paths: a status broadcast handed straight to onReceive, status broadcasts sent
 * through AppSettings before and after a widget exists, and a resize (options-changed) broadcast.
 * Robolectric's ShadowAppWidgetManager creates each widget and returns the view its provider last
 * pushed, which the tests then read. StepUtils.todaySteps is a static, so a value set by one case
 * stays in place unless another case sets it.
 */
package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.util.AppSettings;
import app.util.StepUtils;
import bj.TaskRunner;
import steptracker.stepcounter.pedometer.R;

/** A home-screen widget shows today's steps when the counter's status comes. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PedometerAppWidgetTest {

    @Test
    public void theStatusBroadcastShowsTodaysStepsOnTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PedometerAppWidget1.class, R.layout.widget_1);

        // Set to the same number as the intent extra, so the assertion holds whichever of the two
        // the provider reads.
        StepUtils.todaySteps = 4321;
        new PedometerAppWidget1().onReceive(app, new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS")
                .putExtra("bundle_key_steps", 4321));

        TextView steps = widgets.getViewFor(id).findViewById(R.id.tv_steps);
        assertEquals("4321", steps.getText().toString());
    }

    @Test
    public void aWidgetAddedAfterTheCounterRanShowsTheNextCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // This first status (12 steps) is sent while no widget exists, and refreshed() lets its
        // work finish before the widget is created.
        AppSettings.sendStatusBroadcast(app, 12, 60, 0.5, 0, false, false, false);
        refreshed();

        int id = widgets.createWidget(PedometerAppWidget4.class, R.layout.widget_4);
        // The second status carries 45 steps, and the widget created just above must show them
        // rather than the earlier 12.
        AppSettings.sendStatusBroadcast(app, 45, 120, 1.8, 0, false, false, false);
        refreshed();

        TextView steps = widgets.getViewFor(id).findViewById(R.id.tv_steps);
        assertEquals("45", steps.getText().toString());
    }

    @Test
    public void aResizedWidgetShowsTodaysSteps() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PedometerAppWidget3.class, R.layout.widget_3);

        StepUtils.todaySteps = 2468;
        // This intent has no step extra and an empty options bundle, so the 2468 shown can only
        // come from the StepUtils.todaySteps static set above.
        new PedometerAppWidget3().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));

        TextView steps = widgets.getViewFor(id).findViewById(R.id.tv_steps);
        assertEquals("2468", steps.getText().toString());
    }

    /** WidgetUpdateReceiver counts on its background thread and redraws on the main one. */
    private static void refreshed() throws InterruptedException {
        // Delivers the queued broadcasts first, so the receiver starts its background count.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch counted = new CountDownLatch(1);
        // A latch task posted through the same TaskRunner marks the wait; the await gives up after
        // ten seconds without failing the test.
        TaskRunner.runBackground(counted::countDown);
        counted.await(10, TimeUnit.SECONDS);
        // The count posts its redraw back to the main looper, so the looper is drained again
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
