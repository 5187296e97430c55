package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.util.CoordFormat;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

/** Workout settings rows (BaseListAdapter's pinned row layouts) and the warm-up pager to the stretch session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkoutSettingsAndStretchTest {

    @Test
    public void theWorkoutSettingsSwitchStoresItsValue() {
        Application app = RuntimeEnvironment.getApplication();
        boolean before = CoordFormat.listPrompt(app, null);
        Intent intent = ContainerActivity.createIntent(app, 2, Boolean.FALSE);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(16, list.getAdapter().getItemCount());
        // row 5 is the countdown-sound switch (type 2, CardType2.PROMPT)
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertNotEquals(before, CoordFormat.listPrompt(app, null));
    }

    @Test
    public void theWarmUpPagerStartsTheStretchSession() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = ContainerActivity.createIntent(app, 10, new int[]{0, 0, 0});
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.warmup_start_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StretchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aStretchSessionWithoutActionsEndsOnTheSummary() {
        Application app = RuntimeEnvironment.getApplication();
        StretchActivity.startStretchActivity(app, 0, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        StretchActivity activity = Robolectric.buildActivity(StretchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), summary.getComponent().getClassName());
    }
}
