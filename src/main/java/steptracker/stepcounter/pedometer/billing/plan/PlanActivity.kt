package steptracker.stepcounter.pedometer.billing.plan

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.billing.PurchaseManager
import app.ui.PlanType
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.R

/**
 * The base of the plan paywalls: shows the offered plan with the price the store last reported
 * and buys it through [PurchaseManager] (which records the plan only when the store confirms it).
 */
abstract class PlanActivity : AdBaseActivity(), PurchaseManager.BillingListener {
    protected var purchaseManager: PurchaseManager? = null

    /** The plan this page sells. */
    abstract fun getOfferedPlan(): PlanType

    open fun getLayoutId(): Int = R.layout.activity_plan_billing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        findViewById<View>(R.id.plan_billing_close)?.setOnClickListener { close() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                close()
            }
        })
        findViewById<View>(R.id.plan_billing_buy)?.setOnClickListener { buy() }
        purchaseManager = PurchaseManager(this, false).also {
            it.setListener(this)
            it.startInBackground(false, 0)
        }
        refreshUi()
    }

    /** Leaves the page (the close button and back). */
    open fun close() {
        finish()
    }

    /** Starts the store purchase of the offered plan, or closes the page when a plan is held. */
    fun buy() {
        if (PlanType.hasActivePurchase(this)) {
            finish()
            return
        }
        purchaseManager?.beginPurchase(this, getOfferedPlan().productId)
    }

    open fun refreshUi() {
        val plan = getOfferedPlan()
        val price = PlanType.getPrice(this, plan)
        findViewById<TextView>(R.id.plan_billing_price)?.text =
            if (price.isEmpty()) getString(R.string.plan_price_unknown) else getString(R.string.pp_desc, price)
    }

    override fun onPurchaseSuccess() {
        runOnUiThread { finish() }
    }

    override fun onPurchaseUnavailable() {
    }

    override fun onPurchaseError() {
    }

    override fun onPurchasesChecked(requestCode: Int, failed: Boolean, error: String?) {
        runOnUiThread { if (!isFinishing) refreshUi() }
    }

    override fun onDestroy() {
        purchaseManager?.dispose()
        purchaseManager = null
        super.onDestroy()
    }
}
