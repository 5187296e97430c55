package steptracker.stepcounter.pedometer.billing.plan

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.PlanType
import steptracker.stepcounter.pedometer.R

/**
 * The first-purchase page of the premium plans. One of the [BillingLayoutStrategy] pages (picked
 * by the remote test group) lays its content out, the switch at the bottom moves between the
 * monthly and the yearly plan, and leaving without a plan shows the [PlanFirstBillingDialog] offer
 * once.
 */
class PlanFirstBillingActivity : PlanActivity(), PlanFirstBillingDialog.OnPlanActionListener {

    /** The sizes the pages lay their text and pictures out with, and whether the page shows the monthly plan. */
    interface UiListener {
        fun getBarWidth(): Float
        fun getTextMaxWidth(): Float
        fun getRowHeight(): Float
        fun iconSize(): Float
        fun titleTextSize(): Float
        fun descriptionTextSize(): Float
        fun headerTextSize(): Float
        fun setExpanded(expanded: Boolean)
    }

    private var annual = false
    private var offerShown = false
    private var strategy: BillingLayoutStrategy? = null

    private val uiListener = object : UiListener {
        override fun getBarWidth(): Float = resources.getDimension(R.dimen.plan_first_billing_bar_width)
        override fun getTextMaxWidth(): Float = resources.getDimension(R.dimen.plan_first_billing_text_max_size)
        override fun getRowHeight(): Float = resources.getDimension(R.dimen.plan_first_billing_row_height)
        override fun iconSize(): Float = resources.getDimension(R.dimen.plan_first_billing_icon_size)
        override fun titleTextSize(): Float = resources.getDimension(R.dimen.plan_first_billing_title_text_size)
        override fun descriptionTextSize(): Float = resources.getDimension(R.dimen.plan_first_billing_desc_text_size)
        override fun headerTextSize(): Float = resources.getDimension(R.dimen.plan_first_billing_header_text_size)
        override fun setExpanded(expanded: Boolean) {
            findViewById<TextView>(R.id.plan_first_billing_switch)?.setText(
                if (expanded) R.string.plan_first_billing_to_yearly else R.string.plan_first_billing_to_monthly
            )
        }
    }

    override fun getOfferedPlan(): PlanType = if (annual) PlanType.YEARLY else PlanType.MONTHLY

    override fun getPageName(): String = "PlanFirstBillingActivity"

    override fun getLayoutId(): Int = R.layout.activity_plan_first_billing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        strategy = BillingLayoutStrategy.create(this, uiListener).also {
            it.setupContent()
            it.updatePlanInfo(getOfferedPlan())
        }
        findViewById<View>(R.id.plan_first_billing_switch)?.setOnClickListener {
            annual = !annual
            strategy?.applyAnnualState(annual)
            refreshUi()
        }
    }

    override fun refreshUi() {
        super.refreshUi()
        strategy?.updatePlanInfo(getOfferedPlan())
    }

    /** Leaving without a plan shows the first-purchase offer once; then the page closes. */
    override fun close() {
        if (offerShown || PlanType.hasActivePurchase(this)) {
            finish()
            return
        }
        offerShown = true
        PlanFirstBillingDialog.newInstance(getOfferedPlan(), annual).showSafely(supportFragmentManager)
    }

    override fun onPrimaryChosen() {
        buy()
    }

    override fun onSecondaryChosen() {
        finish()
    }
}
