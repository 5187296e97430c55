/*
 * Builds a billing plan page whose top is a horizontally paging, looping carousel of body images
 * with a page indicator and a timed auto-advance. setupContent inflates a view stub and hands off
 * to inflateLayout, which chooses the annual or monthly layout, configures the pager, tints the
 * title and lays out prices. For the monthly layout it also posts a pass that tightens margins
 * when the content does not fit. The pending auto-scroll runnable, currentPage and userTouching
 * are shared by the page callback, the touch listener and the lifecycle callbacks: onResume starts
 * scrolling, onPause stops it and onDestroy detaches. adjustLayout sets compactLayout and spacing,
 * and useSingleLineLabels and getLabelSpacing return them.
 */
package steptracker.stepcounter.pedometer.billing.plan

import adapter.PlanImageAdapter
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.StringDecoder
import app.config.DensityUtils as DisplayUtil
import app.config.DensityUtils as DimenUtils
import app.lottie.ScreenUtils
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.widgets.CustomIndicator
import ui.MarginUtils
import app.ui.PlanType
import app.util.AppSettings
import app.util.LocaleUtils
import app.util.TextAutoSize

class PlanCarouselPage(
    activity: PlanFirstBillingActivity,
    callback: PlanFirstBillingActivity.UiListener,
) : BillingLayoutStrategy(
    activity,
    callback,
), DefaultLifecycleObserver {

    /**
     * Forwards pager movement to the indicator and to auto-scroll. The adapter position is mapped
     * through getRealPosition so the indicator follows the looped list. The selected adapter
     * position is stored so the next auto-advance starts from the page now shown.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Until setupPager assigns the adapter, scroll events leave the indicator untouched.
            val adapter = indicatorAdapter ?: return
            indicator?.setProgress(
                adapter.getRealPosition(position),
                positionOffset,
            )
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentPage = position
        }
    }
    /**
     * Bound to the main looper, so the auto-scroll runnable changes the pager on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most one pending task: startAutoScroll cancels any earlier one before posting, and
     * stopAutoScroll clears it.
     */
    private var autoScrollTask: Runnable? = null

    private var view: View? = null
    private var imageView: ImageView? = null
    private var pager: ViewPager2? = null
    private var footerView: View? = null
    private var titleView: TextView? = null
    private var sectionOne: View? = null
    private var sectionTwo: View? = null
    private var sectionThree: View? = null
    private var container: ViewGroup? = null
    private var indicatorAdapter: PlanImageAdapter? = null
    private var indicator: CustomIndicator? = null
    /**
     * Holds an adapter position, not a real item index; onPageSelected and setupPager write it.
     */
    private var currentPage = 0
    private var userTouching = false
    /**
     * Only adjustLayout sets these two; they stay false and 0 until the monthly layout turns out
     * not to fit.
     */
    private var compactLayout = false
    private var spacing = 0f

    init {
        // Registering here lets onResume and onPause drive auto-scroll; onDestroy removes the
        // registration.
        activity.lifecycle.addObserver(this)
    }

    private fun getHorizontalMargin(): Int {
        return DimenUtils.getDimensionPixelSize(activity, R.dimen.plan_page_padding_horizontal)
    }

    /**
     * Returns the larger of adjusted and screenWidth / 1.07. Example: for width 1080 the floor is
     * 1009, so adjusted 900 gives 1009 and adjusted 1152 stays 1152.
     */
    private fun clampHeight(screenWidth: Int, adjusted: Int): Int {
        if (adjusted > scaledWidth(screenWidth)) {
            return adjusted
        }
        return scaledWidth(screenWidth)
    }

    /**
     * Scrolling needs a live activity, an attached adapter, no finger on the pager and more than
     * one adapter item; otherwise any pending task is cancelled.
     */
    private fun updateAutoScroll() {
        val shouldScroll = activity.isAlive()
            && pager?.adapter != null
            && !userTouching
            && (pager?.adapter?.itemCount ?: 0) > 1
        if (shouldScroll) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    /**
     * Hides the activity's shared bottom bar and shows this page's purchase tip in its place;
     * adjustLayout may hide the tip again.
     */
    private fun updateFooterVisibility() {
        activity.findViewById<View>(R.id.common_bottom).visibility = View.GONE
        footerView?.visibility = View.VISIBLE
    }

    /**
     * The top-crop case shows a flat start colour with the body image hidden; otherwise it uses
     * the drawable background with the image shown.
     */
    private fun updateBackground(annual: Boolean) {
        if (needsTopCrop(annual)) {
            view?.setBackgroundColor(activity.getColor(R.color.color_start_gradient))
            imageView?.visibility = View.GONE
        } else {
            view?.setBackgroundResource(R.drawable.plan_img_bg)
            imageView?.visibility = View.VISIBLE
        }
    }

    private fun inflateLayout(
        container: ViewGroup,
        annual: Boolean,
    ) {
        // Clearing first means a repeated call from applyAnnualState replaces the layout instead
        // of stacking a second copy.
        ui.setExpanded(!annual)
        container.removeAllViews()
        if (annual) {
            LayoutInflater.from(activity).inflate(
                R.layout.p_layout_arp_annual_new,
                this.container,
            )
        } else {
            LayoutInflater.from(activity).inflate(
                R.layout.p_layout_arp_monthly_new,
                this.container,
            )
        }

        pager = container.findViewById(R.id.vp)
        footerView = activity.findViewById(R.id.purcharse_tip)
        sectionTwo = activity.findViewById(R.id.la_second)
        sectionThree = activity.findViewById(R.id.la_third)
        // The pager, indicator and first section are found in the container; the purchase tip and
        // the second and third sections are found through the activity.
        indicator = container.findViewById(R.id.indicator)

        applyTitleGradient(container)

        activity.findViewById<TextView>(R.id.purcharse_tv1).setTextColor(
            activity.getColor(R.color.primary_6),
        )
        activity.findViewById<TextView>(R.id.purcharse_tv2).setTextColor(
            activity.getColor(R.color.primary_6),
        )

        // The pager is set up before prices; the price width is the screen width minus the
        // horizontal padding on both sides.
        setupPager(annual)
        layoutPrices(
            container,
            ScreenUtils.getContextScreenWidth(activity) - getHorizontalMargin() * 2,
        )
        // Assigned after layoutPrices runs; adjustLayout reads its height.
        sectionOne = container.findViewById(R.id.la_first)
        updateFooterVisibility()
        // Only the monthly layout gets the deferred fit check.
        if (!annual) {
            scheduleLayout(container)
        }
    }

    private fun applyTitleGradient(container: View) {
        titleView = container.findViewById(R.id.tv_des)

        val padding = getHorizontalMargin()
        val containerWidth = DimenUtils.getScreenWidth(activity)
        val titleWidth = containerWidth - padding * 2
        val colorStart = activity.getColor(R.color.title_left)
        val colorEnd = activity.getColor(R.color.title_right)
        // The gradient runs from x 0 to the title width, clamping beyond that. In right-to-left
        // layouts the colours are swapped so the start colour stays at the reading start.
        val shader = if (LocaleUtils.isRtlLayout(activity)) {
            LinearGradient(
                0f,
                0f,
                titleWidth.toFloat(),
                0f,
                colorEnd,
                colorStart,
                Shader.TileMode.CLAMP,
            )
        } else {
            LinearGradient(
                0f,
                0f,
                titleWidth.toFloat(),
                0f,
                colorStart,
                colorEnd,
                Shader.TileMode.CLAMP,
            )
        }
        titleView?.paint?.shader = shader
        titleView?.invalidate()
    }

    /**
     * Example: 1070 px becomes 1000.
     */
    private fun scaledWidth(screenWidth: Int): Int {
        return (screenWidth / 1.07).toInt()
    }

    /**
     * Never true for annual. Otherwise it is true when width / height exceeds 0.515: 1080x1920
     * gives 0.5625 and is true, while 1080x2400 gives 0.45 and is false.
     */
    private fun needsTopCrop(annual: Boolean): Boolean {
        if (annual) {
            return false
        }
        // The logging runs only when AppSettings.isNotRestricted() and does not affect the result.
        if (AppSettings.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), "needUseTopCrop: screenWidth=" + ScreenUtils.getContextScreenWidth(activity))
            Log.d(StringDecoder.decode("", ""), "needUseTopCrop: screenHeight=" + ScreenUtils.getScreenHeight(activity))
        }
        return ScreenUtils.getContextScreenWidth(activity).toFloat() /
            ScreenUtils.getScreenHeight(activity) > 0.515f
    }

    private fun setupPager(annual: Boolean) {
        val viewPager = pager ?: return
        // Example for a 1080x1920 annual page: 48% of the height is 921 and width / 0.9375 is
        // 1152. The minimum is 921, which clampHeight raises to 1009. Since 1009 < 1152,
        // listShorterThanView is true and the adapter is given an item height of 1009.
        val screenHeight = (DisplayUtil.getScreenHeight(activity) * 0.48f).toInt()
        val requiredViewWidth = (DimenUtils.getScreenWidth(activity) / 0.9375).toInt()
        val scaledScreenWidth = (ScreenUtils.getContextScreenWidth(activity) / 0.9375).toInt()
        val targetHeight = if (needsTopCrop(annual)) {
            screenHeight
        } else {
            clampHeight(ScreenUtils.getContextScreenWidth(activity), minOf(scaledScreenWidth, screenHeight))
        }
        val listShorterThanView = targetHeight < requiredViewWidth

        val layoutParams = viewPager.layoutParams
            ?: throw NullPointerException(StringDecoder.decode("", ""))
        // The cast requires the pager's parent to supply margin layout params; missing params
        // throw before any of them are changed.
        val marginParams = layoutParams as ViewGroup.MarginLayoutParams
        marginParams.height = targetHeight
        viewPager.layoutParams = marginParams

        // With state saving off, the pager does not restore an old position; the position always
        // comes from getStartPosition below.
        viewPager.isSaveEnabled = false
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.offscreenPageLimit = 1

        // ViewPager2's first child is its internal RecyclerView, so a listener there sees every
        // drag on the pages.
        val recyclerView = viewPager.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.setOnTouchListener(this::onPagerTouch)
        }

        // Bits of the flags choose the items in a fixed order: bit 1 or 2 adds the neutral item,
        // bit 4 adds female and bit 8 adds male. With no bit set the list is empty.
        val columns = getGenderFlags()
        val items = mutableListOf<PlanImageAdapter.Item>()

        if ((columns and 1) != 0 || (columns and 2) != 0) {
            // The neutral item uses a different drawable pair depending on
            // AppSettings.isNeutralGender; its label is the same in both cases.
            if (AppSettings.isNeutralGender(activity)) {
                items += PlanImageAdapter.Item(
                    R.drawable.plan_body_neutral_other,
                    R.drawable.plan_body_neutral_other_selected,
                    activity.getString(R.string.gender_neutral_name),
                )
            } else {
                items += PlanImageAdapter.Item(
                    R.drawable.plan_body_neutral_female,
                    R.drawable.plan_body_neutral_male,
                    activity.getString(R.string.gender_neutral_name),
                )
            }
        }
        if ((columns and 4) != 0) {
            items += PlanImageAdapter.Item(
                R.drawable.plan_body_female,
                R.drawable.plan_body_female_selected,
                activity.getString(R.string.female),
            )
        }
        if ((columns and 8) != 0) {
            items += PlanImageAdapter.Item(
                R.drawable.plan_body_male,
                R.drawable.plan_body_male_selected,
                activity.getString(R.string.male),
            )
        }

        val uiModel = items.toList()
        val adapter = PlanImageAdapter().also {
            it.setItems(uiModel)
        }
        indicatorAdapter = adapter
        // A fixed item height is applied only when the target height is below width / 0.9375.
        if (listShorterThanView) {
            adapter.setItemHeight(targetHeight, true)
        }
        adapter.setTopCrop(needsTopCrop(annual))
        // Looping and the visible indicator both need more than one item, so a single image
        // neither loops nor shows dots.
        adapter.setLoop(uiModel.size > 1)
        viewPager.adapter = adapter

        // Starting currentPage here makes the first auto-advance go to startPosition + 1. The
        // indicator receives the real count and real position, and the jump is not animated.
        val startPosition = adapter.getStartPosition()
        currentPage = startPosition

        if (uiModel.size > 1) {
            indicator?.setVisibility(View.VISIBLE)
        } else {
            indicator?.setVisibility(View.GONE)
        }

        indicator?.setCount(adapter.getRealCount())
        indicator?.setProgress(
            adapter.getRealPosition(startPosition),
            0f,
        )
        viewPager.setCurrentItem(startPosition, false)
    }

    /**
     * A finger down pauses auto-scroll and a release or cancel re-evaluates it. Returning false
     * leaves the event to the RecyclerView so paging still works.
     */
    private fun onPagerTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                userTouching = true
                stopAutoScroll()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                userTouching = false
                updateAutoScroll()
            }
        }
        return false
    }

    /**
     * Each tick checks again that the activity is alive, no finger is down and the pager has an
     * adapter. It then animates to currentPage + 1 and reposts itself 3000 ms later. An early
     * return does not repost, so the chain ends until updateAutoScroll runs again.
     */
    private fun startAutoScroll() {
        stopAutoScroll()
        autoScrollTask = object : Runnable {
            override fun run() {
                if (!activity.isAlive() || userTouching) {
                    return
                }
                val viewPager = pager ?: return
                if (viewPager.adapter == null) {
                    return
                }
                viewPager.setCurrentItem(currentPage + 1, true)
                handler.postDelayed(this, 3000L)
            }
        }
        handler.postDelayed(autoScrollTask!!, 3000L)
    }

    /**
     * Does nothing when no task is pending.
     */
    private fun stopAutoScroll() {
        val task = autoScrollTask ?: return
        handler.removeCallbacks(task)
        autoScrollTask = null
    }

    /**
     * Posting defers the measurement until after the next layout pass, when the inflated views
     * have real heights.
     */
    private fun scheduleLayout(container: View) {
        container.post {
            adjustLayout(container)
        }
    }

    /**
     * Space left below the pager and title is capped by the central block's own height. Nothing
     * changes when the first section is already at least the small top margin tall.
     */
    private fun adjustLayout(container: View) {
        if (!activity.isAlive()) {
            return
        }

        val containerHeight = container.height
        val contentHeight = containerHeight -
            (pager?.height ?: 0) -
            (titleView?.height ?: 0)
        val centralContentsView = container.findViewById<View>(R.id.centralContents)
        val minimumHeight = minOf(contentHeight, centralContentsView.height)
        val firstSectionHeight = sectionOne?.height ?: 0

        val minSectionHeight = DimenUtils.getDimensionPixelSize(activity, R.dimen.billing_small_top_margin)
        val shortHeight = DimenUtils.getDimensionPixelSize(activity, R.dimen.plan_b_side_short_height)
        if (firstSectionHeight >= minSectionHeight) {
            return
        }

        // A compact top margin is chosen when the usable height is below the short-height
        // dimension; the same margin goes to the central block and both side views.
        val effectiveTopMargin = if (minimumHeight < shortHeight) {
            DimenUtils.getDimensionPixelSize(activity, R.dimen.plan_b_compact_top_margin)
        } else {
            DimenUtils.getDimensionPixelSize(activity, R.dimen.plan_b_page_title_top_margin)
        }
        val centralParams = centralContentsView.layoutParams as? ViewGroup.MarginLayoutParams
        centralParams?.topMargin = effectiveTopMargin
        centralContentsView.layoutParams = centralParams
        MarginUtils.setTopOffset(
            container.findViewById(R.id.side_left),
            effectiveTopMargin,
        )
        MarginUtils.setTopOffset(
            container.findViewById(R.id.side_right),
            effectiveTopMargin,
        )

        // The height left after the top margin is subtracted twice is compared with the central
        // block. If the block fits, the layout is kept as is.
        val availableHeight = minimumHeight - effectiveTopMargin * 2
        if (centralContentsView.height <= availableHeight) {
            return
        }

        // Compact mode: spacing is one third of the remaining height, so 600 px gives 200.
        compactLayout = true
        spacing = availableHeight / 3f

        // Pulls the second section up by the purchase tip's measured height; the resulting margin
        // can drop below zero. The tip is then hidden.
        val footer = sectionTwo
        if (footer != null) {
            val beforeMargin = (footer.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.topMargin
                ?: 0
            MarginUtils.setTopMargin(
                footer,
                beforeMargin - (footerView?.measuredHeight ?: 0),
            )
        }
        val priceSection = sectionThree
        if (priceSection != null) {
            MarginUtils.setTopMargin(
                priceSection,
                DimenUtils.getDimensionPixelSize(activity, R.dimen.billing_big_top_margin),
            )
        }
        footerView?.visibility = View.GONE
        // Prices are laid out again now that compactLayout and spacing are set.
        layoutPrices(
            container,
            ScreenUtils.getContextScreenWidth(activity) - getHorizontalMargin() * 2,
        )
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun setupContent() {
        // The multi-window flag is passed as the annual argument both to the background and to the
        // layout choice.
        val root = activity.findViewById<ViewStub>(R.id.plan_page_b_stub).inflate()
        view = root.findViewById(R.id.root_layout)
        imageView = root.findViewById(R.id.iv_body)
        val group = activity
            .findViewById<ViewGroup>(R.id.container)
            .apply {
                visibility = View.VISIBLE
            }
        container = group
        val isInMultiWindowModeCompat = activity.isInMultiWindowMode
        updateBackground(isInMultiWindowModeCompat)
        inflateLayout(group, isInMultiWindowModeCompat)
    }

    /**
     * False until adjustLayout switches to compact mode.
     */
    override fun useSingleLineLabels(): Boolean {
        return compactLayout
    }

    /**
     * Zero until adjustLayout computes it.
     */
    override fun getLabelSpacing(): Float {
        return spacing
    }

    override fun isSideBySide(): Boolean {
        return false
    }

    /**
     * Does nothing before setupContent has stored the container.
     */
    override fun applyAnnualState(isAnnual: Boolean) {
        val container = container ?: return
        updateBackground(isAnnual)
        inflateLayout(container, isAnnual)
    }

    override fun updatePlanInfo(planInfo: PlanType) {
        val title = titleView ?: return
        val isLifetime = PlanType.isLifetime(activity, planInfo)
        // A plan counts as pro-annual only when it is not also lifetime.
        val isProAnnual = PlanType.isProAnnual(activity, planInfo) && !isLifetime

        val screenWidth = DimenUtils.getScreenWidth(activity).toFloat()
        val padding = DimenUtils.getDimension(activity, R.dimen.plan_page_padding_horizontal)
        val availableTitleWidth = screenWidth - padding * 2

        val text = if (isProAnnual) {
            activity.getString(R.string.firstopen_head_top_title_proannual_note)
        } else {
            activity.getString(R.string.firstopen_head_top_title_proannual)
        }
        // An unchanged title returns early, so the text size is not computed again.
        if (TextUtils.equals(text, title.text)) {
            return
        }

        // The size is fitted to one line across the padded screen width, starting from the header
        // size.
        val textSize = TextAutoSize.getAutoSize(
            title,
            availableTitleWidth,
            ui.headerTextSize(),
            1,
            text,
        )
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // Caps the title at 5% of the screen height. The auto-size range then runs from the
        // minimum size up to the fitted size; when the fitted size is not above the minimum, the
        // error sub-text size is the upper bound instead. The step is 1 px.
        title.maxHeight = (DisplayUtil.getScreenHeight(activity) * 0.05f).toInt()
        val minTextSize = DimenUtils.getDimensionPixelSize(activity, R.dimen.plan_first_title_min_text_size)
        val roundedTextSize = textSize.toInt()
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            title,
            minTextSize,
            if (roundedTextSize > minTextSize) roundedTextSize else DimenUtils.getDimensionPixelSize(activity, R.dimen.page_err_sub_txt_size),
            1,
            TypedValue.COMPLEX_UNIT_PX,
        )
        title.text = text
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
    }

    /**
     * Returning to the foreground restarts scrolling only if updateAutoScroll's conditions hold.
     */
    override fun onResume(owner: LifecycleOwner) {
        updateAutoScroll()
    }

    override fun onPause(owner: LifecycleOwner) {
        stopAutoScroll()
    }

    /**
     * Detaches the page callback from the current pager and stops observing the activity
     * lifecycle.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        pager?.unregisterOnPageChangeCallback(pageChangeCallback)
        activity.lifecycle.removeObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
    }

    companion object
}
