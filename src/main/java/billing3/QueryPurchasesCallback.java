/*
 * Starts the purchase lookup once the shared billing client is connected;
 * BillingManager.queryPurchases queues it as the callback for that. It runs the first query for
 * one product type. It hands an empty list, the client and itself to QueryPurchasesListener, which
 * chains a second query into the same list.
 */
package billing3;

import billing1.ConnectionCallback;
import billing1.PurchaseCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

class QueryPurchasesCallback implements ConnectionCallback {
   final BillingManager manager;

   final Context context;

   final PurchaseCallback callback;

   QueryPurchasesCallback(BillingManager manager, Context context, PurchaseCallback callback) {
      this.manager = manager;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public void onError(String error) {
      this.callback.onConnectionFailed(error);
   }

   @Override
   public void onConnected(BillingClient client) {
      if (client != null) {
         // Shared accumulator: both chained listeners add to this one list before the caller sees
         // it.
         final ArrayList<Purchase> purchases = new ArrayList();
         QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build();
         client.queryPurchasesAsync(queryPurchasesParams, new QueryPurchasesListener(this, purchases, client));
      } else {
         String error = StringDecoder.decode("", "");
         this.callback.onConnectionFailed(error);
         this.manager.recordMessage(this.context, error);
      }

   }
}
