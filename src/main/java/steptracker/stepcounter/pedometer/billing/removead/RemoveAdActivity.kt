package steptracker.stepcounter.pedometer.billing.removead

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.analytics.Analytics
import app.billing.SubscriptionHelper
import steptracker.stepcounter.pedometer.R

/**
 * The remove-ads paywall: the remove-ads subscription with its price, the purchase button, and
 * the restore link. The purchase and the checks run in [RemoveAdBaseActivity].
 */
class RemoveAdActivity : RemoveAdBaseActivity() {

    companion object {
        private const val EXTRA_FROM = "from"

        fun start(context: Context, from: String) {
            val intent = Intent(context, RemoveAdActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            context.startActivity(intent)
        }
    }

    override val layoutResId: Int
        get() = R.layout.activity_remove_ad

    override fun getPageName(): String = "RemoveAdActivity"

    override fun getRemoveAdInfo(): SubscriptionHelper = SubscriptionHelper.REMOVE_AD_REGULAR

    override fun isPurchased(): Boolean = SubscriptionHelper.isPurchased(this, getRemoveAdInfo())

    override fun getAnalyticsSource(): String = intent.getStringExtra(EXTRA_FROM) ?: ""

    override fun initViews(savedInstanceState: Bundle?) {
        showPurchaseStatus(isPurchased())
    }

    /** Shows the price the store last reported, once it is known. */
    override fun refreshUi() {
        val price = SubscriptionHelper.getPrice(this, getRemoveAdInfo())
        val priceInfo = findViewById<TextView>(R.id.tv_remove_ad_price_info)
        priceInfo.text = if (price.isNullOrEmpty()) {
            getString(R.string.remove_ad_desc)
        } else {
            getString(R.string.remove_ad_price, price)
        }
    }

    override fun trackClick(action: Int) {
        Analytics.log(this, "remove_ad_click", action.toString(), getAnalyticsSource())
    }
}
