/*
 * Receives the acknowledgement result for an AcknowledgeCallback and records success. On any other
 * result it hands the purchase to PurchaseVerifier, and VerifyResultListener reports the
 * verifier's outcome.
 */
package billing3;

import billing2.PurchaseVerifier;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

import app.base.StringDecoder;

import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

  final AcknowledgeCallback parent;

  AcknowledgeListener(AcknowledgeCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    // Code 0 is the library's OK response, and a null result counts as failure, so it also goes to
    // the verifier.
    if (billingResult != null && billingResult.getResponseCode() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      return;
    } else {
      // Acknowledgement failed: hand the purchase to the verifier instead.
      PurchaseVerifier verifier = new PurchaseVerifier();
      verifier.verify(parent.context, parent.purchase, new VerifyResultListener(this));
    }
  }

}
