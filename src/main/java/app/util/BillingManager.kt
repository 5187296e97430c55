/*
 * Asks the store for the user's purchases and turns the answer into one PurchaseResult for the
 * caller. check hands a PurchaseQueryCallback to the billing3 singleton. That wrapper maps a
 * failed query or connection, or a null or empty list, to ERROR. A known purchased plan or a
 * subscription maps to OWNED. Any other case is judged from the first purchase's state in
 * processPurchase. Each branch of the wrapper calls the lambda exactly once and then returns.
 * Logging happens only when AppSettings.isDebugLogEnabled() is true.
 */
package app.util

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.billing.SubscriptionHelper
import app.ui.PlanType
import billing1.PurchaseCallback
import com.android.billingclient.api.Purchase

/**
 * Has no fields; each check call builds its own PurchaseQueryCallback, so separate checks never
 * share a callback or context.
 */
class BillingManager {

    /** The user's subscription state as the store reports it; [status] is the value logged. */
    enum class PurchaseResult(val status: String) {
        OWNED("owned"), PENDING("pending"), NONE("none"), ERROR("error")
    }

    /** Asks the store for the user's purchases and reports the state once. */
    fun check(context: Context, callback: (PurchaseResult) -> Unit) {
        // The result comes back through PurchaseQueryCallback rather than as a return value, so
        // callers must act inside the callback.
        billing3.BillingManager.getInstance().queryPurchases(context, PurchaseQueryCallback(callback, this, context))
    }

    // A purchase of no known plan or subscription: pending until paid, else not owned.
    private fun processPurchase(context: Context, purchase: Purchase, callback: (PurchaseResult) -> Unit) {
        // Only the first purchase's state is checked: PENDING gives PENDING, and PURCHASED or
        // UNSPECIFIED_STATE give NONE, because known plans and subscriptions were already reported
        // as OWNED before this call.
        callback(if (purchase.purchaseState == Purchase.PurchaseState.PENDING) PurchaseResult.PENDING else PurchaseResult.NONE)
    }

    /**
     * Adapts the PurchaseCallback interface to the Kotlin lambda; it holds the outer manager only
     * to reach its private processPurchase.
     */
    private class PurchaseQueryCallback(
        private val callback: (PurchaseResult) -> Unit,
        private val billingManager: BillingManager,
        private val context: Context
    ) :
        PurchaseCallback {
        override fun onPurchasesLoaded(purchases: ArrayList<Purchase>?) {
            val purchase = purchases?.firstOrNull()
            // A null list and an empty list both end here, so having no purchases is reported as
            // ERROR, the same as a failed query.
            if (purchase == null) {
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), "$purchases")
                }
                callback(PurchaseResult.ERROR)
                return
            }
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "" + purchase.originalJson)
            }
            // The plan check runs before the subscription check and gets the whole list, not just
            // the first purchase; a match in either gives OWNED.
            if (PlanType.findPurchased(purchases, false) != null) {
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                callback(PurchaseResult.OWNED)
                return
            }
            if (SubscriptionHelper.hasSubscription(purchases)) {
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                callback(PurchaseResult.OWNED)
                return
            }
            // Reached only when neither the plan nor the subscription check matched.
            billingManager.processPurchase(
                context = context,
                purchase = purchase,
                callback = callback
            )
        }

        /**
         * Query failures and connection failures both map to ERROR; msg and errorCode appear only
         * in the debug log.
         */
        override fun onQueryFailed(msg: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$msg")
            }
            callback(PurchaseResult.ERROR)
        }

        override fun onConnectionFailed(errorCode: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$errorCode")
            }
            callback(PurchaseResult.ERROR)
        }
    }
}
