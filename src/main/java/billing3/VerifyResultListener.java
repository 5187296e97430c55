/*
 * Records the outcome of a PurchaseVerifier check that starts after a failed acknowledgement.
 */
package billing3;

import billing2.PurchaseVerifier;

import app.base.StringDecoder;

class VerifyResultListener implements PurchaseVerifier.VerifyCallback {
   final AcknowledgeListener listener;

   VerifyResultListener(AcknowledgeListener listener) {
      this.listener = listener;
   }

   @Override
   public void onResult(int code, String message) {
      // Only code 200 counts as success; any other code is recorded with the verifier's message
      // appended.
      if (code == 200) {
         this.listener.parent.manager.recordMessage(this.listener.parent.context, StringDecoder.decode("", ""));
      } else {
         this.listener.parent.manager.recordMessage(this.listener.parent.context, StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message);
      }

   }
}
