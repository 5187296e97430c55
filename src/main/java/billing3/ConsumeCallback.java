/*
 * Consumes one purchase once the shared billing client is connected;
 * BillingManager.consumePurchase queues it as the callback for that. Only purchases in state 1
 * (purchased) are sent to the library, and ConsumeListener reports the answer to the caller's
 * ConsumeResultCallback.
 */
package billing3;

import billing1.ConnectionCallback;
import billing1.ConsumeResultCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.Purchase;

class ConsumeCallback implements ConnectionCallback {

  final BillingManager manager;
  final Purchase purchase;
  final Context context;
  final ConsumeResultCallback callback;

  ConsumeCallback(BillingManager manager, Purchase purchase, Context context, ConsumeResultCallback callback) {
    this.manager = manager;
    this.purchase = purchase;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void onConnected(BillingClient client) {
    // A null client counts as an initialisation failure, the same callback method used when setup
    // fails in onError.
    if (client != null) {
      if (purchase != null && purchase.getPurchaseState() == 1) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        client.consumeAsync(params, new ConsumeListener(this));
      } else {
        // Pending or missing purchases fail through onConsumeFailed and are never sent to the
        // library.
        String error = StringDecoder.decode("", "");
        callback.onConsumeFailed(error);
        manager.recordMessage(context, error);
      }
    } else {
      String error = StringDecoder.decode("", "");
      callback.onInitFailed(error);
      manager.recordMessage(context, error);
    }

  }

  @Override
  public void onError(String error) {
    callback.onInitFailed(error);
  }
}
