/*
 * Turns the library's consume result for a ConsumeCallback into a recorded message and a success
 * or failure call on the caller's callback.
 */
package billing3;

import app.base.StringDecoder;

import com.android.billingclient.api.ConsumeResponseListener;

import com.android.billingclient.api.BillingResult;

class ConsumeListener implements ConsumeResponseListener {

  final ConsumeCallback parent;

  ConsumeListener(ConsumeCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    if (billingResult != null && billingResult.getResponseCode() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      parent.callback.onConsumeSuccess();
    } else {
      // The failure text is a prefix plus either a suffix for a null result or the response code
      // and its text from BillingManager.getResponseMessage.
      String message = StringDecoder.decode("", "");
      if (billingResult == null) {
        message = message + StringDecoder.decode("", "");
      } else {
        message = message + billingResult.getResponseCode() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.getResponseCode());
      }

      parent.manager.recordMessage(parent.context, message);
      parent.callback.onConsumeFailed(message);
    }

  }

}
