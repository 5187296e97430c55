/*
 * Builds a billing plan page with no carousel: an annual or monthly layout is inflated into the
 * page-one container and its icon row, title and description are sized. Icon gaps scale with the
 * screen width, and the title is fitted to the width of the icon row. Prices are laid out at 80%
 * of the screen width, and updatePlanInfo later replaces the header text according to the plan
 * type.
 */
package steptracker.stepcounter.pedometer.billing.plan

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import app.config.DensityUtils as DimenUtils
import steptracker.stepcounter.pedometer.R
import app.ui.PlanType
import app.util.TextAutoSize

class PlanSinglePage(
    activity: PlanFirstBillingActivity,
    callback: PlanFirstBillingActivity.UiListener,
) : BillingLayoutStrategy(
    activity,
    callback,
) {

	private var titleView: TextView? = null
	private var container: ViewGroup? = null

	private fun getHorizontalMargin(): Float {
		return DimenUtils.getDimension(activity, R.dimen.plan_single_padding_horizontal)
	}

	/**
	 * Clears the container before inflating, so a repeated call replaces the layout.
	 */
	private fun buildLayout(
		container: ViewGroup,
		annual: Boolean,
	) {
		ui.setExpanded(!annual)
		container.removeAllViews()
		if (annual) {
			LayoutInflater.from(activity).inflate(
				R.layout.p_layout_arp_annual,
				this.container,
			)
		} else {
			LayoutInflater.from(activity).inflate(
				R.layout.p_layout_arp_monthly,
				this.container,
			)
		}

		val screenWidth = DimenUtils.getScreenWidth(activity)
		// The gap is 11 px per 360 px of width but never less than the small top margin; for a
		// width of 1080 that is 33 px.
		val spacing = maxOf(
			(DimenUtils.getScreenWidth(activity) / 360f) * 11f,
			DimenUtils.getDimension(activity, R.dimen.billing_small_top_margin),
		)
		val itemWidth = ui.iconSize()

		// Every icon becomes a square of the icon size, and each icon after the first gets the gap
		// as its start margin.
		val list = container.findViewById<LinearLayoutCompat>(R.id.listCompat)
		if (list.childCount != 0) {
			var index = 0
			val iterator = list.children.iterator()
			while (iterator.hasNext()) {
				val child = iterator.next()
				child.layoutParams?.let { current ->
					current.height = itemWidth.toInt()
					current.width = itemWidth.toInt()
				}
				if (index != 0) {
					(child.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = spacing.toInt()
				}
				index++
			}
		}

		// Width of five icons and four gaps; for example, 100 px icons and 33 px gaps give 632 px.
		// The title is fitted to it in up to three lines.
		val titleWidth = spacing * 4 + itemWidth * 5
		val titleTextView = container.findViewById<AppCompatTextView>(R.id.tvTitle)
		val title = activity.getString(R.string.wateronboard_activity_desp)
		titleTextView.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			TextAutoSize.getAutoSize(
				titleTextView,
				titleWidth,
				ui.titleTextSize(),
				3,
				title,
			),
		)
		titleTextView.text = title

		// Kept for updatePlanInfo, which returns early while this is null.
		this.titleView = container.findViewById<TextView>(R.id.tv_des)

		// The description is fitted to one line across the screen width minus the padding on both
		// sides.
		val descriptionView = container.findViewById<AppCompatTextView>(R.id.tvDescription)
		val description = activity.getString(R.string.firstopen_benefits_body_desp)
		descriptionView.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			TextAutoSize.getAutoSize(
				descriptionView,
				screenWidth.toFloat() - getHorizontalMargin() * 2,
				ui.descriptionTextSize(),
				1,
				description,
			),
		)
		descriptionView.text = description

		// Example: a 1080 px screen gives prices 864 px.
		layoutPrices(
			container,
			(0.8f * screenWidth.toFloat()).toInt(),
		)
	}

	override fun setupContent() {
		activity.findViewById<ViewStub>(R.id.plan_page_d_stub).inflate()
		val group = activity
			.findViewById<ViewGroup>(R.id.container_page_one)
			.apply {
				visibility = View.VISIBLE
			}
		container = group

		// The multi-window flag is passed as the annual argument.
		val isInMultiWindowModeCompat = activity.isInMultiWindowMode
		buildLayout(
			group,
			isInMultiWindowModeCompat,
		)
	}

	/**
	 * Does nothing before setupContent has stored the container.
	 */
	override fun applyAnnualState(isAnnual: Boolean) {
		val container = container ?: return
		buildLayout(container, isAnnual)
	}

	override fun updatePlanInfo(planInfo: PlanType) {
		val title = titleView ?: return
		val isLifetime = PlanType.isLifetime(activity, planInfo)
		val isProAnnual = PlanType.isProAnnual(activity, planInfo) && !isLifetime

		val screenWidth = DimenUtils.getScreenWidth(activity).toFloat()
		val padding = DimenUtils.getDimension(activity, R.dimen.plan_single_padding_horizontal)
		val availableTitleWidth = screenWidth - padding * 2

		val text = if (isProAnnual) {
			activity.getString(R.string.firstopen_head_top_title_proannual_note)
		} else {
			activity.getString(R.string.firstopen_head_top_title_proannual)
		}
		// The pro-annual text is fitted to one line and the other text to two. The size is
		// computed again on every call, even when the text is unchanged.
		title.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			TextAutoSize.getAutoSize(
				title,
				availableTitleWidth,
				ui.headerTextSize(),
				if (isProAnnual) 1 else 2,
				text,
			),
		)
		title.text = text
	}
}
