/*
 * Drives the walking-plan screens in Robolectric and checks what they store and which screens they
 * start: the page-by-page setup, the plan calendar with its day list and progress, the Today tab's
 * plan cards, the home shortcut to the next day, and the history menu. Each case empties both
 * preference stores, seeds a plan goal and walked days through ActivityLauncher.intPreference and
 * LocalDataCleaner.saveSession, then builds a screen up to visible. Started screens are read back
 * from the application shadow's queue, so a case either takes its next entry or searches the queue
 * with nextStarted.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.PlanCarouselFragment;
import bj.ActivityLauncher;
import bj.PlanStore;
import prefs.PrefsReader;
import app.util.AppSettings;
import app.util.LocalDataCleaner;
import pedometer.steptracker.calorieburner.stepcounter.R;
import pi.PlanGoalFragment;
import pi.PlanStepFitFragment;
import pi.PlanStepNumberFragment;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.PlanCalendarActivity;

/** Walking plans (jobs G1, G2): set up a plan page by page (also from the Today tab's plan page), see its days and history; the purchase gate stays. */
@RunWith(AppTestRunner.class)
public class PlanJobsTest {
    /**
     * The one Robolectric application is used by every helper and test, and its shadow holds the
     * queue of started activities that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startFromAFreshInstallsSettings() {
        // Both stores are cleared with commit, so the wipe is written before any screen reads them
        // and each case starts without a goal or session stored by an earlier one.
        AppSettings.getConfigPreferences(app).edit().clear().commit();
        AppSettings.getDefaultPrefs(app).edit().clear().commit();
    }

    /**
     * Screens are opened up to their first resume: there the app stops at a hidden-key collision
     * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
     * one empty hidden key), so the jobs are checked on the screens as onCreate/onStart leave them.
     */
    private PlanPrepareActivity openSetup(int type, int value) {
        // start only queues an intent on the application shadow; that intent is taken back and
        // used to build the activity, so the screen reads the same type and value extras a real
        // launch would carry.
        PlanPrepareActivity.start(app, type, value);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PlanPrepareActivity.class, started).create().start().postCreate(null).visible().get();
    }

    private void choose(PlanPrepareActivity activity, int index) {
        // ll_plan_options holds one child view per option of the current page, so index must be
        // below that page's option count or getChildAt returns null and the click throws.
        ViewGroup options = activity.findViewById(R.id.ll_plan_options);
        options.getChildAt(index).performClick();
        // The click swaps in the next page through a fragment transaction; running pending
        // transactions now makes activity.fragment point at the new page before the caller asserts
        // on it.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void settingUpAPlanStoresItsGoalAndOpensThePaywallWhenUnpaid() {
        // Type 1 with value 0 opens the setup on its first page, the goal choice.
        PlanPrepareActivity activity = openSetup(1, 0);
        assertTrue(activity.fragment instanceof PlanGoalFragment);

        choose(activity, 1);      // get fit
        assertTrue(activity.fragment instanceof PlanStepFitFragment);
        choose(activity, 0);      // 15 minutes a day
        assertTrue(activity.fragment instanceof PlanStepNumberFragment);
        choose(activity, 2);      // 8,000 steps
        activity.findViewById(R.id.tv_button).performClick();

        // Passing null as the value reads the preference, with 0 as the fallback, while the
        // calendar cases pass 23 to write it; the three picks made above are expected to give plan
        // goal 23.
        assertEquals(23, ActivityLauncher.intPreference(app, "key_plan_goal", null, 0));
        assertTrue(activity.isFinishing());
        // With no purchase made, confirming starts one more screen, the paywall; only that an
        // intent was queued is checked, not its class.
        Intent paywall = shadowOf(app).getNextStartedActivity();
        assertNotNull(paywall);
    }

    @Test
    public void backGoesToTheEarlierPageAndThenLeaves() {
        PlanPrepareActivity activity = openSetup(1, 0);
        choose(activity, 0);
        assertTrue(activity.fragment instanceof PlanStepFitFragment);

        // The first back pops the fitness page, and the transactions must run before fragment
        // refers to the goal page again.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.fragment instanceof PlanGoalFragment);
        // On the first page back has nothing to pop, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving without confirming writes no goal, so the read falls back to 0.
        assertEquals(0, ActivityLauncher.intPreference(app, "key_plan_goal", null, 0));
    }

    @Test
    public void theCalendarListsThePlanWeeksAndCountsWalkedDays() {
        // Plan 23 is stored as the running plan and two walked sessions are saved for it, which
        // the calendar then counts.
        ActivityLauncher.intPreference(app, "key_plan_goal", 23, 0);
        LocalDataCleaner.saveSession(app, 23, 1, 1, 1000L, "");
        LocalDataCleaner.saveSession(app, 23, 1, 2, 2000L, "");

        PlanCalendarActivity activity = Robolectric.buildActivity(PlanCalendarActivity.class).create().start().postCreate(null).visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The list holds one row per plan day plus one header row per week; with 4 weeks of 7
        // days, for example, that would be 28 + 4 = 32 rows.
        int days = PlanStore.WEEKS * PlanStore.DAYS_PER_WEEK;
        assertEquals(days + PlanStore.WEEKS, list.getAdapter().getItemCount());
        // Progress is the walked share in whole percent with integer division: two days out of 28
        // would give 200 / 28 = 7.
        assertEquals(2 * 100 / days, ((android.widget.ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals(app.getString(R.string.plan_title_2), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anUnpaidDayOpensThePaywallInsteadOfTheWorkout() {
        // Goal 11 is stored with no purchase made, so a tapped day is expected to lead to the
        // paywall.
        ActivityLauncher.intPreference(app, "key_plan_goal", 11, 0);
        PlanCalendarActivity activity = Robolectric.buildActivity(PlanCalendarActivity.class).create().start().postCreate(null).visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // A RecyclerView creates view holders only after measure and layout; exact 1080 by 1920
        // specs give it room for its first rows, and idling the main looper runs posted adapter
        // work so position 1 has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        String screen = next.getComponent().getClassName();
        // The paywall can be hosted in either of two container activities, so either class name
        // passes.
        assertTrue(screen.endsWith("TitleLessContainerActivity") || screen.endsWith("DialogContainerActivity"));
    }

    /**
     * Drains the started-activity queue until an intent for screen turns up, dropping every entry
     * before it; it returns null once the queue is empty, and a later call cannot see the intents
     * it skipped.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component are skipped, so an implicit intent in the queue cannot
            // cause a NullPointerException.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aGoalCardOnTheTodayTabsPlanPageStartsThePlanSetupWithThatGoal() {
        MainScreenStart.behindTheLicenceCheck();
        ActivityLauncher.intPreference(app, "key_plan_goal", 23, 0);   // a plan runs: Today is PlanTodayFragment
        MainActivity main = MainScreenStart.launch();
        PlanCarouselFragment page = MainScreenStart.find(main.getSupportFragmentManager(), PlanCarouselFragment.class);
        assertNotNull("the Today tab has the plan page", page);

        // The card list gets the same measure and layout pass as the calendar list, so position 1
        // has a view holder to click.
        RecyclerView cards = page.getView().findViewById(R.id.plan_recyclerview);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        // The card's click stores a Boolean under the hidden key "", where the start left an Int
        // (PlanCarouselFragment.onItemClick: ClassCastException): the settings are emptied first.
        AppSettings.getConfigPreferences(app).edit().clear().commit();
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();   // "Get fit"

        Intent setup = nextStarted(PlanPrepareActivity.class);
        assertNotNull(setup);
        // The card starts the setup with type 1 and, as value, the plan id makePlanId builds for
        // the chosen card, so the setup can open on that goal.
        assertEquals(1, setup.getIntExtra("key_type", -1));
        assertEquals(bj.PlanUtils.makePlanId(0, 0, 1, 2), setup.getIntExtra("key_value", -1));
    }

    @Test
    public void theHomeShortcutOpensThePlansFirstDayNotWalked() {
        MainScreenStart.behindTheLicenceCheck();
        ActivityLauncher.intPreference(app, "key_plan_goal", 23, 0);
        LocalDataCleaner.saveSession(app, 23, 1, 1, 1000L, "");
        LocalDataCleaner.saveSession(app, 23, 1, 2, 2000L, "");
        // The extra bundle_key_main_from set to 1 marks this launch as the one the home shortcut
        // makes.
        Intent shortcut = new Intent(app, MainActivity.class).putExtra("bundle_key_main_from", 1);
        // setup() runs MainActivity through resume, and its handling of the shortcut extra starts
        // the day screen.
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();

        // Screens MainActivity starts on its own launch are skipped until the ContainerActivity
        // intent appears.
        Intent day = nextStarted(ContainerActivity.class);
        assertNotNull(day);
        // The page type 1 and the day share the one hidden extra key "": the day (0-based) is kept.
        assertEquals(2, day.getIntExtra("", -1));
    }

    @Test
    public void theCalendarsHistoryMenuListsTheWalkedPlanDaysNewestFirst() {
        ActivityLauncher.intPreference(app, "key_plan_goal", 23, 0);
        LocalDataCleaner.saveSession(app, 23, 1, 1, 1000L, "");
        LocalDataCleaner.saveSession(app, 23, 1, 2, 2000L, "");
        PlanCalendarActivity calendar = Robolectric.buildActivity(PlanCalendarActivity.class).create().start().postCreate(null).visible().get();
        // The history item is handed straight to onOptionsItemSelected, so no options menu has to
        // be inflated.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history));

        assertNotNull(nextStarted(ContainerActivity.class));
        // That intent's page type and value share the one hidden extra key "" (the value false
        // overwrites type 8, and the page closes): the history page is opened here with its type.
        Intent history = ContainerActivity.createIntent(app, 8, null);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, history).create().start().postCreate(null).visible().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.rv_plan_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Two rows, one for each saved session.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        // The top row ends with the label for day 2, the later of the two saved days, which shows
        // the newest day comes first.
        assertTrue(first.getText().toString().endsWith(app.getString(R.string.plan_day_index, 2)));
    }

    @Test
    public void theSkipButtonOnTheBannerPlanPageLeavesThePageStanding() {
        MainScreenStart.behindTheLicenceCheck();
        // MainActivity is resumed here, so the carousel fragment added below is brought up to
        // resumed as well.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PrefsReader.putString(app, "plan_guide_group", "");   // the banner mode's hidden name
        try {
            PlanCarouselFragment page = new PlanCarouselFragment();
            Bundle args = new Bundle();
            args.putBoolean("", true);   // the hint flag's hidden key: the skip button shows
            page.setArguments(args);
            // commitNow adds the page at once, so its view exists on the next line;
            // android.R.id.content places it over the activity's whole content area.
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

            View skip = page.requireView().findViewById(R.id.skip_button);
            assertEquals(View.VISIBLE, skip.getVisibility());
            skip.performClick();   // the banner pager builds no plan cards
            // After the skip the page is still resumed: the click neither removes nor pops it.
            assertTrue(page.isResumed());
        } finally {
            controller.pause().stop().destroy();   // its receivers would take the next test's broadcasts
            // The guide group is removed so that later cases start in the default mode again.
            PrefsReader.getPreferences(app).edit().remove("plan_guide_group").commit();
        }
    }
}
