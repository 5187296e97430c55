package billing3;

import billing1.ConnectionCallback;

import billing4.AcknowledgePurchaseParams;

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
    public void onConnected(com.android.billingclient.api.a_2 client) {
        if (client != null) {
            if (purchase != null && purchase.e() == 1) {
                if (!purchase.h()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.f())
                                    .build();

                    client.a(acknowledgePurchaseParams, new AcknowledgeListener(this));
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        manager.recordMessage(context, StringDecoder.decode("", "") + error);
    }
}
