/*
 * Acknowledges one purchase once the shared billing client is connected;
 * BillingManager.handlePurchase queues it as the callback for that. It acts only on a completed
 * purchase that is not yet acknowledged, and it passes the library's answer to
 * AcknowledgeListener.
 */
package billing3;

import billing1.ConnectionCallback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.Purchase;

class AcknowledgeCallback implements ConnectionCallback {

    final BillingManager manager;
    final Purchase purchase;
    final Context context;

    AcknowledgeCallback(BillingManager manager, Purchase purchase, Context context) {
        this.manager = manager;
        this.purchase = purchase;
        this.context = context;
    }

    @Override
    public void onConnected(BillingClient client) {
        if (client != null) {
            // State 1 is the library's PURCHASED state, so pending or unspecified purchases are
            // skipped without any message.
            if (purchase != null && purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(this));
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        // A connection error is only recorded as a message, and no caller is told.
        manager.recordMessage(context, StringDecoder.decode("", "") + error);
    }
}
