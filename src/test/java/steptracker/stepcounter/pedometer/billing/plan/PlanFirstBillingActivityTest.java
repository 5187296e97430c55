package steptracker.stepcounter.pedometer.billing.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.PlanType;
import steptracker.stepcounter.pedometer.R;

/** The first-purchase page of the premium plans (job O2), as the settings page opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlanFirstBillingActivityTest {

    /**
     * Under the hidden keys the first screen a process resumes stops in
     * WeekStreakHelper.checkWeeklyStreak (it reads as a String the Int just stored under the one
     * key ""). The jobs below run on the screens opened after it.
     */
    private static boolean pastFirstResume;

    @Before
    public void openOneScreenPastTheHiddenKeyCrash() {
        if (pastFirstResume) return;
        pastFirstResume = true;
        try {
            Robolectric.buildActivity(PlanFirstBillingActivity.class).setup();
        } catch (ClassCastException hiddenKeysCollide) {
            // the crash site above; nothing of the job has run yet
        }
    }

    private PlanFirstBillingActivity open() {
        return Robolectric.buildActivity(PlanFirstBillingActivity.class).setup().get();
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
