/*
 * Shows today's step summary in a full-height bottom sheet: a progress ring, the step count, a
 * goal message and three stat cards for distance, calories and time. When the content is first
 * bound, it reads the current figures from StepUtils and runs a timed entry sequence on a
 * main-thread handler. The ring fills while the step count rolls up, a star animation plays if the
 * goal is reached, the stats row appears, the centred content slides back up and the cards enter
 * one after another. A broadcast receiver registered in onCreate delivers step, unit and factor
 * updates. While the entry sequence runs, step updates are held in pending fields and applied when
 * the timeline ends. Work that depends on layout waits until views have a nonzero size.
 */
package app.dialog2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import app.animation.ViewClickHelper
import app.base.StringDecoder
import app.config2.DateUtil
import app.font.FontManager
import app.span.ThemeColorSpan
import app.util.AnalyticsReporter
import app.util.NumberFormatter
import app.util.ScoreMessage
import app.util.StepUtils
import app.util.TextAutoSize
import app.util.StepMetrics
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.ShareReportActivity
import steptracker.stepcounter.pedometer.view.TodayProgressCircleView

/**
 * Bottom-sheet fragment whose view fields are all nullable and are filled in bindViews. Every
 * later access goes through safe calls, so a missing view is skipped rather than failing.
 */
class StepsSummaryDialog : SheetDialogFragment() {

    private var contentView: View? = null
    private var progressCircle: TodayProgressCircleView? = null
    private var stepsText: TextView? = null
    private var goalText: TextView? = null
    private var distanceText: TextView? = null
    private var caloriesText: TextView? = null
    private var timeText: TextView? = null
    private var leftLabel: TextView? = null
    private var middleLabel: TextView? = null
    private var rightLabel: TextView? = null
    private var goalUnitText: TextView? = null
    private var cardContainer: View? = null
    private var starAnimation: LottieAnimationView? = null
    private var statsLayout: LinearLayout? = null
    private var card1Group: ViewGroup? = null  // left
    private var card2Group: ViewGroup? = null  // middle
    private var card3Group: ViewGroup? = null  // right
    /**
     * Cached width available to the step text. It is computed once by computeAvailableWidth as
     * soon as the card container has a width, and it is never reset afterwards.
     */
    private var availableWidth = 0f
    private var dismissListener: DialogListener? = null
    /**
     * Step count last applied to the UI. applyStepUpdate compares incoming broadcasts against it
     * and drops those with the same count.
     */
    private var displayedSteps = 0
    private var steps = 0
    private var seconds = 0     // 当前累计时长（秒）
    private var calories = 0.0
    /**
     * Set only by the entry branch of updateUi and cleared only by applyPendingData at the end of
     * the timeline. While it is true, step broadcasts are stored instead of drawn.
     */
    private var animating = false  // 首次开启进度动画时，暂停数据更新，保留最新数据待动画完后应用
    /**
     * Makes the entry sequence run at most once per fragment instance. Later calls with
     * animateEntry = true take the plain update path.
     */
    private var entryAnimationDone = false
    /**
     * Latest values received during the entry sequence. Each new broadcast overwrites them, so
     * only the newest survives until applyPendingData.
     */
    private var pendingSteps: Int? = null
    private var pendingSeconds: Int? = null
    private var pendingCalories: Double? = null
    /**
     * Maps a level index (level minus one) to the string resource chosen for it. Repeated updates
     * at the same level therefore keep the same message instead of re-rolling between the two
     * variants.
     */
    private val goalTextCache = mutableMapOf<Int, Int>()
    /**
     * Day key taken in bindContent. Step broadcasts are ignored once DateUtil.todayKey() returns a
     * different key.
     */
    private var createDate: Long = 0L  // 创建时的日期，用于判断是否跨天
    /**
     * Passed to the report detail screen by the card handlers, so the detail opens for the moment
     * the dialog was created.
     */
    private var createTimeMillis: Long = 0L  // 创建时的时间戳，打开报告详情时传入
    private var dataReceiver: BroadcastReceiver? = null
    /**
     * Vertical offset applied by centerContentVertically. translateUpContent animates it back to
     * zero and does nothing when it is zero or negative.
     */
    private var centerOffsetY = 0f
    private var centered = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Every step of the entry timeline is posted here. onDestroyView clears all of them with
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Colour parsed once at construction from a decoded value. It is applied as a foreground span
     * over the percentage inside the goal message.
     */
    private val highlightColor = Color.parseColor(StringDecoder.decode("", ""))
    /**
     * Assigned in onCreateView from StepUtils.isNotRestricted(). It gates most of the Log.i calls.
     */
    private var debugEnabled = false

    companion object {
        private val logTag = StringDecoder.decode("", "")

        @JvmStatic
        fun newInstance() = StepsSummaryDialog().apply { arguments = Bundle() }

        fun showIn(activity: FragmentActivity) {
            newInstance().showSafely(activity.supportFragmentManager)
        }
    }

    override fun getLayoutRes(): Int = R.layout.dialog_steps_summary

    override fun getBackgroundColorRes(): Int = R.color.bgColor

    override fun isHideable(): Boolean = true

    override fun shouldDisableAnimations(): Boolean = false

    /**
     * An outside tap cancels the dialog, which also reaches the cancel listener set in
     * setupClickListeners and logs an event.
     */
    override fun isCanceledOnTouchOutside(): Boolean = true

    fun setDismissListener(listener: DialogListener?) {
        dismissListener = listener
    }

    // ================= 生命周期 =================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // When the fragment is recreated from saved state, it dismisses itself instead of
        // restoring the summary. The view is still created by super so the lifecycle continues
        // normally.
        if (savedInstanceState != null) {
            dismissSafely()
        }
        debugEnabled = StepUtils.isNotRestricted()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered as soon as the fragment is created, before any views exist.
        // Its matching unregister happens in onDestroyView.
        registerDataReceiver()
    }

    override fun getTheme(): Int = R.style.TransparentBottomSheetDialogTheme

    /**
     * Order matters here. The timestamps come first because the card handlers and the receiver
     * read them. bindViews must fill the fields before listeners and data use them.
     * loadInitialData starts the entry sequence. The layout listener then centres the content
     * before the cards are revealed. onReady is reported last.
     */
    override fun bindContent(view: android.view.View, ctx: android.content.Context) {
        AnalyticsReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        createDate = DateUtil.todayKey()
        createTimeMillis = System.currentTimeMillis()
        if (debugEnabled) {
            Log.i(logTag, "initViews: createDate=$createDate, mCreateTimeMills=$createTimeMillis")
        }
        bindViews(view)
        setupClickListeners(view)
        loadInitialData(ctx)
        listenForLayout()
        dismissListener?.onReady()
    }

    /**
     * Sets the window animation style and forces the bottom-sheet container to MATCH_PARENT height
     * so the sheet fills the screen. Any exception here is only printed, and the fullscreen flags
     * are applied either way.
     */
    override fun onStart() {
        super.onStart()
        try {
            val w = getDialogWindow()
            if (w != null && getContext() != null) {
                w.setWindowAnimations(R.style.StepsSummaryDialogAnimation)
                val decor = w.decorView
                val bs = decor.findViewById<View>(R.id.design_bottom_sheet)
                bs?.let {
                    val p = it.layoutParams
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = p
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        applyFullscreenFlags()
    }

    override fun onResume() {
        super.onResume()
        // Fullscreen flags are applied on every resume as well as on start, so returning to the
        // dialog restores the hidden navigation bar.
        applyFullscreenFlags()
    }

    override fun onDismiss(dialog: DialogInterface) {
        val w = this.dialog?.window
        // Clearing systemUiVisibility undoes the immersive flags set by applyFullscreenFlags
        // before the dialog goes away. The listener is told only after super.onDismiss has run.
        w?.decorView?.systemUiVisibility = 0
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the ring callbacks so a running progress animation cannot write into views that
        // are being torn down.
        progressCircle?.setOnProgressUpdateListener(null)
        progressCircle?.setOnAnimationEndListener(null)
        starAnimation?.apply {
            cancelAnimation()
            removeAllAnimatorListeners()
            animate().cancel()
        }
        // The layout listener is still attached here only if centring never found valid sizes.
        layoutListener?.let { contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        cardContainer?.animate()?.cancel()
        goalText?.animate()?.cancel()
        unregisterDataReceiver()
        // Drops every pending timeline step (ring start, star, reveal, cards, pending data), so
        // none runs after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun bindViews(root: android.view.View) {
        contentView = root.findViewById(R.id.steps_summary_content)
        progressCircle = root.findViewById(R.id.steps_summary_progress_circle)

        // Stats
        stepsText = root.findViewById(R.id.steps_summary_steps_text)
        goalText = root.findViewById(R.id.steps_summary_goal_text)
        distanceText = root.findViewById(R.id.steps_summary_distance_card)
        caloriesText = root.findViewById(R.id.steps_summary_calories_value)
        timeText = root.findViewById(R.id.steps_summary_time_value)
        leftLabel = root.findViewById(R.id.steps_summary_goal_left_label)
        middleLabel = root.findViewById(R.id.steps_summary_goal_middle_label)
        rightLabel = root.findViewById(R.id.steps_summary_goal_right_label)
        goalUnitText = root.findViewById(R.id.steps_summary_goal_unit)
        cardContainer = root.findViewById(R.id.steps_summary_card_container)
        starAnimation = root.findViewById(R.id.steps_summary_star_animation)

        // 统计行（用于动画揭示）
        statsLayout = root.findViewById(R.id.steps_summary_stats_layout)
        // These are the same views used as click targets in setupClickListeners. hideCards and
        // animateCardIn treat child 0 of each group as the moving card and need at least two
        // children.
        card1Group = root.findViewById(R.id.steps_summary_goal_left_group)
        card2Group = root.findViewById(R.id.steps_summary_goal_middle_group)
        card3Group = root.findViewById(R.id.steps_summary_goal_right_group)

    }

    /**
     * Wires the close and share buttons and the three stat cards. The left group opens report type
     * 3, the middle group type 1 and the right group type 2. Every handler logs an analytics event
     * and then dismisses the dialog.
     */
    private fun setupClickListeners(root: android.view.View) {
        root.findViewById<ImageView>(R.id.steps_summary_close)?.let {
            ViewClickHelper.bindClick(it) { onCloseClicked(it) }
        }
        root.findViewById<TextView>(R.id.steps_summary_share)?.let {
            ViewClickHelper.bindClick(it) { onShareClicked(it) }
        }
        root.findViewById<LinearLayout>(R.id.steps_summary_goal_left_group)?.let {
            ViewClickHelper.bindClick(it) { onCard3Clicked(it) }
        }
        root.findViewById<LinearLayout>(R.id.steps_summary_goal_middle_group)?.let {
            ViewClickHelper.bindClick(it) { onCard1Clicked(it) }
        }
        root.findViewById<LinearLayout>(R.id.steps_summary_goal_right_group)?.let {
            ViewClickHelper.bindClick(it) { onCard2Clicked(it) }
        }
        // The cancel listener fires only for back presses and outside touches, not for the
        // dismissSafely calls made by the buttons. Those paths therefore log their own events
        // instead.
        dialog?.let { d -> d.setOnCancelListener { onCancelled(d, it) } }
    }

    private fun onCloseClicked(view: android.view.View) {
        getContext()?.let { AnalyticsReporter.logEvent(it, StringDecoder.decode("", ""), StringDecoder.decode("", "")) }
        dismissSafely()
    }

    private fun onShareClicked(view: android.view.View) {
        getContext()?.let { ctx ->
            openShareReport(ctx)
            AnalyticsReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        // Dismissal happens even when no context was available to launch the share screen.
        dismissSafely()
    }

    private fun onCard3Clicked(view: android.view.View) {
        getContext()?.let {
            StepUtils.showReportDetail(it, 3, false, createTimeMillis)
            AnalyticsReporter.logEvent(it, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""))
        }
        dismissSafely()
    }
    private fun onCard1Clicked(view: android.view.View) {
        getContext()?.let {
            StepUtils.showReportDetail(it, 1, false, createTimeMillis)
            AnalyticsReporter.logEvent(it, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""))
        }
        dismissSafely()
    }
    private fun onCard2Clicked(view: android.view.View) {
        getContext()?.let {
            StepUtils.showReportDetail(it, 2, false, createTimeMillis)
            AnalyticsReporter.logEvent(it, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""))
        }
        dismissSafely()
    }

    private fun onCancelled(dialog: Dialog, dialogInterface: DialogInterface) {
        dialog.context?.let { AnalyticsReporter.logEvent(it, StringDecoder.decode("", ""), StringDecoder.decode("", "")) }
    }

    // ================= 数据加载 =================

    private fun loadInitialData(ctx: Context) {
        // Time comes from StepUtils.floorCount and is shown as hours and minutes by
        // formatDuration.
        steps = StepUtils.todaySteps
        seconds = StepUtils.floorCount
        calories = StepUtils.calories
        // Matching displayedSteps to the loaded count means a following broadcast with the same
        // count is skipped.
        displayedSteps = steps

        if (debugEnabled) {
            Log.i(logTag, "loadInitialData: steps=$steps, seconds=$seconds, calories=$calories")
        }

        updateUnitLabel(ctx)
        // Passing true triggers the one-time entry sequence in updateUi.
        updateUi(ctx, true)
    }

    private fun openShareReport(context: Context) {
        // Asks for a service update before opening the share screen. The two extras are a gender
        // flag from StepUtils and a constant true.
        StepUtils.requestServiceUpdate(context)
        val intent = Intent(context, ShareReportActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), StepUtils.isNeutralGender(context))
        intent.putExtra(StringDecoder.decode("", ""), true)
        StepUtils.startActivitySafely(context, intent)
    }

    private data class StepUpdate(val steps: Int, val seconds: Int, val calories: Double)

    private fun parseStepUpdate(intent: Intent): StepUpdate? {
        /**
         * Returns null only when the intent has no extras. A missing key falls back to 0 or 0.0,
         * so a bundle without the step key reads as zero steps.
         */
        val extras = intent.extras ?: return null
        return StepUpdate(
            extras.getInt(StringDecoder.decode("", ""), 0),
            extras.getInt(StringDecoder.decode("", ""), 0),
            extras.getDouble(StringDecoder.decode("", ""), 0.0)
        )
    }

    /**
     * The unchanged check runs first and compares only the step count. An update that changes
     * seconds or calories but not steps is dropped. For example, with displayedSteps = 1200, an
     * update of 1200 is skipped. An update of 1250 during the entry sequence goes to pending.
     * Otherwise it is drawn at once without animation.
     */
    private fun applyStepUpdate(context: Context, update: StepUpdate) {
        if (update.steps == displayedSteps) {
            if (debugEnabled) {
                Log.i(StringDecoder.decode("", ""), "onReceive: steps unchanged (" + update.steps + "), skip")
            }
            return
        }
        if (animating) {
            if (debugEnabled) {
                Log.i(StringDecoder.decode("", ""), "onReceive: animating, pending steps=" + update.steps)
            }
            pendingSteps = update.steps
            pendingSeconds = update.seconds
            pendingCalories = update.calories
            return
        }
        steps = update.steps
        seconds = update.seconds
        calories = update.calories
        displayedSteps = update.steps
        updateUi(context, animateEntry = false)
    }

    private fun registerDataReceiver() {
        val context = getContext() ?: return
        // The receiver object is created only once and then reused. The filter is rebuilt on each
        // call.
        if (dataReceiver == null) {
            dataReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    // Broadcasts that arrive after the fragment is detached, or that lack a
                    // context or intent, are ignored.
                    if (!isAdded || ctx == null || intent == null) return
                    when (intent.action) {
                        StringDecoder.decode("", "") -> {
                            // 已跨天，不再更新界面
                            val newDate = DateUtil.todayKey()
                            // After midnight the dialog keeps showing the figures of the day it
                            // was created and stops taking step updates.
                            if (newDate != createDate) {
                                if (debugEnabled) {
                                    Log.i(StringDecoder.decode("", ""), "onReceive: date changed (" + createDate + " -> " + newDate + "), ignore step update")
                                }
                                return
                            }
                            val update = parseStepUpdate(intent) ?: return
                            applyStepUpdate(ctx, update)
                        }
                        // These two actions only log the creation and current day keys. They
                        // change no state.
                        StringDecoder.decode("", ""), StringDecoder.decode("", "") -> {
                            val nowDate = DateUtil.todayKey()
                            if (debugEnabled) {
                                Log.i(StringDecoder.decode("", ""), "onReceive: dateChanged, createDate=$createDate, nowDate=$nowDate")
                            }
                        }
                        // The unit label is always refreshed. The distance value is redrawn only
                        // outside the entry sequence, so during it the value stays as it is until
                        // the next updateUi call.
                        StringDecoder.decode("", "") -> {
                            updateUnitLabel(ctx)
                            if (!animating) {
                                updateUi(ctx, animateEntry = false)
                            }
                        }

                        // New step, weight and stride factors are stored in StepMetrics, which
                        // stepsToDistance uses on the next redraw.
                        StringDecoder.decode("", "") -> {
                            val extras = intent.extras ?: return
                            val stepFactor = extras.getFloat(StringDecoder.decode("", ""))
                            val weight = extras.getFloat(StringDecoder.decode("", ""))
                            val stride = extras.getFloat(StringDecoder.decode("", ""))
                            StepMetrics.getInstance(ctx).setFactors(stepFactor, weight, stride)
                            if (!animating) {
                                updateUi(ctx, animateEntry = false)
                            }
                        }
                    }
                }
            }
        }
        val filter = IntentFilter(StringDecoder.decode("", "")).apply {
            addAction(StringDecoder.decode("", ""))
            addAction(StringDecoder.decode("", ""))
            addAction(StringDecoder.decode("", ""))
            addAction(StringDecoder.decode("", ""))
        }
        // Registers through StepUtils with a non-exported flag. The filter's constructor action
        // plus four added actions make five in total.
        StepUtils.registerReceiverNotExported(context, dataReceiver, filter)
    }

    private fun unregisterDataReceiver() {
        // Without a context the method returns before dataReceiver is cleared. Exceptions from
        // unregistering, such as a receiver that was never registered, are swallowed.
        val context = getContext() ?: return
        dataReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (_: Exception) {}
        }
        dataReceiver = null
    }

    // ================= 界面更新 =================

    @SuppressLint("")
    private fun updateUi(context: Context, animateEntry: Boolean) {
        // Computes the percentage against the goal, capped only for the ring. With goal 8000 and
        // 6000 steps the result is 75.0, giving text 75%. With 10000 steps the ring stops at 100
        // while the text shows 125%. A goal of zero or less gives 0.
        val goalSteps = StepUtils.getGoalSteps(context)
        val todaySteps = steps.toFloat()
        val progressPercent = if (goalSteps > 0) (todaySteps / goalSteps) * 100f else 0f
        val goalPercentInt = progressPercent.toInt()

        // Runs the entry branch only on the first call that asks for it. Every other call takes
        // the plain update branch below.
        if (animateEntry && !entryAnimationDone) {
            if (debugEnabled) {
                Log.i(logTag, "updateUI: firstShow, steps=$steps, percent=$goalPercentInt%, progressPercent=$progressPercent")
            }
            animating = true

            goalText?.text = buildGoalText(context, goalPercentInt)

            // 统计卡片先隐藏，进度动画结束后再显示
            statsLayout?.visibility = View.INVISIBLE
            // 步数归零
            setStepsText(context, 0)
            // The ring and step text start from zero so both can count up together.
            progressCircle?.setProgress(0f)

            val targetProgress = progressPercent.coerceAtMost(100f)
            val targetSteps = steps

            // 达成目标时额外等待300ms
            val sleepDelay = 400L + 100 + (if (progressPercent >= 100f) 300L else 0L)

            // When the ring finishes, the goal message is rebuilt from the current steps and goal.
            // Steps do not change while animating, so this normally matches the message set above.
            progressCircle?.setOnAnimationEndListener {
                if (debugEnabled) Log.i(logTag, StringDecoder.decode("", ""))
                if (isAdded && getContext() != null) {
                    val p = if (goalSteps > 0) (steps.toFloat() / goalSteps * 100f).toInt() else 0
                    goalText?.text = buildGoalText(context, p)
                }
            }

            // 进度变化时同步滚动显示步数
            progressCircle?.setOnProgressUpdateListener { currentValue ->
                if (isAdded && getContext() != null && targetProgress > 0f) {
                    // Scales the step count to the ring's current value. With targetSteps 6000 and
                    // targetProgress 75, a value of 37.5 shows 3000. The targetProgress > 0 guard
                    // avoids dividing by zero, which leaves zero steps showing 0.
                    val displaySteps = (targetSteps * currentValue / targetProgress).toInt().coerceAtMost(targetSteps)
                    setStepsText(context, displaySteps)
                    if (currentValue == targetProgress) {
                        // Sets the exact total at the end so integer truncation cannot leave a
                        // value like 5999 on screen.
                        setStepsText(context, targetSteps)
                    }
                }
            }

            handler.postDelayed(
                { animateCircleProgress(targetProgress) },
                550L
            )

            // 百分百达成：播放星星动画
            if (progressPercent >= 100f) {
                // The star animation plays 1500 ms after entry, and only when the goal is reached.
                handler.postDelayed({ playStarAnimation() }, 1500L)
            } else if (debugEnabled) {
                Log.i(logTag, "lottie_star skipped: progressPercent=${progressPercent} < 100")
            }

            // The ring reports its own duration, with 1000 ms used when there is no ring. With the
            // goal unmet and 1000 ms, the stats appear at 1500, the cards start at 1600, 1900 and
            // 2200, and the pending data applies at 2700.
            val circleDuration = progressCircle?.calculateDuration(targetProgress) ?: 1000L
            val containerT = sleepDelay + circleDuration
            val card1T = containerT + 100
            val card2T = containerT + 400
            val card3T = containerT + 700
            val endT = containerT + 1200

            if (debugEnabled) {
                Log.i(logTag, "entry timeline: circleDur=$circleDuration, container=$containerT, cards=$card1T/$card2T/$card3T, end=$endT")
            }

            // 揭示统计行容器
            handler.postDelayed({ revealStats() }, containerT)
            // 中心内容上移复位（动画化）
            handler.postDelayed({ translateUpContent(card1T) }, card1T)
            // 卡片依次揭示
            showCardDelayed(card1Group, card1T)
            showCardDelayed(card2Group, card2T)
            showCardDelayed(card3Group, card3T)

            // ===== 首次动效完成后，应用暂停期间缓存的最新数据 =====
            handler.postDelayed({ applyPendingData(context) }, endT)
            entryAnimationDone = true
        } else {
            // 数据更新（非首次或animateEntry=false）
            if (debugEnabled) {
                Log.i(logTag, "updateUI: update, steps=$steps, percent=$goalPercentInt%")
            }
            val updateProgress = progressPercent.coerceAtMost(100f)
            // Outside the entry sequence, the ring jumps straight to the new value without
            // animation.
            progressCircle?.setProgress(updateProgress)
            setStepsText(context, steps)
            goalText?.text = buildGoalText(context, goalPercentInt)
        }

        val distanceValue = StepMetrics.getInstance(context).stepsToDistance(steps)
        // Unit type 0 keeps the value from stepsToDistance. Any other type converts it with
        // kilometersToMiles.
        val finalDistance = if (StepUtils.getUnitType2(context) == 0) {
            distanceValue
        } else {
            StepMetrics.kilometersToMiles(distanceValue)
        }
        distanceText?.text = NumberFormatter.formatFloatTwoDecimals(context, finalDistance)
        caloriesText?.text = NumberFormatter.formatFloatOneDecimal(context, calories.toFloat())
        timeText?.text = formatDuration(seconds)
        // Re-fits the text sizes after every redraw, because new numbers can change their widths.
        updateTextLayout(context)
    }

    private fun animateCircleProgress(targetProgress: Float) {
        if (!isAdded || getContext() == null) return
        // This runs from a posted callback, so the fragment may already be detached. The guard
        // covers that case.
        progressCircle?.animateProgress(targetProgress, 0L)
    }

    /**
     * A stored score from ScoreMessage (zero or more) replaces the computed percentage for both
     * the text and the level. The level picks a pair of strings: levels 1 to 4 map directly and
     * any other value uses the level-5 pair. The percentage is spliced in at a marker inside the
     * chosen string and coloured.
     */
    private fun buildGoalText(context: Context, goalPercent: Int): CharSequence {
        val rawStored = ScoreMessage.getStoredScore(context)
        val percent = if (rawStored >= 0) rawStored else goalPercent
        if (rawStored >= 0 && StepUtils.isNotRestricted()) {
            Log.e(logTag, "getGoalText: 文字随机使用的debug的百分比 $percent")
        }
        // A zero percentage with some steps taken shows a decoded text instead of "0%".
        val percentText = if (percent == 0 && steps > 0) StringDecoder.decode("", "") else "$percent%"
        val lvl = ScoreMessage.scoreToLevel(percent)
        val idx = lvl - 1
        val level = when (lvl) {
            1 -> R.string.step_level_mood_1a to R.string.step_level_mood_1b
            2 -> R.string.step_level_mood_2a to R.string.step_level_mood_2b
            3 -> R.string.step_level_mood_3a to R.string.step_level_mood_3b
            4 -> R.string.step_level_mood_4a to R.string.step_level_mood_4b
            else -> R.string.step_level_mood_5a to R.string.step_level_mood_5b
        }

        val variantA = level.first
        val variantB = level.second
        // 每个等级只随机选一次文案，之后沿用
        val resId = goalTextCache[idx] ?: run {
            // One of the two variants is drawn at random the first time a level is seen, then read
            // from goalTextCache.
            val chosen = if (Math.random() < 0.5) variantA else variantB
            goalTextCache[idx] = chosen
            chosen
        }
        val raw = context.getString(resId)
        return SpannableStringBuilder().apply {
            val marker = StringDecoder.decode("", "")
            val markerPos = raw.indexOf(marker)
            // Without the marker, the raw string is shown and the percentage does not appear at
            // all.
            if (markerPos >= 0) {
                append(raw.substring(0, markerPos))
                val start = length
                val highlightText = percentText
                append(highlightText)
                val end = length
                setSpan(ForegroundColorSpan(highlightColor), start, end, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // Two colour spans cover the same range: the parsed highlight colour and a
                // ThemeColorSpan carrying the theme's primary colour.
                setSpan(ThemeColorSpan(FontManager.getInstance().getPrimaryColor(context)), start, end, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                append(raw.substring(markerPos + marker.length))
            } else {
                append(raw)
            }
        }
    }

    private fun updateTextLayout(context: Context) {
        val stepsText = stepsText ?: return
        val container = cardContainer ?: return
        // Before the container is measured, fitting is deferred to a post on the container. The
        // posted call checks that state is not saved and the fragment is still added.
        if (availableWidth <= 0f && container.width <= 0) {
            container.post { if (!isStateSaved && getContext() != null && isAdded) fitStepsText(context, stepsText) }
            return
        }
        fitStepsText(context, stepsText)
    }

    private fun updateUnitLabel(context: Context) {
        // Only the left label changes with the unit. The middle and right labels keep their layout
        // text.
        val isMetric = StepUtils.getUnitType2(context) == 0
        leftLabel?.text = context.getString(
            if (isMetric) R.string.steps_summary_daily_kilometer else R.string.steps_summary_daily_mile)
    }

    /**
     * Centring waits for a global layout pass. The listener stays attached until
     * centerContentVertically sees nonzero heights, or until onDestroyView removes it.
     */
    private fun listenForLayout() {
        val cv = contentView ?: return
        if (centered) return
        val listener = ViewTreeObserver.OnGlobalLayoutListener { centerContentVertically() }
        layoutListener = listener
        cv.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * The size is measured on the full step total rather than the rolling value, then the original
     * text is put back. The font therefore stays fixed while the count animates up. The right
     * padding is 18% of the resulting size, so 60 px text gets 10 px.
     */
    private fun fitStepsText(context: Context, textView: TextView) {
        val maxWidth = computeAvailableWidth(context)
        if (maxWidth > 0f) {
            val minPx = context.resources.getDimension(R.dimen.steps_summary_step_min_size_6669)
            val maxPx = context.resources.getDimension(R.dimen.steps_summary_distance_value_max_sp)
            val original = textView.text
            textView.text = StepUtils.formatNumber(context, steps.toDouble())
            TextAutoSize.setAutoTextSize(textView, maxWidth, minPx, maxPx)
            textView.text = original
            textView.setPadding(0, 0, ((textView.textSize * 0.18f).toInt()), 0)
            goalUnitText?.let {
                TextAutoSize.setAutoTextSize(it, maxWidth,
                    context.resources.getDimension(R.dimen.steps_summary_goal_unit),
                    context.resources.getDimension(R.dimen.steps_summary_goal_text))
            }
        }
        // Runs even when no width is known yet. It returns early on its own if its parent has no
        // width.
        adjustCardTextSizes(context)
    }

    /**
     * All measurements derive from the width of the distance value's parent. With a total of 300,
     * lineSpacing 10, bottomGap 8, topCorrection 8, bottomCorrection 24 and middleGap 6: content
     * is 280, label space 272, inner 264 and value space 226. topCorrectionPx and bottomGapPx read
     * the same dimension.
     */
    private fun adjustCardTextSizes(context: Context) {
        val res = context.resources
        val lineSpacingPx = res.getDimension(R.dimen.steps_summary_distance_card)
        val topCorrectionPx = res.getDimension(R.dimen.steps_summary_daily_unit)
        val bottomCorrectionPx = res.getDimension(R.dimen.steps_summary_icon_size)
        val middleGapPx = res.getDimension(R.dimen.steps_summary_margin6666)
        val bottomGapPx = res.getDimension(R.dimen.steps_summary_daily_unit)

        val totalWidth = distanceText?.parent?.let { (it as? android.view.View)?.width?.toFloat() } ?: 0f
        if (totalWidth <= 0f) return

        val contentWidth = totalWidth - (2 * lineSpacingPx)
        val labelAvailableHeight = contentWidth - bottomGapPx
        val innerWidth = contentWidth - (2 * topCorrectionPx)
        val valueAvailableHeight = innerWidth - bottomCorrectionPx - middleGapPx - bottomGapPx

        if (labelAvailableHeight > 0f) {
            val labelMinSp = res.getDimension(R.dimen.steps_summary_label_min_sp10)
            val labelMaxSp = res.getDimension(R.dimen.steps_summary_label_max_sp10)
            val labels = listOfNotNull(leftLabel, middleLabel, rightLabel)
            // The fold starts at labelMinSp, so the shared label size never exceeds it. All three
            // labels get the same smallest result so they match.
            val minValueSp = labels.fold(labelMinSp) { minSize, tv ->
                minOf(minSize, TextAutoSize.computeTextSize(tv, labelAvailableHeight, labelMinSp, labelMaxSp, false))
            }
            labels.forEach { it.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, minValueSp) }
        }

        if (valueAvailableHeight > 0f) {
            val maxSp = res.getDimension(R.dimen.steps_summary_distance_value_max_sp)
            val normalSp = res.getDimension(R.dimen.steps_summary_label_min_sp10)
            val maxShrinkSp = res.getDimension(R.dimen.steps_summary_value_max_sp12)
            val values = listOfNotNull(distanceText, caloriesText, timeText)
            // Starts from maxSp, so the shared value size never exceeds it. The smallest size that
            // fits any of the three values is used for all of them.
            var minSp = values.fold(maxSp) { min, tv ->
                minOf(min, TextAutoSize.computeTextSize(tv, valueAvailableHeight, maxSp, normalSp, false))
            }
            if (StepUtils.isNotRestricted()) {
                Log.d(logTag, "adjustCardTextSizes1: minSize=" + minSp + "" + normalSp)
            }
            // 最小值小于12sp时，缩小图标后重新计算文字大小
            if (minSp < maxShrinkSp) {
                val iconResizedPx = res.getDimension(R.dimen.steps_summary_card_group_padding)
                val textMarginSec = innerWidth - iconResizedPx - middleGapPx - bottomGapPx
                if (textMarginSec > 0f) {
                    val iconSizePx = iconResizedPx.toInt()
                    values.forEach { tv ->
                        val parent = tv.parent as? ViewGroup ?: return@forEach
                        val icon = parent.getChildAt(0) ?: return@forEach
                        val lp = icon.layoutParams ?: return@forEach
                        // The layout params are rewritten only when the size differs, so repeated
                        // updates do not request layout again.
                        if (lp.width != iconSizePx || lp.height != iconSizePx) {
                            lp.width = iconSizePx
                            lp.height = iconSizePx
                            icon.layoutParams = lp
                        }
                    }
                    minSp = values.fold(maxSp) { min, tv ->
                        minOf(min, TextAutoSize.computeTextSize(tv, textMarginSec, maxSp, maxShrinkSp, false))
                    }
                }
                if (StepUtils.isNotRestricted()) {
                    Log.d(logTag, "adjustCardTextSizes <sp12: minSize=" + minSp + "" + maxShrinkSp)
                }
            }
            // When textMarginSec is zero or less, the first computed size is kept as it is.
            values.forEach { it.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, minSp) }
        }
    }
    // Hide all cards before they animate in
    private fun hideCards() {
        listOfNotNull(card1Group, card2Group, card3Group).forEach { group ->
            if (group.childCount >= 2) {
                val card = group.getChildAt(0)
                card.translationY = card.height.toFloat() // Start below parent
                card.alpha = 0f
                group.scaleX = 0f
                group.scaleY = 0f
                group.alpha = 0f
            }
        }
    }

    private fun revealStats() {
        if (!isAdded || getContext() == null) return
        // Cards are hidden just before the row becomes visible, so the row never flashes fully
        // drawn cards.
        hideCards()
        statsLayout?.apply {
            visibility = View.VISIBLE
        }
    }

    private fun translateUpContent(startAt: Long) {
        if (!isAdded || getContext() == null) return
        // With no positive centring offset, nothing was moved down, so there is nothing to animate
        // back. startAt is used only for the log line.
        if (centerOffsetY <= 0f) return
        val interp = AccelerateDecelerateInterpolator()
        // 卡片容器上移
        cardContainer?.animate()
            ?.translationY(0f)
            ?.setDuration(450)
            ?.setInterpolator(interp)
            ?.start()
        // 目标文字上移
        goalText?.animate()
            ?.translationY(0f)
            ?.setDuration(450)
            ?.setInterpolator(interp)
            ?.start()
        // 星星动画上移
        starAnimation?.animate()
            ?.translationY(0f)
            ?.setDuration(450)
            ?.setInterpolator(interp)
            ?.start()

        if (debugEnabled) {
            Log.i(logTag, "centering: start translate-up at $startAt")
        }
    }

    private fun showCardDelayed(cardGroup: ViewGroup?, delayMs: Long) {
        if (cardGroup == null) return
        handler.postDelayed({
            // The check runs when the post fires, because the fragment may have been detached
            // during the delay.
            if (!isAdded || getContext() == null) return@postDelayed
            animateCardIn(cardGroup)
        }, delayMs)
    }

    /**
     * The first stage grows the group from the hidden state to 1.25× and fades it in over 350 ms.
     * The second stage slides the card to a dimension-defined offset while the group settles back
     * to 1× over 150 ms, for 500 ms in all.
     */
    private fun animateCardIn(cardGroup: ViewGroup) {
        if (cardGroup.childCount < 2) return
        val card = cardGroup.getChildAt(0)
        // Stage 1: 放大并淡入
        cardGroup.animate()
            .scaleX(1.25f)
            .scaleY(1.25f)
            .alpha(1f)
            .setDuration(350)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                if (!isAdded || getContext() == null) return@withEndAction
                // Stage 2: 卡片滑到目标位置，容器缩回原大小
                val targetTransY = cardGroup.resources.getDimension(R.dimen.steps_summary_data)
                card.alpha = 1f
                card.animate()
                    .translationY(targetTransY)
                    .setDuration(150)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                cardGroup.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
            .start()
    }

    /**
     * 将卡片容器与目标文字整体在contentView中垂直居中，
     * 偏移量保存在centerOffsetY中，入场动画时再上移复位。
     */
    private fun centerContentVertically() {
        // Returns early while any height is still zero, which keeps the listener attached for the
        // next layout pass. Once sizes are valid, the listener is removed so centring happens
        // once.
        if (centered || !isAdded || getContext() == null) return
        val root = contentView ?: return
        val container = cardContainer ?: return
        val targetText = goalText ?: return
        if (root.height <= 0 || container.height <= 0 || targetText.height <= 0) return
        layoutListener?.let {
            root.viewTreeObserver.removeOnGlobalLayoutListener(it)
            layoutListener = null
        }

        val groupTop = container.top
        val groupBottom = targetText.bottom
        if (groupBottom <= groupTop) return

        val rootMiddleY = root.height / 2f
        val groupMiddleY = (groupTop + groupBottom) / 2f
        // Moves the band from the card container's top to the goal text's bottom to the root's
        // middle. For root height 1600, top 200 and bottom 900, the band's middle is 550 and the
        // offset is 250.
        val offsetY = rootMiddleY - groupMiddleY

        centerOffsetY = offsetY
        centered = true
        // A negative offset still marks the content as centred but moves nothing.
        // translateUpContent then skips it as well.
        if (offsetY > 0f) {
            container.translationY = offsetY
            targetText.translationY = offsetY
            starAnimation?.translationY = offsetY
            if (debugEnabled) {
                Log.i(logTag, "centering: offsetY=$offsetY, dialogH=${root.height}" +
                        ", groupTop=$groupTop, groupBottom=$groupBottom")
            }
        }
    }

    private fun playStarAnimation() {
        if (!isAdded || getContext() == null) return
        starAnimation?.let { animView ->
            animView.visibility = View.VISIBLE
            animView.alpha = 1f
            // Old listeners are removed first so repeated plays do not stack several fade-outs.
            animView.removeAllAnimatorListeners()
            animView.addAnimatorListener(FadeOutListener(this, animView))
            animView.playAnimation()
        }
    }

    /** Fades the star animation out once it has finished playing. */
    private class FadeOutListener(
        private val dialog: StepsSummaryDialog,
        private val animView: LottieAnimationView
    ) : AnimatorListenerAdapter() {
        /**
         * Fades the star out over 300 ms and then makes it INVISIBLE so it no longer draws.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (!dialog.isAdded || dialog.getContext() == null) return
            animView.animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { hideAfterFade() }
                .start()
        }

        private fun hideAfterFade() {
            if (dialog.isAdded && dialog.getContext() != null) {
                animView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Apply pending step data received during the entry animation.
     * Called after the entry animation completes.
     */
    private fun applyPendingData(context: Context) {
        // animating is cleared before the guards, so later broadcasts are drawn directly even when
        // nothing was pending or the fragment is gone.
        animating = false
        if (!isAdded || getContext() == null) return
        val pendingS = pendingSteps ?: return
        if (debugEnabled) {
            Log.i(logTag, "applying pending data: steps=$pendingS")
        }
        steps = pendingS
        // A missing pending value keeps the current one. All three pending fields are then reset
        // together.
        seconds = pendingSeconds ?: seconds
        calories = pendingCalories ?: calories
        displayedSteps = pendingS
        pendingSteps = null
        pendingSeconds = null
        pendingCalories = null
        updateUi(context, animateEntry = false)
    }

    // ================= 工具方法 =================

    private fun getDialogWindow(): Window? = dialog?.window

    /**
     * Returns the cached width when there is one. Otherwise it subtracts the margin and padding
     * from both sides: a 1080 px container with 16 and 24 gives 1080 − 80 = 1000. It returns 0
     * until the container is measured.
     */
    private fun computeAvailableWidth(context: Context): Float {
        if (availableWidth > 0f) return availableWidth
        val container = cardContainer ?: return 0f
        if (container.width <= 0) return 0f
        val hMargin = context.resources.getDimension(R.dimen.steps_summary_container_padding)
        val hPadding = context.resources.getDimension(R.dimen.steps_summary_card_group_padding)
        availableWidth = container.width.toFloat() - (hMargin + hPadding) * 2
        return availableWidth
    }

    @SuppressLint("")
    private fun setStepsText(context: Context, value: Int) {
        val formatted = StepUtils.formatNumber(context, value.toDouble())
        stepsText?.apply {
            text = formatted
            // On every update the text is shifted horizontally by
            // TextAutoSize.measureTwoThirdsWidth of a single space.
            translationX = TextAutoSize.measureTwoThirdsWidth(this, " ")
        }
    }

    /**
     * Seconds are dropped. 5430 s gives 90 total minutes, so 1 hour and 30 minutes are passed to
     * the decoded format.
     */
    private fun formatDuration(totalSec: Int): String {
        val hours = totalSec / 60 / 60
        val minutes = (totalSec / 60) % 60
        return String.format(StringDecoder.decode("", ""), hours, minutes)
    }

    /**
     * The system UI flags are changed while the window is briefly not focusable, and focusability
     * is restored right after. The navigation bar is hidden with sticky immersive mode.
     */
    private fun applyFullscreenFlags() {
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.apply {
                setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                decorView.systemUiVisibility = (
                        decorView.systemUiVisibility
                                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏虚拟导航栏
                                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }

    /**
     * onReady is called at the end of bindContent, and onDismiss after the fragment's own dismiss
     * handling.
     */
    interface DialogListener {
        fun onReady()
        fun onDismiss()
    }
}
