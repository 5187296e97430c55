package billing1;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/** The result of a query of the user's purchases (one-time products and subscriptions). */
public interface PurchaseCallback {
    void onPurchasesLoaded(ArrayList<Purchase> purchases);

    void onQueryFailed(String error);

    /** The billing client could not connect. */
    void onConnectionFailed(String error);
}
