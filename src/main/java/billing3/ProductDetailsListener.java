/*
 * Delivers the product-details answer for a QueryProductDetailsCallback to the caller's
 * ProductQueryCallback and records a message either way.
 */
package billing3;

import app.base.StringDecoder;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import com.android.billingclient.api.BillingResult;

class ProductDetailsListener implements ProductDetailsResponseListener {

  final QueryProductDetailsCallback parent;

  ProductDetailsListener(QueryProductDetailsCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult products) {
    // Only code 0 (OK) reaches onProductDetailsLoaded. Any other code, or a null result, goes to
    // onQueryFailed with a message built like the other listeners' messages.
    if (billingResult != null && billingResult.getResponseCode() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      parent.callback.onProductDetailsLoaded(products.getProductDetailsList());
    } else {
      // Example: code 2 yields the prefix, then 2, a separator and getResponseMessage(2).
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
