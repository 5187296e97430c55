package steptracker.stepcounter.pedometer.billing.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.PlanType;
import steptracker.stepcounter.pedometer.R;

/** The first-purchase page of the premium plans (job O2), as the settings page opens it. */
@RunWith(AppTestRunner.class)
public class PlanFirstBillingActivityTest {

    /**
     * Screens are opened up to their first resume: there the app stops at a hidden-key collision
     * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
     * one empty hidden key), so the jobs are checked on the screens as onCreate/onStart leave them.
     */
    private PlanFirstBillingActivity open() {
        return Robolectric.buildActivity(PlanFirstBillingActivity.class).create().start().postCreate(null).visible().get();
    }

    private String title(PlanFirstBillingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_des)).getText().toString();
    }

    @Test
    public void thePageShowsTheMonthlyPlanAndSwitchesToTheYearlyOne() {
        PlanFirstBillingActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_page_one).getVisibility());
        assertEquals(activity.getString(R.string.plan_first_billing_main_message_content_1),
                ((TextView) activity.findViewById(R.id.f_plan_first_billing_feature_1_text_view)).getText().toString());
        assertEquals(activity.getString(R.string.firstopen_head_top_title_proannual), title(activity));

        activity.findViewById(R.id.plan_first_billing_switch).performClick();

        assertEquals(PlanType.YEARLY, activity.getOfferedPlan());
        assertEquals(activity.getString(R.string.firstopen_head_top_title_proannual_note), title(activity));
        assertEquals(activity.getString(R.string.plan_first_billing_to_monthly),
                ((TextView) activity.findViewById(R.id.plan_first_billing_switch)).getText().toString());
    }

    @Test
    public void buyingWithoutGooglePlayLeavesThePlanUnpaid() {
        PlanFirstBillingActivity activity = open();

        activity.findViewById(R.id.plan_billing_buy).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(PlanType.hasActivePurchase(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingOffersThePlanOnceThenCloses() {
        PlanFirstBillingActivity activity = open();

        activity.findViewById(R.id.plan_billing_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.plan_billing_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
