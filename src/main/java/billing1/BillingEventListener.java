package billing1;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** The result of a purchase flow: the purchases the store reports, or why it failed. */
public interface BillingEventListener {
    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchaseFailed(String error);

    /** The billing client could not connect. */
    void onConnectionFailed(String error);
}
