package steptracker.stepcounter.pedometer.billing.plan

import android.content.Context
import app.ui.PlanType

/** The discount offer of the yearly plan. */
open class PlanOffBillingActivity : PlanActivity() {

    companion object {
        /** The product of the offer's entry at the index: 0 the regular yearly plan, 1 its discount. */
        fun getProductId(context: Context, index: Int): String {
            return if (index == 1) PlanType.YEARLY_DISCOUNT.productId else PlanType.YEARLY.productId
        }
    }

    override fun getOfferedPlan(): PlanType = PlanType.YEARLY_DISCOUNT

    override fun getPageName(): String = "PlanOffBillingActivity"
}
