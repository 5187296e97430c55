package billing1;

import com.android.billingclient.api.BillingClient;

/** Runs once the billing client is connected, or reports why it could not connect. */
public interface ConnectionCallback {
    void onConnected(BillingClient client);

    void onError(String error);
}
