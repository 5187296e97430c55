package app.util

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.billing.PurchaseCallback
import app.purchase.PurchaseUtils
import app.subscription.SubscriptionHelper
import com.android.billingclient.api.Purchase

class BillingManager {

    private class PurchaseQueryCallback(
        private val callback: (PurchaseResult) -> Unit,
        private val billingManager: BillingManager,
        private val context: Context
    ) :
        PurchaseCallback {
        override fun onPurchasesResult(purchases: ArrayList<Purchase>?) {
            val purchase = purchases?.firstOrNull()
            if (purchase == null) {
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), "$purchases")
                }
                callback(PurchaseResult.ERROR)
                return
            }
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "" + purchase.b())
            }
            if (PurchaseUtils.findPurchase(purchases, false) != null) {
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

        override fun onBillingError(msg: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$msg")
            }
            callback(PurchaseResult.ERROR)
        }

        override fun onPurchaseError(errorCode: String) {
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "$errorCode")
            }
            callback(PurchaseResult.ERROR)
        }
    }
}
