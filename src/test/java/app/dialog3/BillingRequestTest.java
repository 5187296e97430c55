/*
 * Exercises BillingRequest's item bookkeeping directly, then its effect on NoticeDialog across a
 * rebuilt activity. The first test handles items by name through getItem, findItem and removeItem,
 * and shows how the completed and deferred flags decide isFinished and isClosedByUser. The second
 * test stores a request in the AppStateHolder singleton and shows the dialog. It then resets the
 * holder before the activity is recreated from its saved state, so the restored dialog finds no
 * pending request.
 */
package app.dialog3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The permission prompt's rules: a row's tap is handled once, and the prompt ends when every row was granted or tried. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingRequestTest {

    @Test
    public void aTapIsHandledOnceAndTheRowsDecideWhenThePromptEnds() {
        BillingRequest request = new BillingRequest();
        BillingRequest.Item battery = request.getItem("battery");
        BillingRequest.Item autostart = request.getItem("autostart");
        assertSame(battery, request.findItem("battery"));

        // consumeState returns true only on the first call that matches the current state; the
        // repeat returns false.
        request.setCurrentItem(battery, BillingRequest.STATE_REQUESTED);
        assertTrue(request.consumeState(BillingRequest.STATE_REQUESTED, true));
        assertFalse(request.consumeState(BillingRequest.STATE_REQUESTED, true));

        // With battery completed and autostart neither completed nor deferred, the prompt is not
        // finished, yet it already counts as closed by the user.
        battery.completed = true;
        assertFalse(request.isFinished());
        assertTrue(request.isClosedByUser());
        autostart.deferred = true;
        assertTrue(request.isFinished());

        // Removing the row that is current also clears the current item.
        request.removeItem("battery");
        assertNull(request.getCurrentItem());
        autostart.completed = true;
        // Once the remaining row is completed, isClosedByUser turns false.
        assertFalse(request.isClosedByUser());
    }

    @Test
    public void aPromptRestoredWhenNoneIsPendingClosesByItself() {
        BillingRequest request = new BillingRequest();
        request.getItem("battery");
        AppStateHolder.getInstance().setRequest(request);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        NoticeDialog.newInstance("").showSafely(controller.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("NoticeDialog") != null);

        // The screen comes back after its process was gone: the open prompt is restored, but none is pending.
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        // Resetting the holder plays the part of a process restart: the recreated activity gets
        // the saved fragment state but no pending request.
        AppStateHolder.reset();
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(saved).get();
        // Runs main-looper tasks due within one second, so a delayed dismissal by the restored
        // dialog also gets to run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("NoticeDialog"));
    }
}
