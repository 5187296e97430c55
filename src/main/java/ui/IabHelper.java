/*
 * Starts a purchase query through BillingManager as soon as it is constructed, and sends the
 * outcome to two listeners. A connection failure goes to the SetupListener given to the
 * constructor. A loaded or failed query goes to the QueryListener set afterwards. dispose sets a
 * flag that all three callbacks check, so no listener hears anything after it.
 */
package ui;

import android.content.Context;

import java.util.ArrayList;

import com.android.billingclient.api.Purchase;

import billing1.PurchaseCallback;
import billing3.BillingManager;
import si.IapManager;

/**
 * Checks at start which of the user's purchases still stand: a failed connection is reported as
 * a failed setup; a finished query restores the premium state and reports it.
 */
public class IabHelper {
    private QueryListener queryListener;
    private boolean disposed;

    public IabHelper(final Context context, final SetupListener setupListener) {
        // The query begins in the constructor, so a QueryListener set later only hears results
        // that arrive after it is set.
        BillingManager.getInstance().queryPurchases(context, new PurchaseCallback() {
            @Override
            public void onPurchasesLoaded(ArrayList<Purchase> purchases) {
                // Without a QueryListener the result is dropped, not kept for later.
                if (disposed || queryListener == null) {
                    return;
                }
                // Premium is restored only when at least one purchase came back and IapManager
                // already reports premium; onQueryFinished follows either way.
                if (purchases != null && !purchases.isEmpty() && IapManager.get(context).isPremium()) {
                    queryListener.onPremiumRestored();
                }
                queryListener.onQueryFinished();
            }

            @Override
            public void onQueryFailed(String error) {
                // A failed query still ends with onQueryFinished, but without a premium restore.
                if (!disposed && queryListener != null) {
                    queryListener.onQueryFinished();
                }
            }

            @Override
            public void onConnectionFailed(String error) {
                if (!disposed && setupListener != null) {
                    setupListener.onSetupFailed();
                }
            }
        });
    }

    public IabHelper setQueryListener(QueryListener listener) {
        queryListener = listener;
        return this;
    }

    public void dispose() {
        disposed = true;
        queryListener = null;
    }

    public interface SetupListener {
        void onSetupFailed();
    }

    public interface QueryListener {
        void onPremiumRestored();

        void onQueryFinished();
    }
}
