package billing3;

import app.base.StringDecoder;

import billing4.ProductDetailsResponseListener;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.List;

class ProductDetailsListener implements ProductDetailsResponseListener {

  final QueryProductDetailsCallback parent;

  ProductDetailsListener(QueryProductDetailsCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onProductDetailsResponse(d_2 billingResult, List<f_2> products) {
    if (billingResult != null && billingResult.b() == 0) {
      parent.manager.recordMessage(parent.context, StringDecoder.decode("", ""));
      parent.callback.onProductDetails(products);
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
