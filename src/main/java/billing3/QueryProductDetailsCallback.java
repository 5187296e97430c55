/*
 * Queries details for a list of product ids once the shared billing client is connected;
 * BillingManager.queryProductDetailsForIds queues it as the callback for that. Each id becomes a
 * product entry with the same product type, and all entries go in one asynchronous request.
 * ProductDetailsListener passes the answer to the caller's ProductQueryCallback.
 */
package billing3;

import billing1.ConnectionCallback;
import billing1.ProductQueryCallback;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

class QueryProductDetailsCallback implements ConnectionCallback {
   final BillingManager manager;
   /**
    * Raw list whose elements onConnected casts to String, so it must hold only String ids.
    */
   final List productIds;
   final String productType;
   final Context context;
   final ProductQueryCallback callback;

   QueryProductDetailsCallback(BillingManager manager, List productIds, String productType, Context context, ProductQueryCallback callback) {
      this.manager = manager;
      this.productIds = productIds;
      this.productType = productType;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public void onConnected(BillingClient client) {
      if (client != null) {
         List<QueryProductDetailsParams.Product> productList = new ArrayList();

         // Example: ids x and y with one type give two product entries sent in a single request.
         for(String productId : (List<String>) productIds) {
            QueryProductDetailsParams.Product pdt = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(this.productType).build();
            productList.add(pdt);
         }

         QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
         client.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsListener(this));
      } else {
         // A null client is reported as a connection failure, the same path that a failed setup
         // takes through onError.
         String error = StringDecoder.decode("", "");
         this.callback.onConnectionFailed(error);
         this.manager.recordMessage(this.context, error);
      }

   }

   @Override
   public void onError(String error) {
      this.callback.onConnectionFailed(error);
   }
}
