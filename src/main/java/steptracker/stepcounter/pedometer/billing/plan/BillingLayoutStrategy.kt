/*
 * Chooses and partly implements the layout of the plan-first billing screen. create() picks one of
 * three page subclasses from feature flags, and each subclass supplies content setup, annual-state
 * and plan-info handling. The shared layoutPrices() gives the three feature labels one common
 * pixel font size and shifts the pricing column by a measured offset. It then sizes the three bars
 * to the height of the first label and, in multi-line mode, fixes the heights of rows 2 and 3. The
 * open hooks useSingleLineLabels() and getLabelSpacing() let a subclass switch layoutPrices()
 * between its two sizing paths.
 */
package steptracker.stepcounter.pedometer.billing.plan

import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.base.StringDecoder
import app.config2.FeatureFlags
import app.ui.PlanType
import common.ViewSizeUtils
import app.util.AppSettings
import app.util.LocaleUtils
import app.util.TextAutoSize
import steptracker.stepcounter.pedometer.R

abstract class BillingLayoutStrategy(
    protected val activity: PlanFirstBillingActivity,
    protected val ui: PlanFirstBillingActivity.UiListener
) {
    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")

        fun create(
            activity: PlanFirstBillingActivity,
            ui: PlanFirstBillingActivity.UiListener
        ): BillingLayoutStrategy {

            val group = FeatureFlags.getPlanFirstBillingGroup(activity)
            // The review flag is checked first and wins over any group value. Otherwise the group
            // is matched against two decoded values per branch with TextUtils.equals, which
            // accepts null. A null or unmatched group falls through to PlanSinglePage, the same
            // page used during review.
            return if (FeatureFlags.isPlanUnderReview(activity)) {
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                PlanSinglePage(activity, ui)
            } else if (TextUtils.equals(StringDecoder.decode("", ""), group) || TextUtils.equals(StringDecoder.decode("", ""), group)) {
                PlanCompactPage(activity, ui)
            } else if (TextUtils.equals(StringDecoder.decode("", ""), group) || TextUtils.equals(StringDecoder.decode("", ""), group)) {
                PlanCarouselPage(activity, ui)
            } else {
                PlanSinglePage(activity, ui)
            }
        }
    }

    abstract fun setupContent()
    abstract fun applyAnnualState(annualSelected: Boolean)
    abstract fun updatePlanInfo(planInfo: PlanType)

    open fun useSingleLineLabels(): Boolean = false
    open fun getLabelSpacing(): Float = 0F
    open fun isSideBySide(): Boolean = true

    /** The bodies the pictures show: 1 the neutral one (2 for a neutral gender), 4 female, 8 male. */
    protected fun getGenderFlags(): Int {
        // With a neutral gender the result is 2 or 4 or 8 = 14; otherwise it is 1 or 4 or 8 = 13.
        val neutral = if (AppSettings.isNeutralGender(activity)) 2 else 1
        return neutral or 4 or 8
    }

    /**
     * Returns -1 unless the boolean pref is true. When it is true, it returns the stored int,
     * which also falls back to -1 when that int is absent.
     */
    fun getSavedHorizontalMargin(): Int {
        val hasPref = AppSettings.boolPref(activity, StringDecoder.decode("", ""), null, false)
        return if (hasPref) AppSettings.syncInt(activity, StringDecoder.decode("", ""), null, -1) else -1
    }

    /**
     * The text sizing is done before any text is assigned, so the labels only receive their
     * strings after size, offset and bar sizes are settled.
     */
    fun layoutPrices(content: View, availableWidth: Int) {
        val resources = content.resources
        val isRtlLayout = LocaleUtils.isRtlLayout(content.context)
        val rowColumn = content.findViewById<View>(R.id.f_plan_first_billing_pricing_row_colume)
        val textOne = content.findViewById<AppCompatTextView>(R.id.f_plan_first_billing_feature_1_text_view)
        val textTwo = content.findViewById<AppCompatTextView>(R.id.f_plan_first_billing_feature_2_text_view)
        val textThree = content.findViewById<AppCompatTextView>(R.id.f_plan_first_billing_feature_3_text_view)
        val rowTwo = content.findViewById<View>(R.id.f_plan_first_billing_row_2)
        val rowThree = content.findViewById<View>(R.id.f_plan_first_billing_row_3)
        val barOne = content.findViewById<View>(R.id.f_plan_first_billing_bar_1)
        val barTwo = content.findViewById<View>(R.id.f_plan_first_billing_bar_2)
        val barThree = content.findViewById<View>(R.id.f_plan_first_billing_bar_3)
        val fontSize: Float
        val text1 = resources.getString(R.string.plan_first_billing_main_message_content_1)
        val text2 = resources.getString(R.string.plan_first_billing_main_message_content_2)
        val text3 = resources.getString(R.string.plan_first_billing_main_message_content_3)

        val horizontalPadding = resources.getDimension(R.dimen.padding_main_left_right_2)
        val barWidthTotal = ui.getBarWidth()
        // The text gets the width left after the padding and one bar, e.g. 1080 - 48 - 24 = 1008
        // px.
        val textAvailableWidth = availableWidth - horizontalPadding - barWidthTotal
        // Both paths pass all three strings together, so one size is chosen that all three labels
        // share.
        if (useSingleLineLabels()) {
            val spacing = getLabelSpacing()
            val broadWidthRatio = 0.5F
            // In single-line mode the label spacing and two bounds, half of getTextMaxWidth() and
            // the full value, go to measureMaxTextSize; e.g. 80 gives bounds 40 and 80.
            fontSize = TextAutoSize.measureMaxTextSize(
                textOne,
                textAvailableWidth.toInt(),
                spacing.toInt(),
                ui.getTextMaxWidth() * broadWidthRatio,
                ui.getTextMaxWidth(),
                text1, text2, text3
            )
        } else {
            val maxWidth = ui.getTextMaxWidth()
            fontSize = TextAutoSize.getAutoSize(textOne, textAvailableWidth, maxWidth, 2, text1, text2, text3)
        }
        Log.e(StringDecoder.decode("", ""), "textSize = $fontSize")

        // COMPLEX_UNIT_PX makes the labels use the computed value as raw pixels, with no sp
        // scaling applied a second time.
        textOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        textTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        textThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

        val horizontalOffset = TextAutoSize.getHorizontalOffset(textOne, textAvailableWidth, fontSize, text1, text2, text3)
        // The offset is negated for right-to-left layouts so the column shifts by the same amount
        // in the mirrored direction.
        rowColumn.translationX = if (isRtlLayout) -horizontalOffset else horizontalOffset
        // The bars are as tall as the first label measured at the chosen size, which keeps each
        // bar level with one line of text.
        var barHeight = TextAutoSize.measureTextHeight(textOne, fontSize, text1)
        val barWidth = ui.getBarWidth()
        // Also falls back when the measured height is NaN
        if (!(barHeight > 0F)) {
            // The fallback makes the bars square, with sides equal to the bar width.
            barHeight = barWidth
        }
        // A bar whose layoutParams is null is left at its current size.
        barOne.layoutParams?.width = barWidth.toInt()
        barOne.layoutParams?.height = barHeight.toInt()
        barTwo.layoutParams?.width = barWidth.toInt()
        barTwo.layoutParams?.height = barHeight.toInt()
        barThree.layoutParams?.width = barWidth.toInt()
        barThree.layoutParams?.height = barHeight.toInt()

        textOne.text = text1
        textTwo.text = text2
        textThree.text = text3
        // Only the multi-line path pins rows 2 and 3 to the row height; row 1 is never resized
        // here.
        if (!useSingleLineLabels()) {
            ViewSizeUtils.setHeight(rowTwo, ui.getRowHeight().toInt())
            ViewSizeUtils.setHeight(rowThree, ui.getRowHeight().toInt())
        }

    }
}
