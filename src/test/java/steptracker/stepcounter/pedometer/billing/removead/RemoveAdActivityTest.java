/*
 * Opens the remove-ads screen up to visible and feeds it three outcomes: a buy tap with no billing
 * service, a purchase passed straight to onPurchasesUpdated, and a failure passed to
 * onPurchaseFailed. After each one it reads the ad flags from AppSettings and ActivityLauncher and
 * checks whether the screen finishes. The config preferences are cleared before each test, so an
 * earlier test's purchase can't leave ads removed.
 */
package steptracker.stepcounter.pedometer.billing.removead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.util.AppSettings;
import bj.ActivityLauncher;
import steptracker.stepcounter.pedometer.R;

/** The remove-ads paywall (job O1): its purchase flow without a store, and a confirmed purchase. */
@RunWith(AppTestRunner.class)
public class RemoveAdActivityTest {

    @Before
    public void startFromAFreshInstallsSettings() {
        // commit is used rather than apply, so the clear is written before the screen reads any
        // flag.
        AppSettings.getConfigPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Screens are opened up to their first resume: there the app stops at a hidden-key collision
     * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
     * one empty hidden key), so the jobs are checked on the screens as onCreate/onStart leave them.
     */
    private RemoveAdActivity open() {
        ActivityController<RemoveAdActivity> controller = Robolectric.buildActivity(RemoveAdActivity.class);
        return controller.create().start().postCreate(null).visible().get();
    }

    @Test
    public void buyingWithoutGooglePlayExplainsAndStaysUnpaid() {
        RemoveAdActivity activity = open();

        activity.findViewById(R.id.tv_remove_ad_action).performClick();
        // Runs the posted main-thread work, so the billing-unavailable dialog is showing before it
        // is looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // md_content is the material-dialogs view that holds the dialog's message text.
        TextView content = dialog.findViewById(com.afollestad.materialdialogs.R.id.md_content);
        assertEquals(activity.getString(R.string.billing_unavailable), content.getText().toString());
        // All three flags are checked, because a confirmed purchase flips all of them at once, as
        // the next test asserts.
        assertFalse(AppSettings.isAdRemoved(activity));
        assertFalse(ActivityLauncher.isAdFree(activity));
        assertTrue(AppSettings.isAdEnabled(activity));
    }

    @Test
    public void aPurchaseTheStoreConfirmsRemovesTheAds() throws Exception {
        RemoveAdActivity activity = open();
        // A Play Billing purchase built from its JSON form, with productId removead_subs,
        // purchaseState 0 and acknowledged true, which the screen is expected to accept as bought.
        Purchase purchase = new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"removead_subs\",\"purchaseState\":0,"
                        + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");

        // Calling the listener directly skips the billing connection that the screen would
        // otherwise need.
        activity.onPurchasesUpdated(Collections.singletonList(purchase));
        ShadowLooper.idleMainLooper();

        assertTrue(AppSettings.isAdRemoved(activity));
        assertTrue(ActivityLauncher.isAdFree(activity));
        assertFalse(AppSettings.isAdEnabled(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPurchaseLeavesTheAds() {
        RemoveAdActivity activity = open();

        activity.onPurchaseFailed("response 6");
        ShadowLooper.idleMainLooper();

        assertFalse(AppSettings.isAdRemoved(activity));
        // A failed purchase keeps the paywall open, so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
