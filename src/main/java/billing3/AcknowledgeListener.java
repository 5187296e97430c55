package billing3;

import billing2.PurchaseVerifier;

import billing4.AcknowledgeResponseListener;

import app.base.StringDecoder;

import com.android.billingclient.api.d_2;

class AcknowledgeListener implements AcknowledgeResponseListener {

  final AcknowledgeCallback parent;

  AcknowledgeListener(AcknowledgeCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onAcknowledgeResponse(d_2 billingResult) {
    if (billingResult != null && billingResult.b() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      return;
    } else {
      // Acknowledgement failed: hand the purchase to the verifier instead.
      PurchaseVerifier verifier = new PurchaseVerifier();
      verifier.verify(parent.context, parent.purchase, new VerifyResultListener(this));
    }
  }

}
