package app.util

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import billing1.PurchaseCallback
import app.ui.PlanType
import app.billing.SubscriptionHelper
import com.android.billingclient.api.Purchase

class BillingManager {

    /** The user's purchase state as the store reports it; [status] is the value analytics logs. */
    enum class PurchaseResult(val status: String) {
        OWNED("owned"),
        PENDING("pending"),
        NOT_OWNED("not_owned"),
        ERROR("error")
    }

    /** Asks the store for the user's purchases and answers what they hold. */
    fun check(context: Context, callback: (PurchaseResult) -> Unit) {
        billing3.BillingManager.getInstance()
            .queryPurchases(context, PurchaseQueryCallback(callback, this, context.applicationContext))
    }

    /** A purchase of no plan and no subscription: pending while the store waits for payment, else nothing owned. */
    private fun processPurchase(context: Context, purchase: Purchase, callback: (PurchaseResult) -> Unit) {
        callback(if (purchase.purchaseState == Purchase.PurchaseState.PENDING) PurchaseResult.PENDING else PurchaseResult.NOT_OWNED)
    }

    private class PurchaseQueryCallback(
        private val callback: (PurchaseResult) -> Unit,
        private val billingManager: BillingManager,
        private val context: Context
    ) :
        PurchaseCallback {
        override fun onPurchasesLoaded(purchases: ArrayList<Purchase>?) {
            val purchase = purchases?.firstOrNull()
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
            billingManager.processPurchase(
                context = context,
                purchase = purchase,
                callback = callback
            )
        }

        override fun onConnectionFailed(msg: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$msg")
            }
            callback(PurchaseResult.ERROR)
        }

        override fun onQueryFailed(errorCode: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$errorCode")
            }
            callback(PurchaseResult.ERROR)
        }
    }
}
