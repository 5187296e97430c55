package billing3;

import billing1.ConnectionCallback;
import billing1.ConsumeResultCallback;

import billing4.ConsumeParams;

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
  public void onConnected(com.android.billingclient.api.a_2 client) {
    if (client != null) {
      if (purchase != null && purchase.e() == 1) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.f()).build();
        client.b(params, new ConsumeListener(this));
      } else {
        String error = StringDecoder.decode("", "");
        callback.onConsumeError(error);
        manager.recordMessage(context, error);
      }
    } else {
      String error = StringDecoder.decode("", "");
      callback.onError(error);
      manager.recordMessage(context, error);
    }

  }

  @Override
  public void onError(String error) {
    callback.onError(error);
  }
}
