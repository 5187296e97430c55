package billing3;

import app.base.StringDecoder;

import billing4.PurchasesResponseListener;
import billing4.QueryPurchasesParams;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.ArrayList;
import java.util.List;

class QueryPurchasesListener implements PurchasesResponseListener {

  final QueryPurchasesCallback parent;
  final ArrayList purchases;
  final com.android.billingclient.api.a_2 client;

  QueryPurchasesListener(QueryPurchasesCallback parent, ArrayList purchases, com.android.billingclient.api.a_2 client) {
    this.parent = parent;
    this.purchases = purchases;
    this.client = client;
  }

  @Override
  public void onPurchasesResponse(d_2 billingResult, List<Purchase> result) {
    if (billingResult != null && billingResult.b() == 0) {
      purchases.addAll(result);
      QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build();
      client.g(queryPurchasesParams, new SubsPurchasesListener(this));
    } else {
      String message = StringDecoder.decode("", "");
      if (billingResult == null) {
        message = message + StringDecoder.decode("", "");
      } else {
        message = message + billingResult.b() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.b());
      }

      parent.manager.recordMessage(parent.context, message);
      parent.callback.onFailure(message);
    }

  }

}
