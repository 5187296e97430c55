/*
 * Shows a guide dialog that picks one of two text layouts, keeps a rotating layout index and a
 * random number in prefs, and renders styled text around that number. bindContent must run first.
 * It reads an optional fixed index from the arguments, finds the views and wires the close and
 * action buttons, then calls bindGuideText, the pulse animation and applyLabels. The hasShown flag
 * links the action click to dismissal: recordShown sets it, reportDismissal skips its event when
 * it is set, and onDismiss sends it in a local broadcast. Analytics events branch on isDarkMode
 * throughout.
 */
package app.guide

import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import app.util.AppLogger
import app.util.AnalyticsReporter
import app.util.NumberFormatUtils
import app.util.StepUtils
import app.config2.FeatureFlags
import app.fragments.BaseDialogFragment
import app.lifecycle2.AppLifecycleObserver
import app.resolve.Resolver
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import kotlin.math.floor
import kotlin.random.Random

/**
 * 引导弹窗（策略A/B）
 *
 * 支持从 Bundle 参数读取固定的策略索引
 */
class GuideDialogFragment : BaseDialogFragment() {

    /**
     * Null when the host activity does not implement Resolver; the action click then dismisses
     * without starting anything.
     */
    private var callback: Resolver? = null
    private var mainTextView: AppCompatTextView? = null
    private var firstTextView: AppCompatTextView? = null
    private var secondTextView: AppCompatTextView? = null
    private var actionButton: AppCompatTextView? = null
    private var pulseView: View? = null

    // 固定的引导策略索引 (1=A, 2=B)
    private var savedIndex: Int? = null

    /** 是否已点击操作按钮 */
    private var hasShown = false

    override fun getLayoutRes(): Int {
        return 2131559234
    }

    override fun bindContent(view: View, ctx: Context) {
        // 允许时从 Bundle 读取固定的策略索引
        if (StepUtils.isNotRestricted()) {
            val args = arguments
            // savedIndex stays null unless the restriction check passes and the key is present;
            // newInstance supplies an empty bundle, so it always leads to the rotation path in
            // bindGuideText.
            savedIndex = if (args != null && args.containsKey(StringDecoder.decode("", ""))) {
                arguments?.getInt(StringDecoder.decode("", ""))
            } else {
                null
            }
        }

        callback = activity as? Resolver

        // 视图初始化
        mainTextView = view.findViewById(2131364412)
        firstTextView = view.findViewById(2131364257)
        secondTextView = view.findViewById(2131364258)
        pulseView = view.findViewById(2131364266)
        actionButton = view.findViewById(2131364656)

        val btnClose = view.findViewById<View>(2131363307)
        btnClose?.setOnClickListener {
            dismissSafely()
        }

        // recordShown runs before dismissSafely, so hasShown is already true when dismissal
        // handling reads it. TextFormatter.start runs only when both the resolved strategy and the
        // context are non-null, and the dialog is dismissed either way.
        actionButton?.setOnClickListener {
            recordShown()
            val strategy = callback?.resolve()
            val act = context
            if (act != null && strategy != null) {
                TextFormatter.start(strategy, act)
            }
            dismissSafely()
        }

        // bindGuideText needs the text views found above, or it returns early.
        bindGuideText(ctx)
        startPulseAnimation()
        applyLabels()
    }

    /**
     * 记录引导弹窗已点击
     */
    private fun recordShown() {
        hasShown = true
        // With no activity, only the flag is set and nothing is stored or reported.
        if (activity == null) return
        StepUtils.putInt(activity, StringDecoder.decode("", ""), 0)
        // The event name is "show_", the mode key, "_164_" and a stored string, joined in that
        // order.
        StepUtils.recordEvent(activity, "show_" + getModeKey() + "_164_" + StepUtils.stringPref(
            activity, StringDecoder.decode("", ""), null, ""))
        if (isDarkMode()) {
            AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }

    /**
     * super.onDismiss runs first. Then the dismissal event, the log line and the broadcast follow,
     * and the broadcast carries whether the action button was tapped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        reportDismissal()

        AppLogger.getInstance().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

        val act = context
        if (act != null) {
            val broadcaster = LocalBroadcaster.getInstance(act)
            val intent = Intent(StringDecoder.decode("", ""))
            intent.putExtra(StringDecoder.decode("", ""), hasShown)
            broadcaster.send(intent)
        }
    }

    /**
     * 未点击过操作按钮时，上报关闭事件
     */
    private fun reportDismissal() {
        // The event fires only when the action was not tapped and at least one activity is
        // started.
        if (!hasShown && AppLifecycleObserver.getStartedActivityCount() > 0) {
            if (isDarkMode()) {
                AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            } else {
                AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * 绑定文本内容并处理 A/B 策略分配
     */
    private fun bindGuideText(context: Context) {
        if (mainTextView == null) return

        var isNewUser = false
        var strategyIndex = 0

        // 已保存的随机用户ID
        var storedIndex = StepUtils.intPref(activity, StringDecoder.decode("", ""), null, 0)
        val fixedIndex = savedIndex

        // A fixed index from the arguments skips the rotation and leaves the stored index
        // unchanged.
        if (fixedIndex != null) {
            // 使用 Bundle 中指定的固定类型
            strategyIndex = fixedIndex
        } else {
            val updateKey = StepUtils.stringPref(activity, StringDecoder.decode("", ""), null, "")
            val latestCode = StepUtils.stringPref(activity, StringDecoder.decode("", ""), null, "")

            strategyIndex = StepUtils.intPref(activity, StringDecoder.decode("", ""), null, 0)

            // 两个保存值不一致时轮换策略（A->B->A循环）
            if (updateKey != latestCode) {
                strategyIndex += 1
                if (strategyIndex >= 3 || 1 > strategyIndex) {
                    strategyIndex = 1
                }
                StepUtils.stringPref(activity, StringDecoder.decode("", ""), latestCode, "")
                StepUtils.intPref(activity, StringDecoder.decode("", ""), strategyIndex, 0)
                isNewUser = true
            }
        }

        // 轮换后或尚无随机用户ID时重新生成
        if (isNewUser || storedIndex == 0) {
            storedIndex = randomUserId()
            StepUtils.intPref(activity, StringDecoder.decode("", ""), storedIndex, 0)
        }
        // Clamps a fixed index from the arguments, or an out-of-range stored one, to 1, so the
        // when blocks below always match a branch.
        if (1 > strategyIndex || strategyIndex >= 3) {
            strategyIndex = 1
        }

        AppLogger.getInstance().d(StringDecoder.decode("", ""), "planAGuideTextIndex : " + strategyIndex)
        AppLogger.getInstance().d(StringDecoder.decode("", ""), "guideRandomUser : " + storedIndex)
        when (strategyIndex) {
            // Both layouts share the main text: the formatted number goes into a format string and
            // is highlighted, colored, enlarged and bolded.
            1, 2 -> {
                val generatedName = getUserNameById(storedIndex)
                val mainText = context.getString(2131886944, "" + generatedName + "")
                val styled = styleHighlight(mainText)
                mainTextView?.setText(LevelTable.decorate(styled, context, context.resources.getDimensionPixelSize(2131165334)))
            }
        }

        when (strategyIndex) {
            1 -> {
                firstTextView?.setText(styleHighlightColor(context.getString(2131887700)))
                secondTextView?.setText(LevelTable.decorate(styleHighlightColor(context.getString(2131886188) + ""), context, context.resources.getDimensionPixelSize(2131165334)))
                secondTextView?.visibility = View.VISIBLE
            }
            2 -> {
                // 分两段展示
                val rawString = context.getString(2131887322) + ""
                // Only exactly two blank-line-separated parts fill both views. "X\n\nY" splits
                // into two, while "X\n\nY\n\nZ" gives three and falls back to showing the whole
                // string in the first view.
                val segments = rawString.split("\n\n")
                if (segments.size == 2) {
                    firstTextView?.setText(LevelTable.decorate(styleHighlightColor(segments[0]), context, context.resources.getDimensionPixelSize(2131165334)))
                    secondTextView?.setText(LevelTable.decorate(styleHighlightColor(segments[1]), context, context.resources.getDimensionPixelSize(2131165334)))
                    secondTextView?.visibility = View.VISIBLE
                } else {
                    // 降级展示
                    firstTextView?.setText(LevelTable.decorate(styleHighlightColor(rawString), context, context.resources.getDimensionPixelSize(2131165334)))
                    secondTextView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Strips the opening and closing markers and styles the text between them. The start is the
     * opening marker's index. The end is three characters before the closing marker's index in the
     * unstripped text, so markers at 4 and 12 give a span of 4 to 9 on the stripped text. A
     * missing marker or an out-of-range index throws, and the unstyled input is returned.
     */
    private fun styleHighlight(sequence: CharSequence): CharSequence {
        val original = sequence.toString()
        try {
            val startIndex = original.indexOf(StringDecoder.decode("", ""))
            val endIndex = original.indexOf(StringDecoder.decode("", "")) - 3
            val cleaned = original
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")

            val styled = SpannableString(cleaned)
            styled.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), 2131100100)), startIndex, endIndex, 18)
            styled.setSpan(RelativeSizeSpan(1.125f), startIndex, endIndex, 18)
            styled.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 18)
            return styled
        } catch (e: Throwable) {
            e.printStackTrace()
            return sequence
        }
    }

    /**
     * Same marker handling as styleHighlight, but it applies color only. It returns the input
     * unchanged when the marker is absent.
     */
    private fun styleHighlightColor(sequence: CharSequence): CharSequence {
        val original = sequence.toString()
        val hasTag = original.contains(StringDecoder.decode("", ""))
        return if (!hasTag) {
            sequence
        } else {
            try {
                val startIndex = original.indexOf(StringDecoder.decode("", ""))
                val endIndex = original.indexOf(StringDecoder.decode("", "")) - 3
                val cleaned = original
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "")
                val styled = SpannableString(cleaned)
                styled.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), 2131100100)), startIndex, endIndex, 18)
                styled
            } catch (e: Throwable) {
                e.printStackTrace()
                sequence
            }
        }
    }

    /**
     * A null result from formatInt throws at the non-null assertion. The catch then falls back to
     * the plain digits, so 102345 becomes "102345".
     */
    private fun getUserNameById(id: Int): String {
        return try {
            NumberFormatUtils.formatInt(context, id)!!
        } catch (e: Throwable) {
            e.printStackTrace()
            id.toString()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun startPulseAnimation() {
        try {
            val set = AnimatorSet()
            // Both axes run through the same keyframes, shrinking from 1.0 to 0.9 and back, and
            // repeat without end.
            val scaleX = ObjectAnimator.ofFloat(pulseView, StringDecoder.decode("", ""), *floatArrayOf(1.0f, 0.95f, 0.92f, 0.9f, 0.92f, 0.95f, 1.0f))
            val scaleY = ObjectAnimator.ofFloat(pulseView, StringDecoder.decode("", ""), *floatArrayOf(1.0f, 0.95f, 0.92f, 0.9f, 0.92f, 0.95f, 1.0f))

            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleY.repeatCount = ObjectAnimator.INFINITE

            // The set's duration applies to both child animators, so each cycle takes 1000 ms. Any
            // failure while building the animation is printed and the dialog shows without it.
            set.duration = 1000L
            set.play(scaleX).with(scaleY)
            set.start()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun getModeKey(): String {
        return if (isDarkMode()) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }

    private fun randomUserId(): Int {
        // floor(30000 × 0.2) = 6000, so max is 106000, and the number is drawn uniformly from
        // 100001 to 106000. The 100000 branch is taken only if the factor yields 0.
        val max = floor(30000 * 0.2f).toInt() + 100000
        return if (100000 == max) {
            100000
        } else {
            IntRange(100001, max).random(Random.Default)
        }
    }

    /**
     * Every analytics choice in this class branches on this flag. It is read again at each call,
     * not cached.
     */
    private fun isDarkMode(): Boolean {
        return FeatureFlags.isFlexibleUpgrade(context)
    }

    /**
     * Logs one of two events each time content is bound, which happens after the text and
     * animation are set up.
     */
    private fun applyLabels() {
        if (isDarkMode()) {
            AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            AnalyticsReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }

    override fun shouldDisableAnimations(): Boolean = false

    override fun isCanceledOnTouchOutside(): Boolean = false

    companion object {
        /**
         * The empty bundle guarantees no fixed index, so the layout comes from the stored
         * rotation.
         */
        fun newInstance(): GuideDialogFragment {
            val args = Bundle()
            val fragment = GuideDialogFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The index passed here is used only when the restriction check in bindContent passes.
         * Values outside 1 and 2 end up as layout 1.
         */
        fun newInstanceWithIndex(index: Int): GuideDialogFragment {
            val args = Bundle()
            args.putInt(StringDecoder.decode("", ""), index)
            val fragment = GuideDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
