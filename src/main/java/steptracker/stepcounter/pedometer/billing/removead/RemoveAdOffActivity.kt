/*
 * Shows the remove-ad discount screen. It reads an entry source from the launching intent, sizes
 * and binds a title and subtitle, and builds a price line with a struck-through range while
 * neither the primary nor the secondary product is purchased. The title is kept invisible until it
 * has been laid out; a posted call then paints it with a diagonal gradient sized to its measured
 * bounds and shows it. The overrides of updatePriceText, onLoadingStateChanged and resetDetailView
 * together decide whether the price line is visible, and only updatePriceText makes it visible.
 * Analytics events pair each action with either the system tag or a fixed value.
 */
package steptracker.stepcounter.pedometer.billing.removead

import app.util.AnalyticsReporter
import app.util.FontSpan
import util.buildStrikeText
import util.getAutoSize

import span.GradientSpan

import app.base.StringDecoder

import android.content.Context
import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.config2.FeatureFlags

import helper.SubscriptionHelper
import helper.color
import helper.dimen
import helper.screenWidth

import tracking.getSystemTag

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.view.BtnLightView

import app.font.FontManager

/**
 * Remove Ad Offer activity.
 *
 * References:
 *  - See [Launcher.start] for navigation helpers.
 */
class RemoveAdOffActivity : RemoveAdBaseActivity() {
    /**
     * These views are looked up on first access, so that first access must come after the
     * activity's layout is in place.
     */
    private val titleView by lazy { findViewById<AppCompatTextView>(R.id.tv_title) }
    private val subtitleView by lazy { findViewById<AppCompatTextView>(R.id.tv_subtitle) }
    private val iconView by lazy { findViewById<AppCompatImageView>(R.id.iv_icon) }
    /**
     * Price line whose visibility is switched by updatePriceText, onLoadingStateChanged and
     * resetDetailView.
     */
    private val detailView by lazy { findViewById<AppCompatTextView>(R.id.tv_price) }

    /**
     * Holds a decoded default until onCreateContent replaces it with the intent extra. It is
     * exposed through source and prefixed onto the type 4 tracking value.
     */
    private var entrySource: String = StringDecoder.decode("", "")

    companion object Launcher {
        /**
         * Open [RemoveAdOffActivity] with ad entry source tag.
         *
         * @see RemoveAdOffActivity.source
         */
        fun start(ctx: Context, from: String) {
            // Passes the caller's source as a string extra, which onCreateContent reads back into
            // entrySource.
            Intent(ctx, RemoveAdOffActivity::class.java).let {
                it.putExtra(StringDecoder.decode("", ""), from)
                ctx.startActivity(it)
            }
        }

        // Reads the title's measured size, so it only gives a usable gradient once layout has run,
        // which is why bindTexts posts it. For example, with width 300, a gradient_offset of 10
        // and common_padding_1 of 8, the LTR gradient runs from (-10, -10) to (308, height).
        private fun applyGradient(text: String, activity: RemoveAdOffActivity) {
            val width = activity.titleView.measuredWidth.toFloat()
            val height = activity.titleView.measuredHeight.toFloat()
            val x1 = -activity.dimen(R.dimen.gradient_offset)
            val y1 = -activity.dimen(R.dimen.gradient_offset)
            val extra = activity.dimen(R.dimen.common_padding_1)

            // In RTL the start x becomes width - x1, for example 300 + 10 = 310, and the end x
            // becomes -width - extra, for example -308, so the colours run from the right side.
            val shader = if (activity.isRtl) {
                LinearGradient(
                    width - x1,
                    y1,
                    -width - extra,
                    height,
                    activity.color(R.color.premium_purple),
                    activity.color(R.color.premium_accent),
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    x1,
                    y1,
                    width + extra,
                    height,
                    activity.color(R.color.premium_purple),
                    activity.color(R.color.premium_accent),
                    Shader.TileMode.CLAMP
                )
            }

            // A single span covers the whole title, so every character shares one shader across
            // the full text bounds.
            val spanText = SpannableStringBuilder(text).apply {
                setSpan(GradientSpan(shader), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            activity.titleView.text = spanText
            activity.titleView.visibility = View.VISIBLE
        }
    }

    /**
     * Source value injected from the entry intent.
     */
    override val source: String
        get() {
            return entrySource
        }

    /**
     * Layout resource for the remove-ad offer screen.
     *
     * @see R.layout.activity_removead_off
     */
    override val layoutId: Int
        get() = R.layout.activity_removead_off

    override val closeButtonId: Int
        get() = R.id.iv_close

    /**
     * Primary product depends on [isAlternatePlan].
     *
     * @see helper.SubscriptionHelper
     */
    override fun getPrimaryProductType(): SubscriptionHelper {
        // Both product getters branch on the same isAlternatePlan check, which keeps the
        // discounted product and its compared regular product in the same plan family.
        return if (isAlternatePlan()) SubscriptionHelper.REMOVE_AD_DISCOUNT_ALT else SubscriptionHelper.REMOVE_AD_DISCOUNT
    }

    /**
     * Secondary product supplies the compared price in the detail text.
     *
     * @see helper.SubscriptionHelper
     */
    private val secondaryProductType: SubscriptionHelper
        get() {
            return if (isAlternatePlan()) SubscriptionHelper.REMOVE_AD_REGULAR_ALT else SubscriptionHelper.REMOVE_AD_REGULAR
        }

    override fun getScreenName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * True only when neither the primary nor the secondary product is purchased, so owning either
     * one hides the offer price line.
     */
    override fun needsPurchase(): Boolean {
        return !SubscriptionHelper.isPurchased(
            this,
            getPrimaryProductType()
        ) && !SubscriptionHelper.isPurchased(this, secondaryProductType)
    }

    /**
     * Each time loading ends the price line is hidden, and only updatePriceText shows it again.
     */
    override fun onLoadingStateChanged(isLoading: Boolean) {
        super.onLoadingStateChanged(isLoading)
        if (!isLoading) {
            detailView.visibility = View.INVISIBLE
        }
    }

    override fun resetDetailView() {
        super.resetDetailView()
        detailView.visibility = View.INVISIBLE
    }

    /**
     * Parse source from intent and bind localized copy.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Falls back to a decoded default when the intent carries no such extra, so entrySource is
        // never null.
        entrySource = intent.getStringExtra(StringDecoder.decode("", "")) ?: StringDecoder.decode("", "")
        bindTexts()
    }

    /**
     * Bind the title with its gradient and the subtitle.
     */
    private fun bindTexts() {
        // The same available width is computed in updatePriceText: screen width minus twice
        // common_padding_3. For example, 1080 px with 48 px padding gives 984 px.
        val padding = 2 * dimen(R.dimen.common_padding_3)
        val availableWidth = screenWidth - padding

        // Title
        val title = getString(R.string.text_removead)
        // Titles shorter than 20 characters are fitted to one line, and longer ones to two. The
        // returned size is applied in pixels.
        val titleTextSize = getAutoSize(
            titleView,
            availableWidth,
            getTextSizeConfig().titleTextSize(),
            if (title.length < 20) 1 else 2,
            title
        )
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        // Uses INVISIBLE rather than GONE so the title still takes part in layout and gets a
        // measured size before the posted gradient call makes it visible.
        titleView.visibility = View.INVISIBLE
        titleView.text = title
        titleView.post {
            applyGradient(title, this)
        }

        // Subtitle
        val subtitle = getString(R.string.text_removead_desc)
        // The subtitle gets up to three lines at the body size and no gradient.
        val subtitleTextSize = getAutoSize(
            subtitleView,
            availableWidth,
            getTextSizeConfig().bodyTextSize(),
            3,
            subtitle
        )
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize)
        subtitleView.text = subtitle
    }

    /**
     * Build main price offer text with strikethrough original price.
     */
    override fun updatePriceText() {
        // When either product is already owned, the else branch hides the price line and the
        // button light is not shown.
        if (needsPurchase()) {
            BtnLightView.showLight(
                this,
                findViewById<BtnLightView>(R.id.btn_cta),
                getButtonLightType()
            )

            detailView.visibility = View.VISIBLE
            val padding = 2 * dimen(R.dimen.common_padding_3)
            val availableWidth = screenWidth - padding

            val baseProduct = getPrimaryProductType()
            val priceMicrosBilling = SubscriptionHelper.getPriceMicros(this, baseProduct)
            // For example, 59,990,000 price micros divided by 12,000,000 at two decimals, HALF_UP,
            // gives 5.00, which becomes the Float 5.0.
            val monthlyBilling = BigDecimal(priceMicrosBilling)
            val sevenMillion = BigDecimal(12000000)
            val toMonthlyNumber =
                monthlyBilling.divide(sevenMillion, 2, RoundingMode.HALF_UP).toFloat()
            val currencySymbol =
                SubscriptionHelper.getCurrencySymbol(SubscriptionHelper.getPrice(this, baseProduct))

            val mainPrice = SubscriptionHelper.getPrice(this, baseProduct)
            // The secondary product's price must be available here, because the !! throws
            // NullPointerException when it is null.
            val oldBasePrice = SubscriptionHelper.getPrice(this, secondaryProductType)!!
            // If mainPrice contains the decoded substring, the value is formatted with a decoded
            // pattern under Locale.ENGLISH. Otherwise, including when mainPrice is null, the
            // Float's default string is used, for example "5.0", and the currency symbol is
            // prefixed to it.
            val monthlyTextValue = if (mainPrice != null && mainPrice.contains(
                    StringDecoder.decode("", ""),
                    ignoreCase = false
                )
            ) {
                String.format(Locale.ENGLISH, StringDecoder.decode("", ""), toMonthlyNumber)
            } else {
                toMonthlyNumber
            }
            val monthlyText = "$currencySymbol$monthlyTextValue"

            // With the flag on, the copy uses the main price and the old price, one per line.
            // Otherwise the first line uses the computed monthly text and the second combines the
            // main and old prices.
            val mainText = if (FeatureFlags.useAltPriceCopy(this)) {
                "${
                    getString(
                        R.string.text_removead_off_desc1_subs1,
                        mainPrice
                    )
                }\n" +
                        getString(
                            R.string.text_removead_off_desc2_subs1,
                            "$oldBasePrice"
                        )
            } else {
                "${
                    getString(
                        R.string.text_removead_off_desc1_subs,
                        monthlyText
                    )
                }\n" +
                        getString(
                            R.string.text_removead_off_desc2_subs,
                            mainPrice,
                            oldBasePrice
                        )
            }

            // Newlines are replaced before span building. The lambda then applies both a
            // strikethrough and the shared typeface to whatever start and end range
            // buildStrikeText passes it.
            val displayedText = buildStrikeText(
                this,
                mainText.replace("\n", StringDecoder.decode("", ""))
            ) { context, builder, start, end ->
                builder.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(
                    FontSpan(FontManager.getInstance().getTypeface(context)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Allows three lines when the styled text has 60 or more characters or the old price
            // is longer than 10 characters, and two otherwise. For example, a 45-character line
            // with "$12.99" gets two lines.
            val detailTextSize = getAutoSize(
                detailView,
                availableWidth,
                getTextSizeConfig().bodyTextSize(),
                if (displayedText.length >= 60 || oldBasePrice.length > 10) 3 else 2,
                displayedText
            )
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize)

            detailView.text = displayedText
        } else {
            detailView.visibility = View.INVISIBLE
        }
    }

    /**
     * Log the start events.
     */
    override fun onStartTrack() {
        super.onStartTrack()
        // Logs two start events: the first carries the system tag, and the second carries a
        // decoded fixed value.
        AnalyticsReporter.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            getSystemTag()
        )
        AnalyticsReporter.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    }

    override fun trackAction(type: Int) {
        // Types 0 to 3 each log a pair of events, one tagged with the system tag and one with a
        // decoded value. Any type outside 0 to 4 logs nothing.
        when (type) {
            0 -> {
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getSystemTag()
                )
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }

            1 -> {
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getSystemTag()
                )
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }

            2 -> {
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getSystemTag()
                )
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }

            3 -> {
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getSystemTag()
                )
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }

            // The value joins entrySource and the system tag with an underscore, and the second
            // event uses an "all_" prefix so that every source is counted under one value.
            4 -> {
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    entrySource + "_" + getSystemTag()
                )
                AnalyticsReporter.logEvent(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    "all_" + getSystemTag()
                )
            }
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }
}
