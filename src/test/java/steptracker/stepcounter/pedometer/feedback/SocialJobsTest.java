package steptracker.stepcounter.pedometer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog2.UpdatePromptDialog;
import app.util.StepUtils;
import bj.ActivityLauncher;
import bj.RateHelper;
import steptracker.stepcounter.pedometer.LowRateInstructionActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.activity.GPUpdateDesActivity;
import steptracker.stepcounter.pedometer.view.RateLayout;
import ui.dialogs.RatingDialogFragment;

/**
 * Rating, feedback, sharing and the update prompt, from the screens that start them. Hidden
 * strings leave the mail's action and extra keys empty, so the mail intent is known by its flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The rating dialog that RateHelper put on the main screen. */
    private static android.app.Dialog ratingDialog(MainActivity main) {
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
        MainActivity main = openMain();
        // A phone with the store app: its rating page can open.
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "StoreActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(storePage, store);

        assertTrue(RateHelper.showRate(main, "time"));
        idle();
        ratingDialog(main).findViewById(R.id.rate_button).performClick();
        idle();
        Intent opened = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(storePage.getDataString(), opened.getDataString());
        assertEquals(1, RateHelper.source);
        assertTrue(ActivityLauncher.hasRated(main, null));

        RateHelper.showRate(main, "time");
        idle();
        ratingDialog(main).findViewById(R.id.feedback_text).performClick();
        idle();
        assertEquals(LowRateInstructionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(0, RateHelper.source);
    }

    @Test
    public void closingTheRatePromptDismissesItWithoutLeaving() {
        MainActivity main = openMain();
        RateHelper.showRate(main, "time");
        idle();
        android.app.Dialog dialog = ratingDialog(main);
        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(main));
    }

    private static MyFeedbackActivity openFeedback(Intent intent) {
        MyFeedbackActivity feedback = Robolectric.buildActivity(MyFeedbackActivity.class, intent).setup().get();
        idle();
        return feedback;
    }

    /** The feedback screen, as settings, the Today card, the exit screen and the low-rate page open it. */
    @Test
    public void feedbackWithTextIsSentAsAMail() {
        MyFeedbackActivity feedback = openFeedback(new Intent().putExtra("tag", "settings"));
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Steps stop at night");
        feedback.findViewById(R.id.tv_submit).performClick();
        idle();
        Intent mail = nextStarted(feedback);
        assertNotNull(mail);
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void feedbackNeedsSixCharactersAChoiceOrAStar() {
        MyFeedbackActivity shortText = openFeedback(new Intent().putExtra("tag", "settings"));
        ((EditText) shortText.findViewById(R.id.et_feedback)).setText("  hi  ");
        shortText.findViewById(R.id.tv_submit).performClick();
        idle();
        assertNull(nextStarted(shortText));
        assertEquals(View.VISIBLE, shortText.findViewById(R.id.tv_warning).getVisibility());

        // Low stars from the rate prompt are enough on their own.
        MyFeedbackActivity rated = openFeedback(new Intent().putExtra("tag", "rate").putExtra("star", 2)
                .putExtra("extra_feedback_style", 1));
        assertEquals(2, ((RateLayout) rated.findViewById(R.id.rl_feedback_rate)).getStarValue());
        rated.findViewById(R.id.tv_submit).performClick();
        idle();
        assertNotNull(nextStarted(rated));
    }

    @Test
    public void shareReportShowsTodaysStepsAndOpensTheShareSheet() {
        StepUtils.todaySteps = 5000;
        ShareReportActivity report = Robolectric.buildActivity(ShareReportActivity.class).setup().get();
        idle();
        assertEquals("5000", ((TextView) report.findViewById(R.id.share_report_steps)).getText().toString());
        report.findViewById(R.id.share_report_button).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(report).getAction());
        assertTrue(report.hasShared);
    }

    @Test
    public void updatePromptOpensTheUpdateHelpPage() {
        MainActivity main = openMain();
        UpdatePromptDialog prompt = new UpdatePromptDialog(main);
        prompt.show();
        idle();
        prompt.findViewById(R.id.tv_sheet_action).performClick();
        idle();
        Intent help = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GPUpdateDesActivity.class.getName(), help.getComponent().getClassName());
    }
}
