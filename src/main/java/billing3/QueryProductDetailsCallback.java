package billing3;

import billing1.ConnectionCallback;
import billing1.ProductQueryCallback;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.g_2;

import java.util.ArrayList;
import java.util.List;

class QueryProductDetailsCallback implements ConnectionCallback {
   final BillingManager manager;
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
   public void onConnected(com.android.billingclient.api.a_2 client) {
      if (client != null) {
         List<g_2.b_2> productList = new ArrayList();

         for(String productId : (List<String>) productIds) {
            g_2.b_2 pdt = g_2.b_2.a().b(productId).c(this.productType).a();
            productList.add(pdt);
         }

         com.android.billingclient.api.g_2 queryProductDetailsParams = g_2.a().b(productList).a();
         client.f(queryProductDetailsParams, new ProductDetailsListener(this));
      } else {
         String error = StringDecoder.decode("", "");
         this.callback.onError(error);
         this.manager.recordMessage(this.context, error);
      }

   }

   @Override
   public void onError(String error) {
      this.callback.onError(error);
   }
}
