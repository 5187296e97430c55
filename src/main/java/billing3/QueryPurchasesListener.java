/*
 * Handles the first purchase query of a QueryPurchasesCallback. On success it adds the results to
 * the shared list and sends a second query for another product type through the same client, and
 * SubsPurchasesListener finishes the work.
 */
package billing3;

import app.base.StringDecoder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

class QueryPurchasesListener implements PurchasesResponseListener {

  final QueryPurchasesCallback parent;
  final ArrayList purchases;
  final BillingClient client;

  QueryPurchasesListener(QueryPurchasesCallback parent, ArrayList purchases, BillingClient client) {
    this.parent = parent;
    this.purchases = purchases;
    this.client = client;
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> result) {
    // On failure the second query never runs, and the caller gets only onQueryFailed, with no
    // partial list.
    if (billingResult != null && billingResult.getResponseCode() == 0) {
      purchases.addAll(result);
      QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build();
      // The stored client is reused, so the second query does not go back through ensureConnected.
      client.queryPurchasesAsync(queryPurchasesParams, new SubsPurchasesListener(this));
    } else {
      String message = StringDecoder.decode("", "");
      if (billingResult == null) {
        message = message + StringDecoder.decode("", "");
      } else {
        message = message + billingResult.getResponseCode() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.getResponseCode());
      }

      parent.manager.recordMessage(parent.context, message);
      parent.callback.onQueryFailed(message);
    }

  }

}
