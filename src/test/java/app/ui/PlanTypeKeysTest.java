/*
 * Writes a plan's price, its price in micros and its trial flag straight into the shared
 * PrefsStore preferences, then reads them back through PlanType's static getters, so the test
 * fails if PlanType reads other keys. It also checks that the freeId values of the plans don't
 * collide.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import app.billing.SubscriptionHelper;
import util.prefs.PrefsStore;

/** Plan prices and trial flags live under the keys the subscription debug page clears, one flag a product. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PlanTypeKeysTest {

    @Test
    public void pricesAndTrialsAreKeptUnderTheSharedKeysAndNoTwoProductsShareAFlag() {
        Context context = RuntimeEnvironment.getApplication();
        PlanType plan = PlanType.YEARLY;
        // commit() writes synchronously, so the getters below see the values at once; the key
        // names built here are what the test pins down.
        PrefsStore.getInstance(context).getPreferences().edit()
                .putString(plan.secondaryKey, "$29.99").putLong(plan.secondaryKey + "_Micros", 29990000L)
                .putBoolean("SP_SUBS_HAS_FREE_" + plan.freeId, true).commit();
        assertEquals("$29.99", PlanType.getPrice(context, plan));
        assertEquals(29990000L, PlanType.getPriceMicros(context, plan));
        assertTrue(PlanType.isTrialAvailable(context, plan));
        // MONTHLY's flag was never written, so its trial reads as unavailable.
        assertFalse(PlanType.isTrialAvailable(context, PlanType.MONTHLY));

        Set<Integer> flags = new HashSet<>();
        // SubscriptionHelper ids fill the set first, so each PlanType id must be new: none may
        // repeat a SubscriptionHelper id or another plan's id.
        for (SubscriptionHelper sub : SubscriptionHelper.values()) flags.add(sub.freeId);
        for (PlanType type : PlanType.values()) assertTrue(flags.add(type.freeId));
    }
}
