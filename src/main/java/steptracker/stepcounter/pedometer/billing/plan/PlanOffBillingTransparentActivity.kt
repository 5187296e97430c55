package steptracker.stepcounter.pedometer.billing.plan

/** The discount offer opened over the page below it (from the discount pop-up). */
class PlanOffBillingTransparentActivity : PlanOffBillingActivity() {
    override fun getPageName(): String = "PlanOffBillingTransparentActivity"
}
