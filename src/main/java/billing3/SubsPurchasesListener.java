/*
 * Completes the two-query purchase lookup. It appends the second query's results to the shared
 * list, gives the caller the full list, and sends each purchase through
 * BillingManager.handlePurchase. It also reports purchase analytics. If the second query fails,
 * the caller gets onQueryFailed, and purchases from the first query are not delivered.
 */
package billing3;

import app.base.StringDecoder;

import billing2.PurchaseStore;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

class SubsPurchasesListener implements PurchasesResponseListener {

  final QueryPurchasesListener listener;

  SubsPurchasesListener(QueryPurchasesListener listener) {
    this.listener = listener;
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> result) {
    if (billingResult != null && billingResult.getResponseCode() == 0) {
      listener.purchases.addAll(result);
      listener.parent.manager.recordMessage(listener.parent.context, StringDecoder.decode("", ""));
      // The caller gets the combined list before any acknowledgement starts; handlePurchase only
      // queues work, and AcknowledgeCallback ignores purchases already acknowledged or not yet
      // purchased.
      listener.parent.callback.onPurchasesLoaded(listener.purchases);
      Iterator iterator = listener.purchases.iterator();

      while(iterator.hasNext()) {
        Purchase purchase = (Purchase)iterator.next();
        listener.parent.manager.handlePurchase(listener.parent.context, purchase);
      }

      // Purchase events are reported only once, until the store is marked.
      if (listener.purchases != null && listener.purchases.size() > 0 && !PurchaseStore.isPurchased(listener.parent.context)) {
        iterator = listener.purchases.iterator();

        while(iterator.hasNext()) {
          Purchase purchase = (Purchase)iterator.next();
          BillingManager.logPurchaseEvent(listener.parent.context, purchase);
        }

        // Marking comes after the loop, so a later lookup skips the analytics even when it finds
        // new purchases.
        PurchaseStore.markPurchased(listener.parent.context);
      }
    } else {
      String message = StringDecoder.decode("", "");
      if (billingResult == null) {
        message = message + StringDecoder.decode("", "");
      } else {
        message = message + billingResult.getResponseCode() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.getResponseCode());
      }

      listener.parent.manager.recordMessage(listener.parent.context, message);
      listener.parent.callback.onQueryFailed(message);
    }

  }

}
