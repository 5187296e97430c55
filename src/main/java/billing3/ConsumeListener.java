package billing3;

import app.base.StringDecoder;

import billing4.ConsumeResponseListener;

import com.android.billingclient.api.d_2;

class ConsumeListener implements ConsumeResponseListener {

  final ConsumeCallback parent;

  ConsumeListener(ConsumeCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onConsumeResponse(d_2 billingResult, String purchaseToken) {
    if (billingResult != null && billingResult.b() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      parent.callback.onConsumeSuccess();
    } else {
      String message = StringDecoder.decode("", "");
      if (billingResult == null) {
        message = message + StringDecoder.decode("", "");
      } else {
        message = message + billingResult.b() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.b());
      }

      parent.manager.recordMessage(parent.context, message);
      parent.callback.onConsumeError(message);
    }

  }

}
