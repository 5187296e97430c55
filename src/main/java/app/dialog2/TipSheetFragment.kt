/*
 * Shows one of four tip pages as a bottom sheet, with a header image, caption, description and
 * three tip strings all picked by a page index from parallel resource tables. bindContent reads
 * the arguments written by newInstance, fills the views and wires a scroll listener that swaps the
 * small subtitle for a bottom title bar once the header has scrolled past. onStart sizes the
 * sheet, moves root_layout onto the window's decor view and posts a measurement pass that pads the
 * scroll content and settles the peek height. An analytics event is sent on first render and again
 * on each restart after onStop.
 */
package app.dialog2

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.base.StringDecoder
import app.lottie.ScreenUtils
import app.ui2.StatusBarUtils
import app.util.AnalyticsReporter
import app.util.DisplayUtils
import steptracker.stepcounter.pedometer.R

class TipSheetFragment : SheetDialogFragment() {

    /**
     * Last scroll state seen by the listener, so setBottomBarVisible runs only when the header
     * threshold is crossed, not on every scroll tick.
     */
    private var atBottom: Boolean = false
    /**
     * Index into every resource table in the companion; bindContent clamps it to 0..3 to match
     * their four entries.
     */
    private var pageIndex: Int = 0
    private var anchorView: View? = null
    private var scrollView: NestedScrollView? = null
    private var bottomBar: View? = null
    private var titleView: TextView? = null
    private var subtitleView: View? = null
    private var source: String = ""
    /**
     * Set by onStop so that the next onStart logs the event again.
     */
    private var needsEventLog = false
    /**
     * Becomes true once the posted pass has measured root_layout; while it is true and
     * maxPeekHeight is positive, configureSheet uses maxPeekHeight in place of the height it is
     * given.
     */
    private var paddingApplied = false
    private var maxPeekHeight = 0

    /**
     * Exactly one of bottom bar and subtitle is visible; INVISIBLE keeps the hidden view's layout
     * space, and translations are reset so neither is left offset.
     */
    private fun setBottomBarVisible(visible: Boolean) {
        val bar = bottomBar ?: return

        titleView?.translationX = 0f
        subtitleView?.translationX = 0f

        if (visible) {
            subtitleView?.visibility = View.INVISIBLE
            bar.visibility = View.VISIBLE
        } else {
            bar.visibility = View.INVISIBLE
            subtitleView?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the sheet height and peek height from the target, limited by fullHeight: with
     * fullHeight 1456, a target of 1200 gives height and peek 1200, a target of 1500 sets height
     * 1500 but peek 1456, and a target of 0 leaves the height alone and peeks at 1456.
     */
    private fun configureSheet(
        sheet: View?,
        behavior: BottomSheetBehavior<*>?,
        targetHeight: Int,
        fullHeight: Int
    ) {
        if (sheet == null || behavior == null) return

        val effectiveTargetHeight = if (paddingApplied && maxPeekHeight > 0) {
            maxPeekHeight
        } else {
            targetHeight
        }

        if (effectiveTargetHeight > 0) {
            sheet.layoutParams = sheet.layoutParams.apply {
                height = effectiveTargetHeight
            }
        }

        // The sheet cannot be swiped away and always returns to the collapsed peek state here.
        behavior.isHideable = false
        behavior.isFitToContents = true
        behavior.setPeekHeight(
            if (effectiveTargetHeight in 1 until fullHeight) {
                effectiveTargetHeight
            } else {
                fullHeight
            }
        )
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }


    /**
     * Caches the views the scroll listener and onDestroyView need, and gives the big title the
     * same caption as the subtitle.
     */
    private fun bindTitleViews(root: View, titleText: String) {
        anchorView = root.findViewById(R.id.iv_header)
        scrollView = root.findViewById(R.id.scroll_view)
        bottomBar = root.findViewById(R.id.ll_bottom_title)
        titleView = root.findViewById<TextView>(R.id.tv_big_title)?.apply {
            text = titleText
        }

        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val anchor = anchorView ?: return@OnScrollChangeListener
            // The threshold is the header image's bottom edge: with it at 600 px, scrollY 599
            // keeps the subtitle and 600 shows the bottom bar.
            val nowAtBottom = scrollY >= anchor.bottom
            if (nowAtBottom != atBottom) {
                atBottom = nowAtBottom
                setBottomBarVisible(nowAtBottom)
            }
        })
    }

    override fun isDialogCancelable(): Boolean = true

    /**
     * Together with isDialogCancelable, this tells the base class the sheet can be canceled but
     * not by a touch outside it.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun shouldStyleWindow(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.tip_sheet_fragment

    override fun bindContent(view: View, ctx: Context) {
        // A missing argument gives page 0, and out-of-range values are clamped, so 7 becomes 3 and
        // -1 becomes 0, which keeps the table lookups below in bounds.
        pageIndex = (arguments?.getInt(KEY_POSITION, 0) ?: 0).coerceIn(0, 3)
        source = arguments?.getString(KEY_SOURCE, "") ?: ""
        view.findViewById<AppCompatImageView>(R.id.iv_header)?.setImageResource(IMAGE_RES_IDS[pageIndex])
        val caption = getString(TITLE_RES_IDS[pageIndex])
        subtitleView = view.findViewById<TextView>(R.id.tv_small_title)?.apply {
            text = caption
        }
        view.findViewById<TextView>(R.id.tv_tip_title)?.setText(DESCRIPTION_RES_IDS[pageIndex])
        bindTitleViews(view, caption)

        // Each row holds the strings for the 10, 15 and 20 tip rows, in that order.
        val tips = TIP_VALUES[pageIndex]

        view.findViewById<TextView>(R.id.tv_tip_10_title)?.apply {
            text = "${getString(R.string.tip_10)}"
        }
        view.findViewById<TextView>(R.id.tv_tip_10)?.setText(tips[0])

        view.findViewById<TextView>(R.id.tv_tip_15_title)?.apply {
            text = "${getString(R.string.tip_15)}"
        }
        view.findViewById<TextView>(R.id.tv_tip_15)?.setText(tips[1])

        view.findViewById<TextView>(R.id.tv_tip_20_title)?.apply {
            text = "${getString(R.string.tip_20)}"
        }
        view.findViewById<TextView>(R.id.tv_tip_20)?.setText(tips[2])
        view.findViewById<View>(R.id.cross)?.setOnClickListener { dismissSafely() }

        // Log on first render
        logEvent()
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    /**
     * The first start skips logging because bindContent already logged; after each onStop the flag
     * makes the following start log once.
     */
    override fun onStart() {
        super.onStart()
        if (needsEventLog) {
            needsEventLog = false
            logEvent()
        }

        val currentDialog = dialog ?: return
        val activity = activity

        // Prefers the height from DisplayUtils and falls back to the display metrics when no
        // activity is attached.
        val screenHeight = if (activity != null) {
            DisplayUtils.getScreenSize(activity)[1]
        } else {
            currentDialog.context.resources.displayMetrics.heightPixels.toFloat()
        }

        val navigationBarHeight = ScreenUtils.getNavigationBarHeight(currentDialog.context)
        val dialogMarginHeight = resources.getDimensionPixelSize(R.dimen.dialog_margin_vertical)

        // Example: 2400 - 120 - 80 = 2200 px; a non-positive screen height gives 0, which
        // configureSheet treats as no target.
        val expectedHeight = if (screenHeight > 0) {
            (screenHeight - navigationBarHeight - dialogMarginHeight).toInt()
        } else {
            0
        }

        // Upper bound for the peek height, 72.8% of the display height, e.g. 1456 px on a 2000 px
        // display.
        val maxAllowedHeight = (resources.displayMetrics.heightPixels * 0.728f).toInt()

        // Material's bottom sheet container; if it is missing, configureSheet and the posted pass
        // both return early.
        val sheet = currentDialog.findViewById<View>(R.id.design_bottom_sheet)
        val behavior = sheet?.let { BottomSheetBehavior.from(it) }
        configureSheet(
            sheet = sheet,
            behavior = behavior,
            targetHeight = expectedHeight,
            fullHeight = maxAllowedHeight
        )

        // Move root layout into the dialog window's decor view
        val dialogWindowContainer = currentDialog.window?.decorView as? ViewGroup ?: return
        val rootView = view ?: return
        val rootLayout = rootView.findViewById<View>(R.id.root_layout) ?: return
        // Puts root_layout on the decor view at the bottom of the window instead of inside the
        // sheet, and the parent check keeps repeated onStart calls from adding it twice.
        if (rootLayout.parent != dialogWindowContainer) {
            (rootLayout.parent as? ViewGroup)?.removeView(rootLayout)
            dialogWindowContainer.addView(
                rootLayout, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
            )
        }

        val scrollView = rootView.findViewById<View>(R.id.scroll_view)
        val llTitle = rootView.findViewById<View>(R.id.ll_title)
        val dp16 = resources.getDimensionPixelSize(R.dimen.padding_picker)
        // Posted so the measurement runs after root_layout has been laid out in its new parent and
        // reports a real height.
        rootLayout.post {
            updateLayoutPadding(
                sheet = sheet,
                behavior = behavior,
                rootLayout = rootLayout,
                llTitle = llTitle,
                topInset = dp16,
                peekHeight = expectedHeight,
                scrollView = scrollView,
                fullHeight = maxAllowedHeight
            )
        }
    }

    /**
     * Runs from a posted callback, so it first drops the call when the fragment has lost its view
     * or no sheet was found.
     */
    private fun updateLayoutPadding(
        sheet: View?,
        behavior: BottomSheetBehavior<*>?,
        rootLayout: View,
        llTitle: View?,
        topInset: Int,
        peekHeight: Int,
        scrollView: View?,
        fullHeight: Int
    ) {
        if (!isAdded || isDetached || view == null || sheet == null || behavior == null) return

        // Apply the bottom inset manually below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val rootWindowInsets = ViewCompat.getRootWindowInsets(rootLayout)
            // Takes the system bars' bottom inset, falling back to StatusBarUtils when root insets
            // are unavailable, and only rewrites the margin when it differs.
            val bottomInset = rootWindowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom
                ?: StatusBarUtils.getStatusBarOffset(rootLayout.context, true)

            val params = rootLayout.layoutParams as? FrameLayout.LayoutParams
            if (params != null && params.bottomMargin != bottomInset) {
                params.bottomMargin = bottomInset
                rootLayout.layoutParams = params
            }
        }

        if (!paddingApplied) {
            // Calculate layout for first time
            val llTitleHeight = llTitle?.height ?: 0
            val rootLayoutHeight = rootLayout.height

            // Both views must already be measured; a zero height leaves paddingApplied false so
            // the pass posted by a later onStart can retry.
            if (llTitleHeight > 0 && rootLayoutHeight > 0) {
                // Example: root 300, topInset 48, title 100 gives 352, capped at a peek height of
                // 2200 to stay 352; with peekHeight 0 no cap applies.
                val contentHeight = rootLayoutHeight - topInset + llTitleHeight
                maxPeekHeight = if (peekHeight > 0) {
                    contentHeight.coerceAtMost(peekHeight)
                } else {
                    contentHeight
                }
                paddingApplied = true

                // Reserve space at the bottom of the scroll content for the root layout
                scrollView?.setPadding(
                    scrollView.paddingLeft,
                    scrollView.paddingTop,
                    scrollView.paddingRight,
                    (rootLayoutHeight - topInset).coerceAtLeast(0)
                )

                // Runs again now that paddingApplied is set, so maxPeekHeight replaces peekHeight
                // as both sheet height and peek height.
                configureSheet(
                    sheet = sheet,
                    behavior = behavior,
                    targetHeight = peekHeight,
                    fullHeight = fullHeight
                )
            }
        } else {
            // Just update existing padding
            val rootLayoutHeight = rootLayout.height

            // Later passes keep the bottom padding in step with root_layout's current height, e.g.
            // 300 - 48 = 252 px; a root shorter than topInset gives 0.
            scrollView?.setPadding(
                scrollView.paddingLeft,
                scrollView.paddingTop,
                scrollView.paddingRight,
                (rootLayoutHeight - topInset).coerceAtLeast(0)
            )
        }
    }

    override fun onStop() {
        super.onStop()
        needsEventLog = true
    }

    /**
     * Cancels view animations, detaches the scroll listener and drops cached views so no reference
     * to the old hierarchy remains; resetting the measurement fields makes a new view measure
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        titleView?.animate()?.cancel()
        subtitleView?.animate()?.cancel()
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        anchorView = null
        scrollView = null
        bottomBar = null
        titleView = null
        subtitleView = null
        paddingApplied = false
        maxPeekHeight = 0
    }

    /**
     * Sends nothing without a context; the name comes from the page index, with source appended
     * after an underscore when set, e.g. source "home" gives name_home.
     */
    private fun logEvent() {
        val ctx = context ?: return
        val eventName = EVENT_NAMES.getOrNull(pageIndex) ?: return
        AnalyticsReporter.logEvent(
            ctx,
            StringDecoder.decode("", ""),
            if (source.isEmpty()) eventName else "${eventName}_${source}"
        )
    }

    companion object {

        private val KEY_POSITION = StringDecoder.decode("", "")

        private val KEY_SOURCE = StringDecoder.decode("", "")

        /**
         * Page and source travel in the arguments Bundle, which survives fragment recreation; the
         * position is not checked here because bindContent clamps it.
         */
        fun newInstance(position: Int, source: String = ""): TipSheetFragment {
            return TipSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_POSITION, position)
                    putString(KEY_SOURCE, source)
                }
            }
        }

        /**
         * Read with getOrNull, so a page past the end sends no event.
         */
        private val EVENT_NAMES = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        /**
         * This table and the three that follow are indexed by the clamped page index directly, so
         * each needs four entries in the same page order.
         */
        private val TITLE_RES_IDS = intArrayOf(
            R.string.tip_title_discretion,
            R.string.tip_title_fairness,
            R.string.tip_title_helping,
            R.string.tip_title_transparency
        )

        private val DESCRIPTION_RES_IDS = intArrayOf(
            R.string.tip_sheet_description_discretion,
            R.string.tip_sheet_description_fairness,
            R.string.tip_sheet_description_helping,
            R.string.tip_sheet_description_transparency
        )

        private val IMAGE_RES_IDS = intArrayOf(
            R.drawable.tips_bg_discretion,
            R.drawable.tips_bg_fairness,
            R.drawable.tips_bg_helping,
            R.drawable.tips_bg_transparency
        )

        private val TIP_VALUES = arrayOf(
            intArrayOf(R.string.tip_value_discretion_10, R.string.tip_value_discretion_15, R.string.tip_value_discretion_20),
            intArrayOf(R.string.tip_value_fairness_10, R.string.tip_value_fairness_15, R.string.tip_value_fairness_20),
            intArrayOf(R.string.tip_value_helping_10, R.string.tip_value_helping_15, R.string.tip_value_helping_20),
            intArrayOf(R.string.tip_value_transparency_10, R.string.tip_value_transparency_15, R.string.tip_value_transparency_20)
        )

    }
}
