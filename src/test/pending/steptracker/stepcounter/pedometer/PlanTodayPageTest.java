package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.PlanCarouselFragment;
import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The Today tab's plan page (job G1's other entry). Waits here: MainActivity's start stops at
 * DualTabFragment.needsPermissionPrompt (a String and an Int under the one hidden key "").
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTodayPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aGoalCardOnTheTodayTabsPlanPageStartsThePlanSetupWithThatGoal() {
        ActivityLauncher.markGuideFinished(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PlanCarouselFragment page = find(main.getSupportFragmentManager(), PlanCarouselFragment.class);
        assertNotNull("the Today tab has the plan page", page);

        RecyclerView cards = page.getView().findViewById(R.id.plan_recyclerview);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();   // "Get fit"

        Intent setup = nextStarted(PlanPrepareActivity.class);
        assertNotNull(setup);
        assertEquals(1, setup.getIntExtra("key_type", -1));
        assertEquals(bj.PlanUtils.makePlanId(0, 0, 1, 2), setup.getIntExtra("key_value", -1));
    }
}
