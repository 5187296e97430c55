/*
 * Checks the screens that start rating, feedback, sharing and the update help page by clicking
 * their views and reading the intents Robolectric records. Rating cases open the main screen, call
 * RateHelper.showRate, find the dialog with ratingDialog() and click one of its views. Feedback
 * cases follow the intents started by MyFeedbackActivity's launcher and by the low-rate page.
 * Sharing cases open ShareReportActivity, one of them with a Bitmap shadow that fails on wide
 * pictures. idle() runs the main looper so posted dialogs and clicks take effect.
 */
package steptracker.stepcounter.pedometer.feedback;

import static steptracker.stepcounter.pedometer.ScreenStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import app.dialog2.UpdatePromptDialog;
import app.util.AppSettings;
import app.util.StepUtils;
import bj.ActivityLauncher;
import bj.RateHelper;
import steptracker.stepcounter.pedometer.LowRateInstructionActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MainScreenStart;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.activity.GPUpdateDesActivity;
import ui.dialogs.RatingDialogFragment;

/**
 * Rating, feedback, sharing and the update prompt, from the screens that start them. Hidden
 * strings leave the mail's action and extra keys empty, so the mail intent is known by its flags.
 */
@RunWith(AppTestRunner.class)
public class SocialJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshInstall() {
        // each case starts as a fresh install (the app keeps its preference stores in statics),
        // past the profile guide, which would open instead of the main screen
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Both stores are cleared before the guide is marked finished, so the clear does not wipe
        // out the mark.
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
        ActivityLauncher.markGuideFinished(context);
    }

    /** The rating dialog that RateHelper put on the main screen. */
    private static android.app.Dialog ratingDialog(MainActivity main) {
        // Looks among the main screen's fragments for the rating dialog; if none is there it
        // throws AssertionError, so the test fails with a message rather than a null pointer.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RatingDialogFragment) {
                return ((RatingDialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no rating dialog");
    }

    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratePromptLeadsToTheStorePageOrToTheLowRatePage() {
        MainActivity main = MainScreenStart.open();
        // A phone with the store app: its rating page can open.
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()))
                .setPackage("com.android.vending");
        // A ResolveInfo for the store package, registered for exactly this intent, so the package
        // manager can resolve the store page.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "StoreActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(storePage, store);

        // showRate is expected to return true when it puts the dialog up.
        assertTrue(RateHelper.showRate(main, "time"));
        idle();
        ratingDialog(main).findViewById(R.id.rate_button).performClick();
        idle();
        Intent opened = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(storePage.getDataString(), opened.getDataString());
        // After the rate button, source is 1 and the app counts as rated; the low-rate path below
        // sets source to 0 instead.
        assertEquals(1, RateHelper.source);
        assertTrue(ActivityLauncher.hasRated(main, null));

        // The prompt is shown again on the same main screen, and this time the feedback link is
        // taken.
        RateHelper.showRate(main, "time");
        idle();
        ratingDialog(main).findViewById(R.id.feedback_text).performClick();
        idle();
        assertEquals(LowRateInstructionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(0, RateHelper.source);
    }

    @Test
    public void closingTheRatePromptDismissesItWithoutLeaving() {
        MainActivity main = MainScreenStart.open();
        RateHelper.showRate(main, "time");
        idle();
        android.app.Dialog dialog = ratingDialog(main);
        // Intents started while the main screen opened are dropped, so the null check below covers
        // only the close click.
        shadowOf(main).clearNextStartedActivities();
        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(main));
    }

    /**
     * The feedback screen, as settings and the low-rate page open it. Building the screen stops at
     * a hidden colour: FeedbackActivity's default ReasonState runs Color.parseColor on an empty
     * hidden string (ReasonState.kt:11), so typing and sending are not reached.
     */
    @Test
    public void feedbackOpensWithItsSourceAndTheStarsGiven() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Launching from settings is expected to carry "settings" as the tag extra.
        MyFeedbackActivity.Launcher.launch(app, "settings");
        Intent fromSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFeedbackActivity.class.getName(), fromSettings.getComponent().getClassName());
        assertEquals("settings", fromSettings.getStringExtra("tag"));

        // key_from and key_star given to the low-rate page are expected to come out on the
        // feedback intent as tag "rate" and star 2.
        LowRateInstructionActivity lowRate = open(LowRateInstructionActivity.class,
                new Intent(app, LowRateInstructionActivity.class).putExtra("key_from", "rate")
                        .putExtra("key_star", 2));
        lowRate.findViewById(R.id.tv_feedback).performClick();
        Intent fromRating = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFeedbackActivity.class.getName(), fromRating.getComponent().getClassName());
        assertEquals("rate", fromRating.getStringExtra("tag"));
        assertEquals(2, fromRating.getIntExtra("star", 0));
    }

    @Test
    public void shareReportShowsTodaysStepsAndOpensTheShareSheet() {
        // todaySteps is a static field, set before the screen opens so the report shows 5000.
        StepUtils.todaySteps = 5000;
        ShareReportActivity report = open(ShareReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareReportActivity.class));
        assertEquals("5000", ((TextView) report.findViewById(R.id.share_report_steps)).getText().toString());
        report.findViewById(R.id.share_report_button).performClick();
        idle();
        // Sharing is expected to go through a chooser and to set hasShared.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(report).getAction());
        assertTrue(report.hasShared);
    }

    /** A phone without the memory for a picture over 1440 pixels wide. */
    @Implements(Bitmap.class)
    public static class LowMemoryBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            // Widths up to 1440 pass through to the usual shadow: 1440 succeeds and 1441 throws.
            if (width > 1440) throw new OutOfMemoryError();
            return ShadowLegacyBitmap.createBitmap(width, height, config);
        }
    }

    @Test
    @Config(shadows = LowMemoryBitmap.class)
    public void shareReportOnAPhoneShortOfMemorySharesASmallerPicture() {
        // With LowMemoryBitmap in place, any bitmap wider than 1440 fails, and the share must
        // still reach the chooser and set hasShared.
        ShareReportActivity report = open(ShareReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareReportActivity.class));
        report.findViewById(R.id.share_report_button).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(report).getAction());
        assertTrue(report.hasShared);
    }

    @Test
    public void updatePromptOpensTheUpdateHelpPage() {
        MainActivity main = MainScreenStart.open();
        // The dialog is built directly on the main screen; its action view is expected to start
        // GPUpdateDesActivity, read from the application's record of started activities.
        UpdatePromptDialog prompt = new UpdatePromptDialog(main);
        prompt.show();
        idle();
        prompt.findViewById(R.id.tv_sheet_action).performClick();
        idle();
        Intent help = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GPUpdateDesActivity.class.getName(), help.getComponent().getClassName());
    }
}
