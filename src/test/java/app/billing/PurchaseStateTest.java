/*
 * Tests the purchase state. A fresh app is neither premium nor subscribed until
 * PurchaseManager.applyPlan records a plan. SubscriptionHelper picks out only completed purchases
 * of products it knows, and reads the currency symbol from either end of a price string.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.ui.PlanType;
import si.IapManager;

/** The purchase state the other screens check (jobs O2/O3): only store-confirmed plans count. */
@RunWith(AppTestRunner.class)
public class PurchaseStateTest {

    /**
     * Builds a Purchase from its JSON form with a fixed order id and token; in the billing library
     * a purchaseState of 0 reads as purchased and 4 as pending.
     */
    private static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"" + productId + "\",\"purchaseState\":"
                + state + ",\"purchaseToken\":\"token-2\"}", "signature");
    }

    @Test
    public void nothingIsPremiumUntilAPlanIsApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // AppTestRunner empties the preference caches before each test, so this starts with no
        // stored plan.
        assertFalse(IapManager.get(context).isPremium());
        assertFalse(PlanStateTracker.getInstance(context).isSubscribed());

        PurchaseManager.applyPlan(context, PlanType.YEARLY.id);
        assertTrue(IapManager.get(context).isPremium());
        assertTrue(PlanType.isPurchased(context, PlanType.YEARLY));
    }

    @Test
    public void onlyCompletedPurchasesOfKnownProductsAreFound() throws Exception {
        Purchase pending = purchase(SubscriptionHelper.REMOVE_AD_REGULAR.productId, 4);
        Purchase other = purchase("unknown.product", 0);
        // A pending purchase of a known product and a completed purchase of an unknown product
        // both fail the check, so nothing is found and containsPurchase is false.
        assertNull(SubscriptionHelper.findPurchased(Arrays.asList(pending, other), false));
        assertFalse(SubscriptionHelper.containsPurchase(Arrays.asList(pending, other)));

        Purchase bought = purchase(SubscriptionHelper.REMOVE_AD_REGULAR.productId, 0);
        assertEquals(SubscriptionHelper.REMOVE_AD_REGULAR,
                SubscriptionHelper.findPurchased(Collections.singletonList(bought), false));
    }

    @Test
    public void theCurrencySymbolIsReadFromEitherSideOfThePrice() {
        // The symbol may lead the amount, as in "$4.99", or trail it, as in "4,99 €".
        assertEquals("$", SubscriptionHelper.getCurrencySymbol("$4.99"));
        assertEquals("€", SubscriptionHelper.getCurrencySymbol("4,99 €"));
    }
}
