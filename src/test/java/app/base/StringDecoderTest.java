/*
 * Runs under Robolectric with a plain Application and checks how StringDecoder, NativeDecoder and
 * TrialChecker behave when the native library is not loaded. It also checks that the numeric
 * resource ids listed here still resolve to the expected resource names.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.decode.NativeDecoder;
import app.locale.TrialChecker;

/**
 * Hidden strings, the licence check and the pinned resource ids, as the rest of the app rests on
 * them: without the native decoder every hidden string stays as written and the store dialog
 * stops the start.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class StringDecoderTest {

    @Test
    public void hiddenStringsStayAsWrittenWhileTheDecoderIsNotLoaded() {
        // The other assertions depend on this precondition: they check the path taken when the
        // native library is absent.
        assertFalse(NativeDecoder.isNativeLoaded());
        assertEquals("TyA=", StringDecoder.decode("TyA=", "xkwLj0Ay"));
        assertEquals("", StringDecoder.a("", ""));
        assertNull(NativeDecoder.decodeString("TyA="));
    }

    @Test
    public void licenceCheckShowsTheStoreDialogThatCannotBeCancelled() {
        // showRatePrompt needs a live activity with an AppCompat theme to build its dialog, so the
        // theme is set before the call.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // It returns false and shows a dialog instead; ShadowDialog hands back the most recently
        // shown one.
        assertFalse(NativeDecoder.showRatePrompt(activity, "market://details?id=x"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // After back is pressed the dialog must still be showing, which shows it cannot be
        // cancelled.
        dialog.onBackPressed();
        assertEquals(true, dialog.isShowing());
    }

    @Test
    public void numbersTheCodeWritesNameThePinnedResources() {
        // The literal ids must match the ones generated for this build; adding or reordering
        // resources can shift them and make these assertions fail.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("activity_container", res.getResourceEntryName(2131558441));
        assertEquals("notification_progress", res.getResourceEntryName(2131558844));
        assertEquals("tv_title", res.getResourceEntryName(2131363288));
        assertEquals(res.getString(pedometer.steptracker.calorieburner.stepcounter.R.string.app_name), res.getString(2131886197));
    }

    @Test
    public void theTrialCheckGrantsNoTrialTime() {
        // Against a plain Application the trial check still answers false.
        assertFalse(TrialChecker.isTrialActive(RuntimeEnvironment.getApplication()));
    }
}
