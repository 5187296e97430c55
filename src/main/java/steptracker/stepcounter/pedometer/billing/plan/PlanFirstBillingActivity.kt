package steptracker.stepcounter.pedometer.billing.plan

import app.ui.PlanType

/** The first-purchase offer of the yearly plan. */
class PlanFirstBillingActivity : PlanActivity() {
    override fun getOfferedPlan(): PlanType = PlanType.YEARLY

    override fun getPageName(): String = "PlanFirstBillingActivity"
}
