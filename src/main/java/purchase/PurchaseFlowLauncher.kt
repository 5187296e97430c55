package purchase

import android.app.Activity
import billing1.BillingEventListener
import billing3.BillingManager
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase

/**
 * Starts the store's purchase flow for one screen at a time and hands the result to that
 * screen while it is still registered (a screen that closes unregisters, see [removeListener]).
 */
object PurchaseFlowLauncher : BillingEventListener {
    private var listener: BillingEventListener? = null

    fun launchBillingFlow(
        activity: Activity,
        productId: String,
        params: ArrayList<BillingFlowParams.ProductDetailsParams>,
        listener: BillingEventListener
    ) {
        this.listener = listener
        BillingManager.getInstance().launchBillingFlow(activity, params, null, this, "", "")
    }

    fun removeListener(listener: BillingEventListener) {
        if (this.listener === listener) {
            this.listener = null
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        listener?.onPurchasesUpdated(purchases)
    }

    override fun onPurchaseFailed(error: String?) {
        listener?.onPurchaseFailed(error)
    }

    override fun onConnectionFailed(error: String?) {
        listener?.onConnectionFailed(error)
    }
}
