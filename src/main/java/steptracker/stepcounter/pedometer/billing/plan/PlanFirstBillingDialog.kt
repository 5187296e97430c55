/*
 * Shows a non-cancelable bottom-sheet offer for one plan. newInstance() puts the plan ordinal, an
 * annual flag and a discount flag into the arguments, and bindContent() reads them back, resolves
 * the PlanType and dismisses at once if none matches. It then fills and auto-sizes the
 * description, price text and button, and wires the buttons to an OnPlanActionListener host
 * activity. defaultPlan is lazy and depends on annualSelected and planInfo, so both must be set
 * before its first read, which is the trackSelection(0) call. trackSelection() logs the show,
 * primary and close steps as 0, 1 and 2, and onKey() consumes every key so the sheet closes only
 * through its buttons.
 */
package steptracker.stepcounter.pedometer.billing.plan

import app.font.FontManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Guideline
import app.base.StringDecoder
import app.config.DensityUtils
import app.config2.FeatureFlags
import app.countdown.SafeClickListener
import app.deviceinfo.NetworkChannelInfo
import app.dialog2.SheetDialogFragment
import app.ui.PlanType
import app.util.EventLogger
import app.util.FontSpan
import app.util.LocaleUtils
import app.util.StatusHelper
import app.util.TextAutoSize
import app.util.ToastHelper
import app.config.DensityUtils as DimenUtils
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.view.BtnLightView

class PlanFirstBillingDialog : SheetDialogFragment(), DialogInterface.OnKeyListener {

    /**
     * These view references are assigned in bindContent() and stay null until then, hence the safe
     * calls throughout.
     */
    private var mPrimaryBtn: AppCompatTextView? = null
    private var mCloseView: AppCompatImageView? = null
    private var mDescText: AppCompatTextView? = null
    private var mFeatureRow1: LinearLayoutCompat? = null
    private var mFeatureRow2: LinearLayoutCompat? = null
    private var mFeatureRow3: LinearLayoutCompat? = null
    private var mFeatureText1: AppCompatTextView? = null
    private var mFeatureText2: AppCompatTextView? = null
    private var mFeatureText3: AppCompatTextView? = null
    private var mMainPriceText: AppCompatTextView? = null
    private var mLeftGuideline: Guideline? = null
    private var mRightGuideline: Guideline? = null

    /**
     * Set only in bindContent() after a matching ordinal is found; the code checks isInitialized
     * before reading it.
     */
    lateinit var planInfo: PlanType
    /**
     * Chooses between DEFAULT_PLAN_B and DEFAULT_PLAN in getPreferredPlan().
     */
    private var annualSelected = false
    /**
     * It is computed once on first read and then cached. A read before planInfo is set would cache
     * false permanently, and a read before annualSelected is loaded would compare against the
     * wrong preferred plan.
     */
    private val defaultPlan by lazy { this::planInfo.isInitialized && planInfo == getPreferredPlan() }
    override fun shouldDisableAnimations(): Boolean = false
    override fun isCancelable(): Boolean = false
    override fun isCanceledOnTouchOutside(): Boolean = false
    override fun getLayoutRes(): Int {
        return R.layout.fragment_plan_first_dialog
    }

    interface OnPlanActionListener {
        fun onPrimaryChosen()
        fun onSecondaryChosen()
    }

    override fun bindContent(contentView: View, ctx: Context) {
        // getBoolean(key, false) returns false when the key is missing. The FeatureFlags fallback
        // therefore applies only when there are no arguments at all.
        annualSelected = arguments?.getBoolean(StringDecoder.decode("", ""), false)
            ?: FeatureFlags.isPlanPriceTestB(ctx)
        // A missing id gives -1, which matches no ordinal, so the dialog dismisses below.
        val planId = arguments?.getInt(StringDecoder.decode("", ""), -1) ?: -1
        val showDiscount = arguments?.getBoolean(StringDecoder.decode("", ""), false) ?: false

        var resolvedPlanInfo: PlanType? = null
        // The enum is scanned by ordinal; ordinals are unique, so at most one entry matches.
        PlanType.values().forEach {
            if (it.ordinal == planId) {
                resolvedPlanInfo = it
            }
        }

        if (resolvedPlanInfo == null) {
            dismissSafely()
            return
        }

        planInfo = resolvedPlanInfo!!
        // This is the first read of defaultPlan, so it happens only after planInfo and
        // annualSelected are both set.
        trackSelection(0)

        val priceReady = this::planInfo.isInitialized && PlanType.isEligible(ctx, planInfo)

        // During review the button always shows the question text. Otherwise an eligible plan
        // shows the not-support text and an ineligible one shows the question text.
        val btnResString: String = if (FeatureFlags.isPlanUnderReview(ctx)) {
            ctx.getString(R.string.btn_plan_first_billing_req_question)
        } else {
            if (priceReady) {
                ctx.getString(R.string.btn_plan_first_billing_req_not_support)
            } else {
                ctx.getString(R.string.btn_plan_first_billing_req_question)
            }
        }

        mPrimaryBtn = contentView.findViewById(R.id.f_plan_first_dialog_ok_btn)
        mCloseView = contentView.findViewById(R.id.f_plan_first_dialog_close_action_view)
        mDescText = contentView.findViewById(R.id.f_plan_first_dialog_desc)
        mFeatureRow1 = contentView.findViewById(R.id.f_plan_first_billing_row_1)
        mFeatureRow2 = contentView.findViewById(R.id.f_plan_first_billing_row_2)
        mFeatureRow3 = contentView.findViewById(R.id.f_plan_first_billing_row_3)
        mFeatureText1 = contentView.findViewById(R.id.f_plan_first_billing_feature_1_text_view)
        mFeatureText2 = contentView.findViewById(R.id.f_plan_first_billing_feature_2_text_view)
        mFeatureText3 = contentView.findViewById(R.id.f_plan_first_billing_feature_3_text_view)
        mMainPriceText = contentView.findViewById(R.id.f_plan_first_billing_main_price)
        mLeftGuideline = contentView.findViewById(R.id.f_plan_first_billing_left_guid)
        mRightGuideline = contentView.findViewById(R.id.f_plan_first_billing_right_guid)
        val image1 = contentView.findViewById<ImageView>(R.id.f_plan_first_billing_icon_feature_1)
        val image2 = contentView.findViewById<ImageView>(R.id.f_plan_first_billing_icon_feature_2)
        if (showDiscount) {
            image1?.setImageResource(R.drawable.ic_feature_discount)
            image2?.setImageResource(R.drawable.ic_feature_fire_green)
        } else {
            image1?.setImageResource(R.drawable.ic_feature_life_access)
            image2?.setImageResource(R.drawable.ic_feature_fire_yellow)
        }

        // The default plan gets a formatted description whose span ranges processSpans hands to
        // applyHighlightSpans; any other plan gets the plain normal description.
        val descText: CharSequence = if (defaultPlan) {
            val descStr = ctx.getString(R.string.label_plan_first_billing_desc, StringDecoder.decode("", ""))
            val descStrEx = TextAutoSize.processSpans(ctx, descStr) { ctx, span, a, b -> applyHighlightSpans(ctx, span, a, b) }
            descStrEx
        } else {
            getString(R.string.label_plan_first_billing_desc_normal)
        }

        val isEnglishLayout = LocaleUtils.isEnglishLanguage(ctx)
        // The description width is the screen width minus padding on both sides, e.g. 1080 - 2 ×
        // 48 = 984 px.
        val contentWidth = DimenUtils.getScreenWidth(ctx) - DimenUtils.getDimensionPx(ctx, R.dimen.padding_main_left_right) * 2F

        val maxWidth = DimenUtils.getDimensionPx(ctx, R.dimen.plan_first_billing_desc_max_width)
        // The count argument is 2 for English and 3 for any other language.
        val descFontSize = TextAutoSize.getAutoSize(mDescText, contentWidth, maxWidth.toFloat(), if(isEnglishLayout) 2 else 3, descText)

        mDescText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontSize)
        mDescText?.text = descText
        mPrimaryBtn?.text = btnResString

        // The button text box is the screen width minus the button margin. Two maximum-size
        // dimensions and a count of 1 go to computeFontSize.
        val mainBtnTextBoxWidth = DensityUtils.getScreenWidth(ctx) - DimenUtils.getDimensionPx(ctx, R.dimen.plan_first_billing_btn_margin)
        val reqSize1 = ctx.resources.getDimension(R.dimen.plan_first_billing_btn_text_max_size)
        val reqSize2 = ctx.resources.getDimension(R.dimen.plan_first_billing_btn_text_max_size2)
        val mainBtnTextSize = TextAutoSize.computeFontSize(mPrimaryBtn, mainBtnTextBoxWidth.toFloat(), reqSize1, reqSize2, 1, btnResString)
        mPrimaryBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainBtnTextSize)

        if (this::planInfo.isInitialized) {
            if (defaultPlan) {
                val planLabel = PlanType.getLabel(ctx, planInfo)
                mMainPriceText?.text = ctx.getString(R.string.plan_first_billing_main_message_content, planLabel)
            } else {
                val planLabel = PlanType.getLabel(ctx, planInfo)

                // For a non-default plan, eligibility decides the text. If eligible, it gets the
                // same main message; if not, it gets the alternative message that names both this
                // plan and the preferred plan, with strikethrough ranges. The first feature text
                // is also replaced, and rows 2 and 3 are hidden.
                if (PlanType.isEligible(ctx, planInfo)) {

                    mMainPriceText?.text = getString(R.string.plan_first_billing_main_message_content, planLabel)
                } else {
                    val planLabel1 = PlanType.getLabel(ctx, getPreferredPlan())
                    val messageStr = ctx.getString(R.string.plan_first_billing_main_message_content_ly, planLabel, planLabel1)
                    val messageStrEx = TextAutoSize.processSpans(ctx, messageStr) { ctx, span, a, b ->
                        applyStrikethroughSpans(ctx, span, a, b)
                    }
                    mMainPriceText?.setText(messageStrEx)
                    mFeatureText1?.text = getString(R.string.plan_first_billing_main_message_feature_ly)
                    mFeatureRow2?.visibility = View.GONE
                    mFeatureRow3?.visibility = View.GONE
                }
            }
        }

        // The primary button logs step 1 first. If StatusHelper reports not installed, it only
        // shows a toast and the sheet stays open. Otherwise it notifies the host, which is skipped
        // when the activity does not implement OnPlanActionListener, and then dismisses.
        mPrimaryBtn?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                trackSelection(1)
                if (!StatusHelper.isInstalled(ctx)) {
                    val msg = getString(R.string.google_play_not_installed)
                    ToastHelper.showText(ctx, msg)
                    return
                }
                (activity as? OnPlanActionListener)?.onPrimaryChosen()
                dismissSafely()
            }
        })

        // The close view logs step 2, calls onSecondaryChosen on a listening host and always
        // dismisses.
        mCloseView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                trackSelection(2)
                (activity as? OnPlanActionListener)?.onSecondaryChosen()
                dismissSafely()
            }
        })

        val lightSwipeLayout = contentView.findViewById<BtnLightView>(R.id.f_plan_first_billing_swipe_view)
        // Binding to viewLifecycleOwner ties the light effect on the primary button to this view's
        // lifecycle.
        BtnLightView.bind(viewLifecycleOwner, lightSwipeLayout, mPrimaryBtn)
    }

    /**
     * Returning true for every key, the back key included, consumes it. Together with
     * isCancelable() false, only the two buttons or a failed plan lookup close the sheet.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Registering here makes onKey receive the dialog's key events.
        dialog.setOnKeyListener(this)
        return dialog
    }

    private fun trackSelection(step: Int) {
        // Logging is skipped when the fragment has no context or planInfo was never resolved.
        val ctx = context ?: return

        if (!this::planInfo.isInitialized) return

        // The default plan logs the same value, channel info plus "_" plus extraInfo, under
        // step-specific keys. Any step other than 0, 1 or 2 logs nothing.
        if (defaultPlan) {
            when (step) {
                0 -> {

                    EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), NetworkChannelInfo.getFullInfo(ctx) + "_" + NetworkChannelInfo.extraInfo)
                }

                1 -> {

                    EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), NetworkChannelInfo.getFullInfo(ctx) + "_" + NetworkChannelInfo.extraInfo)
                }

                2 -> {

                    EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), NetworkChannelInfo.getFullInfo(ctx) + "_" + NetworkChannelInfo.extraInfo)
                }
            }
        } else {
            // Otherwise the value is built as channel, a plan suffix, the network summary if
            // non-empty, then extraInfo, all joined by "_". For example, channel "ch", LIFETIME,
            // summary "wifi" and extra "x" give "ch_life_wifi_x".
            val prefix = NetworkChannelInfo.getDeviceChannel(ctx) + "_"

            var eventKey = prefix
            val eligible = PlanType.isEligible(ctx, planInfo)
            // Subscription plans append one of two decoded suffixes chosen by eligibility, and
            // both lifetime plans append "life". Any other plan appends nothing, which leaves a
            // double underscore.
            when (planInfo) {
                PlanType.SUBSCRIPTION -> eventKey += if (eligible) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                PlanType.SUBSCRIPTION_ALT -> eventKey += if (eligible) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                PlanType.SUBSCRIPTION_B -> eventKey += if (eligible) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                PlanType.LIFETIME -> eventKey += "life"
                PlanType.SUBSCRIPTION_ALT_B -> eventKey += if (eligible) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                PlanType.LIFETIME_B -> eventKey += "life"
                else -> {}
            }
            val netSup = NetworkChannelInfo.getNetworkSummary(ctx)

            if (!TextUtils.isEmpty(netSup)) {
                eventKey += "_$netSup"
            }
            eventKey += "_${NetworkChannelInfo.extraInfo}"
            when (step) {
                0 -> EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), eventKey)
                1 -> EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), eventKey)
                2 -> EventLogger.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), eventKey)
            }
        }

    }

    private fun getPreferredPlan(): PlanType {
        val isAnnualPlan = annualSelected
        // When the annual flag is set the preferred plan is DEFAULT_PLAN_B; otherwise it is
        // DEFAULT_PLAN.
        return if (isAnnualPlan) PlanType.DEFAULT_PLAN_B else PlanType.DEFAULT_PLAN
    }

    companion object {

        fun newInstance(planInfo: PlanType, annualSelected: Boolean): PlanFirstBillingDialog {
            // This overload passes false for showDiscount, so the regular feature icons are used.
            return newInstance(planInfo, annualSelected, false)
        }

        fun newInstance(planInfo: PlanType, annualSelected: Boolean, showDiscount: Boolean): PlanFirstBillingDialog {
            val args = Bundle()
            // The plan is stored by ordinal, and bindContent() maps it back by scanning
            // PlanType.values(). These keys must match the ones read there.
            args.putInt(StringDecoder.decode("", ""), planInfo.ordinal)
            args.putBoolean(StringDecoder.decode("", ""), annualSelected)
            args.putBoolean(StringDecoder.decode("", ""), showDiscount)
            val fragment = PlanFirstBillingDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private fun applyHighlightSpans(ctx: Context, span: SpannableStringBuilder, start: Int, end: Int) {
        val color = androidx.core.content.ContextCompat.getColor(ctx, R.color.highlight_bg_color)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour and typeface from growing over text later
        // inserted at either edge of the range.
        span.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val typeface = FontManager.getInstance().getMediumTypeface(ctx)
        span.setSpan(FontSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun applyStrikethroughSpans(ctx: Context, span: SpannableStringBuilder, start: Int, end: Int) {
        // The range is struck through and set in the semi-bold typeface, with the same exclusive
        // edges as the highlight spans.
        span.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val typeface = FontManager.getInstance().getAsapSemiBoldTypeface(ctx)
        span.setSpan(FontSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
