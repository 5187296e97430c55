/*
 * Inflates its stub once, then fills container_page_one with the monthly or the annual layout each
 * time the plan switch changes. After each swap it finds the title again in the new views and lays
 * out the prices for the screen width. updatePlanInfo sets that title from the offered plan.
 */
package steptracker.stepcounter.pedometer.billing.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import app.config.DensityUtils
import app.ui.PlanType
import steptracker.stepcounter.pedometer.R

/** The compact first-purchase page: the single page's content without the sized icon row and title. */
class PlanCompactPage(
    activity: PlanFirstBillingActivity,
    ui: PlanFirstBillingActivity.UiListener,
) : BillingLayoutStrategy(activity, ui) {

    private var container: ViewGroup? = null
    private var titleView: TextView? = null

    override fun setupContent() {
        // A ViewStub leaves the hierarchy once inflated, so this must run only once; a second call
        // finds no stub.
        activity.findViewById<ViewStub>(R.id.plan_page_d_stub).inflate()
        container = activity.findViewById<ViewGroup>(R.id.container_page_one).apply {
            visibility = View.VISIBLE
        }
        // The page starts on the monthly layout and is marked expanded.
        applyAnnualState(false)
    }

    override fun applyAnnualState(annualSelected: Boolean) {
        // Before setupContent there is no container, so nothing happens.
        val group = container ?: return
        ui.setExpanded(!annualSelected)
        group.removeAllViews()
        LayoutInflater.from(activity).inflate(
            if (annualSelected) R.layout.p_layout_arp_annual else R.layout.p_layout_arp_monthly,
            group,
        )
        // The earlier views were removed, so the title reference is found again; updatePlanInfo
        // then writes to whichever layout is current.
        titleView = group.findViewById(R.id.tv_des)
        layoutPrices(group, DensityUtils.getScreenWidth(activity))
    }

    override fun updatePlanInfo(planInfo: PlanType) {
        // A lifetime plan gets the title without the note, even when it counts as pro annual.
        val isProAnnual = PlanType.isProAnnual(activity, planInfo) && !PlanType.isLifetime(activity, planInfo)
        titleView?.setText(
            if (isProAnnual) R.string.firstopen_head_top_title_proannual_note else R.string.firstopen_head_top_title_proannual
        )
    }
}
