package billing1;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The result of a product details query. */
public interface ProductQueryCallback {
    void onProductDetailsLoaded(List<ProductDetails> productDetails);

    void onQueryFailed(String error);

    /** The billing client could not connect. */
    void onConnectionFailed(String error);
}
