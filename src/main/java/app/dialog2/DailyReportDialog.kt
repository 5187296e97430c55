/*
 * Shows a bottom sheet that reports yesterday's step count, the average over this week's days that
 * have steps, and a level badge, with buttons that open records, sharing, reminders, feedback and
 * achievements. bindContent binds the views and then calls refreshData, which reads step records,
 * fills the texts and icon, and calls updateLevelView on the first pass or when the day key has
 * changed. lastRefreshTime holds the day key of the last refresh, so onResume and a matching local
 * broadcast can redraw after the day rolls over. showWhenPreloadImg can fetch the icon before
 * showing, so refreshData sets it at once. Every click sets clicked, and onDismiss logs its event
 * only when that flag is false.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.progress.LevelProgress
import app.signal.LevelIconSet
import app.settings.choices.ImageOptions
import app.level.LevelThresholds
import app.util.AnalyticsReporter
import app.util.DisplayUtils
import app.util.LocaleUtils as LanguageUtils
import app.util.LogUtils
import app.util.NumberFormatter
import app.util.StepUtils
import app.util.TextAutoSize
import app.util.UpgradeUserFlag
import app.base.StringDecoder
import app.config2.DateUtil
import app.config2.StepRecordDao
import app.broadcast.LocalBroadcaster
import app.image.ImageRequests
import app.prefs.AppPrefs
import app.widget.WeakActionReceiver
import com.bumptech.glide.Glide
import steptracker.stepcounter.pedometer.widgets.SlideShineImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale
import steptracker.stepcounter.pedometer.RecordsContainerActivity
import steptracker.stepcounter.pedometer.ReminderActivity
import steptracker.stepcounter.pedometer.ShareReportActivity
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity

/**
 * Handles its own button clicks, and listens for actions from WeakActionReceiver so a local
 * broadcast can trigger a silent refresh. The view fields stay null until bindContent binds them,
 * which is why every use is null-safe.
 */
class DailyReportDialog : SheetDialogFragment(), View.OnClickListener, WeakActionReceiver.ActionListener {
    private var summaryView: TextView? = null
    private var countView: TextView? = null
    private var unitView: TextView? = null
    private var closeButton: ImageView? = null
    private var reminderButton: ImageView? = null
    private var badgeImage: SlideShineImageView? = null
    private var iconView: ImageView? = null
    private var levelLabel: TextView? = null
    private var timeView: TextView? = null
    private var feedbackButton: TextView? = null
    private var achievementLayout: LinearLayout? = null
    private var listener: Listener? = null
    /**
     * Set by showWhenPreloadImg before the dialog shows. When it is non-null, refreshData sets it
     * straight on the icon instead of starting an async load. It stays null if the preload failed.
     */
    private var preloadedImage: Drawable? = null
    /**
     * Day key of the last refresh. 0 means onResume has not yet recorded one.
     */
    private var lastRefreshTime: Long = 0L
    /**
     * Read by onDismiss to tell a dismissal caused by an action button apart from any other
     * dismissal.
     */
    private var clicked: Boolean = false
    private var titleView: TextView? = null
    private var shareButton: TextView? = null
    private var recordsButton: TextView? = null
    private val logTag = StringDecoder.decode("", "")
    /**
     * Stays -1 until updateLevelView reaches the middle or top branch. It is then passed to
     * AchievementContainerActivity.start.
     */
    private var achievementLevel = -1
    /**
     * Sent as the extra in openShareReport. It is false only when a stored image was chosen for
     * the icon.
     */
    private var useDefaultIcon: Boolean = true
    /**
     * Chosen in refreshData from the upgrade-user flag, and passed as the last argument of every
     * analytics event here.
     */
    private var analyticsSource: String = StringDecoder.decode("", "")
    /**
     * Three string resources that updateLevelView cycles through, one per showing, while the count
     * is below the first threshold.
     */
    private val levelTitles: IntArray = intArrayOf(2131887155, 2131887156, 2131887157)

    private fun bindViews(root: View) {
        titleView = root.findViewById(2131364679)
        countView = root.findViewById(2131364680)
        unitView = root.findViewById(2131364598)
        summaryView = root.findViewById(2131364667)
        recordsButton = root.findViewById(2131364421)
        shareButton = root.findViewById(2131364584)
        reminderButton = root.findViewById(2131364559)
        closeButton = root.findViewById(2131363307)
        badgeImage = root.findViewById(2131363261)
        levelLabel = root.findViewById(2131364239)
        timeView = root.findViewById(2131364238)
        feedbackButton = root.findViewById(2131364386)
        iconView = root.findViewById(2131362437)
        achievementLayout = root.findViewById(2131363570)

        // On narrow-aspect screens, one child's vertical bias is set to 0.5.
        if (DisplayUtils.isNarrowAspectScreen(root.context)) {
            val constraintLayout = root.findViewById<ConstraintLayout>(2131362484)
            val constraintSet = ConstraintSet()
            // Cloning first copies the layout's existing constraints, so applyTo changes only the
            // bias and does not drop the other constraints.
            constraintSet.clone(constraintLayout)
            constraintSet.setVerticalBias(2131362458, 0.5f)
            constraintSet.applyTo(constraintLayout)
        }
    }

    /**
     * Yields a value in [85, 95). For example, a random 0.42 gives 89.2. It is formatted with the
     * app's number locale, and a percent sign is appended.
     */
    private fun formatRandomPercent(context: Context): String {
        val value = Math.random() * 10.0 + 85.0
        return String.format(NumberFormatter.getNumberLocale(context), StringDecoder.decode("", ""), value) + "%"
    }

    @SuppressLint("")
    private fun refreshData(context: Context, isFirst: Boolean) {
        feedbackButton?.let {
            it.text = LanguageUtils.toStyledText(getString(2131886594))
        }
        // Picks the analytics source once per refresh, before any event below is logged.
        analyticsSource = if (UpgradeUserFlag.isUpgradeUser(context)) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }

        // Uses the stored image only when the gender setting is not neutral and an image is saved.
        // Otherwise the default resource is shown and useDefaultIcon is set to true.
        iconView?.let { iconImage ->
            if (!StepUtils.isNeutralGender(context)) {
                if (AppPrefs.hasImage(context, StringDecoder.decode("", ""))) {
                    useDefaultIcon = false
                    if (preloadedImage != null) {
                        iconImage.setImageDrawable(preloadedImage)
                    } else if (!isActivityGone()) {
                        ImageRequests.load(context, AppPrefs.getImagePath(context, StringDecoder.decode("", "")))
                            .placeholder(2131231002)
                            .into(iconImage)
                    }
                } else {
                    useDefaultIcon = true
                    iconImage.setImageResource(2131231002)
                }
            } else {
                useDefaultIcon = true
                iconImage.setImageResource(2131231002)
            }
        }

        reminderButton?.setOnClickListener(this)
        shareButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        recordsButton?.setOnClickListener(this)
        feedbackButton?.setOnClickListener(this)
        titleView?.text = context.getString(2131887835)

        // yesterday, todayKey and weekStartKey are all built from fresh Calendar instances, so the
        // shifts do not add up.
        val calendar = Calendar.getInstance()
        calendar.add(6, -1)
        val yesterday = DateUtil.keyFromCalendar(calendar)

        val today = Calendar.getInstance()
        today.add(6, 0)
        val todayKey = DateUtil.keyFromCalendar(today)

        val startOfWeek = Calendar.getInstance()
        // Steps back weekdayIndex(yesterday) + 1 units from now. If yesterday's index is 3, this
        // goes 4 back, which lands 3 before yesterday.
        startOfWeek.add(6, -DateUtil.weekdayIndex(context, yesterday) - 1)
        val weekStartKey = DateUtil.keyFromCalendar(startOfWeek)

        // The range runs from the week start through yesterday. Today is added separately from
        // StepUtils.todaySteps. A null result skips the loop.
        val records = StepRecordDao.getRecordsBetween(context, weekStartKey, yesterday)
        if (StepUtils.isNotRestricted()) {
            Log.i(logTag, "today = $todayKey")
            Log.i(logTag, "yesterday = $yesterday")
            Log.e(logTag, "DateUtils.getWeekStartPassed(context, yesterday) = " + DateUtil.weekdayIndex(context, yesterday))
            Log.e(logTag, "" + weekStartKey)
            Log.e(logTag, "today = $todayKey")
            Log.e(logTag, "DateUtils.getWeekStartPassed(context, today) = " + DateUtil.weekdayIndex(context, todayKey))
        }

        // Today's steps count toward the average unless today starts the week
        var totalSteps = 0
        var weekCount = 0
        var dayCount = 0
        // Today counts as one day even with zero steps. A day at index 0 is excluded.
        if (DateUtil.weekdayIndex(context, todayKey) != 0) {
            totalSteps += StepUtils.todaySteps
            dayCount = 0 + 1
        }

        // Shows yesterday's record total in weekCount. If there is no record for yesterday,
        // weekCount stays 0.
        records?.forEach { record ->
            Log.i(logTag, record.day.toString() + " " + record.getTotalCount())
            if (record.day == yesterday) {
                weekCount = record.getTotalCount()
            }
            // Records with zero steps are skipped, so they do not pull the average down.
            if (record.getTotalCount() != 0) {
                dayCount++
                totalSteps += record.getTotalCount()
            }
        }

        // Example: today 2000 plus records of 4000, 0 and 6000 gives 12000 over 3 days, an average
        // of 4000. With no counted days it divides by 1 and gives 0.0.
        val average = totalSteps * 1.0 / (if (dayCount == 0) 1 else dayCount)
        val summary = String.format(
            Locale.getDefault(),
            StringDecoder.decode("", ""),
            context.getString(2131887749),
            NumberFormatter.formatDoubleLocalized(context, average)
        )

        // Left-to-right layouts shift only the unit left. Right-to-left layouts shift the count,
        // the unit and the summary right.
        if (!LanguageUtils.isRtlLayout(context)) {
            countView?.let { count ->
                count.text = "$weekCount "
                val width = TextAutoSize.measureTwoThirdsWidth(count, " ")
                unitView?.translationX = -width
            }
            unitView?.text = LanguageUtils.getCountLabel(context, weekCount)
            summaryView?.text = StepUtils.fromHtml(summary)
        } else {
            // The unit's shift adds the count's shift, so the two texts stay in order when
            // mirrored.
            var width = 0.0f
            countView?.let { count ->
                count.text = weekCount.toString()
                width = TextAutoSize.measureTwoThirdsWidth(count, " ")
                count.translationX = width
            }
            unitView?.let { unit ->
                unit.text = LanguageUtils.getCountLabel(context, weekCount)
                val unitWidth = TextAutoSize.measureTwoThirdsWidth(unit, " ")
                unit.translationX = width + unitWidth
            }
            val rtlSummary = String.format(
                Locale.getDefault(),
                StringDecoder.decode("", ""),
                context.getString(2131887749),
                NumberFormatter.formatDoubleLocalized(context, average)
            )
            summaryView?.let { view ->
                view.text = StepUtils.fromHtml(rtlSummary)
                view.translationX = TextAutoSize.measureTwoThirdsWidth(view, " ")
            }
        }

        // Rebuilds the badge on the first bind, or when the stored key differs from today. This is
        // what lets refreshSilently redraw the level after midnight.
        if (isFirst || lastRefreshTime != todayKey) {
            updateLevelView(context, weekCount)
        }

        countView?.setTypeface(AppPrefs.getNumberTypeface(context))
        summaryView?.setTypeface(AppPrefs.getTextTypeface(context))
        // The showing event is logged only on the first bind, not on silent refreshes.
        if (isFirst) {
            AnalyticsReporter.logEventPair(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                analyticsSource
            )
        }
    }

    /**
     * lastRefreshTime is updated after refreshData on purpose: refreshData compares against the
     * old key, and setting it first would skip the level update.
     */
    private fun refreshSilently() {
        context?.let { ctx ->
            refreshData(ctx, false)
            lastRefreshTime = DateUtil.todayKey()
        }
    }

    /**
     * Chooses one of three branches from value against LevelThresholds.steps: below the first
     * threshold, below the last, or at or above the last.
     */
    private fun updateLevelView(context: Context, value: Int) {
        if (isActivityGone()) return

        var defaultLevelProgress = 0
        val intervals = LevelThresholds.steps
        // Example: a stored index of 2 shows the third title and stores 3. On the next showing, 3
        // wraps to 0.
        if (value < intervals[0]) {
            // Below the first threshold: rotate through the encouragement texts
            defaultLevelProgress = StepUtils.getIntPref(context, StringDecoder.decode("", ""), 0)
            if (defaultLevelProgress >= levelTitles.size) {
                defaultLevelProgress = 0
            }
            levelLabel?.visibility = View.GONE
            timeView?.setText(levelTitles[defaultLevelProgress])
            badgeImage?.setShowAnimate(false)
            badgeImage?.setImageResource(2131231735)
            StepUtils.setIntPref(context, StringDecoder.decode("", ""), defaultLevelProgress + 1)
            // Clearing the click listener stops the achievement screen from opening with
            // achievementLevel still at -1.
            achievementLayout?.setOnClickListener(null)
        } else if (value < intervals[intervals.size - 1]) {
            levelLabel?.visibility = View.VISIBLE
            levelLabel?.setText(ImageOptions.indexForValue(value))
            val glideUrl = ImageOptions.getBitmap(context, value)
            badgeImage?.let { imageView ->
                imageView.layoutParams?.let { params ->
                    params.width = context.resources.getDimensionPixelSize(2131165448)
                    params.height = context.resources.getDimensionPixelSize(2131165448)
                }
                Glide.with(context).load(glideUrl).placeholder(2131231735).into(imageView)
                // The shine starts 500 ms after the load is queued. startShine checks the activity
                // again, because the dialog may be gone by then.
                imageView.postDelayed({ startShine(imageView, this@DailyReportDialog) }, 500L)
            }
            val levelProgress: LevelProgress = LevelIconSet.findInstance(context, ImageOptions::class.java)!!
            val progressIndex = levelProgress.indexForValue(value.toDouble())
            // An index outside the thresholds leaves achievementLevel unchanged and falls back to
            // the first threshold as the goal.
            val goalSteps = if (progressIndex in 0 until intervals.size) {
                achievementLevel = progressIndex
                intervals[achievementLevel]
            } else {
                intervals[0]
            }
            // Integer division, so a 7500 goal shows as "7".
            timeView?.text = context.getString(2131887725, (goalSteps / 1000).toString())
            (timeView?.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                0,
                context.resources.getDimensionPixelOffset(2131165421),
                0,
                0
            )
            // Unit 0 is pixels, which matches the pixel size getDimension returns.
            timeView?.setTextSize(0, context.resources.getDimension(2131165547))
            achievementLayout?.setOnClickListener(this)
        } else {
            // Top branch. The highest level is always chosen, and the text shows a random
            // percentage instead of a next goal.
            achievementLevel = intervals.size - 1
            levelLabel?.visibility = View.VISIBLE
            levelLabel?.setText(ImageOptions.indexForValue(value))
            val glideUrl = ImageOptions.getBitmap(context, value)
            badgeImage?.let { imageView ->
                imageView.layoutParams?.let { params ->
                    params.width = context.resources.getDimensionPixelSize(2131165448)
                    params.height = context.resources.getDimensionPixelSize(2131165448)
                }
                Glide.with(context).load(glideUrl).placeholder(2131231735).into(imageView)
                imageView.postDelayed({ startShineLater(imageView, this@DailyReportDialog) }, 500L)
            }
            timeView?.text = context.getString(2131887428, formatRandomPercent(context))
            (timeView?.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                0,
                context.resources.getDimensionPixelOffset(2131165421),
                0,
                0
            )
            timeView?.setTextSize(0, context.resources.getDimension(2131165547))
            achievementLayout?.setOnClickListener(this)
        }
    }

    /**
     * Loads the stored icon on the IO dispatcher and blocks there with get(), so the main thread
     * is not held. A failure is reported and yields null, and the dialog still shows.
     */
    fun showWhenPreloadImg(activity: FragmentActivity) {
        try {
            activity.lifecycleScope.launch {
                val image = withContext(Dispatchers.IO) {
                    try {
                        ImageRequests.load(activity, AppPrefs.getImagePath(activity, StringDecoder.decode("", "")))
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        LogUtils.reportCrash(e)
                        e.printStackTrace()
                        null
                    }
                }
                // Assigned before showSafely, so the refreshData run from bindContent finds the
                // image ready.
                preloadedImage = image
                // The activity may have finished while the load ran, so it is checked before
                // showing.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    showSafely(activity.supportFragmentManager)
                }
            }
        } catch (e: Exception) {
            // If launching the coroutine fails, the dialog is shown at once without a preloaded
            // image.
            LogUtils.reportCrash(e)
            showSafely(activity.supportFragmentManager)
        }
    }

    private fun openShareReport(context: Context) {
        val intent = Intent(context, ShareReportActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), useDefaultIcon)
        StepUtils.startActivitySafely(context, intent)
    }

    private var receiver: WeakActionReceiver<DailyReportDialog>? = null

    /**
     * Creates the receiver only once and reuses it. Registration needs a context, so it is skipped
     * when there is none.
     */
    private fun registerReceiver() {
        context?.let { ctx ->
            if (receiver == null) {
                receiver = WeakActionReceiver(this)
            }
            val filter = IntentFilter(StringDecoder.decode("", ""))
            receiver?.let { LocalBroadcaster.getInstance(ctx).register(it, filter) }
        }
    }

    private fun unregisterReceiver() {
        context?.let { ctx ->
            receiver?.let { LocalBroadcaster.getInstance(ctx).unregister(it) }
        }
    }

    override fun getTheme(): Int = 2131951867

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so broadcasts that arrive before the view is built are still
        // delivered to onAction.
        registerReceiver()
    }

    override fun getLayoutRes(): Int = 2131558734

    override fun bindContent(root: View, context: Context) {
        // Views must be bound before refreshData fills them, and onReady fires only after the
        // first fill.
        bindViews(root)
        refreshData(context, true)
        listener?.onReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A dialog restored from saved state is dismissed right away rather than shown again.
        if (savedInstanceState != null) {
            dismissSafely()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun shouldDisableAnimations(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters through the same LocalBroadcaster instance and receiver object used to
        // register.
        unregisterReceiver()
    }

    override fun isHideable(): Boolean = false

    override fun onResume() {
        super.onResume()
        // The first resume only records today's key, because bindContent has just refreshed. Later
        // resumes refresh only when the day has changed.
        if (lastRefreshTime == 0L) {
            lastRefreshTime = DateUtil.todayKey()
            return
        }
        val todayKey = DateUtil.todayKey()
        if (lastRefreshTime != todayKey) {
            refreshSilently()
        }
    }

    override fun onStart() {
        super.onStart()
        context?.let { ctx ->
            val notificationManager = ctx.applicationContext?.getSystemService(StringDecoder.decode("", "")) as? NotificationManager
            // Cancels the notification with id 32 and stores the current time in a long preference
            // each time the sheet starts.
            notificationManager?.cancel(32)
            StepUtils.putLongPref(ctx, StringDecoder.decode("", ""), System.currentTimeMillis())
        }

        // -1 makes the bottom sheet container match its parent's height.
        dialog?.window?.decorView?.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams?.height = -1
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Every branch, including unknown ids, ends in dismissSafely.
     */
    override fun onClick(view: View) {
        val ctx = context ?: return
        clicked = true

        when (view.id) {
            // Matches the id bound to closeButton. Resetting clicked lets onDismiss log the close
            // as a dismissal without an action.
            2131363307 -> {
                clicked = false
            }
            // Matches achievementLayout's id. That view only has this listener in the middle and
            // top level branches.
            2131363570 -> {
                AnalyticsReporter.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
                AchievementContainerActivity.start(ctx, 1, achievementLevel)
            }
            2131364386 -> {
                AnalyticsReporter.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
                MyFeedbackActivity.start(ctx, StringDecoder.decode("", ""))
            }
            2131364421 -> {
                AnalyticsReporter.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
                RecordsContainerActivity.start(ctx, false, false)
            }
            2131364559 -> {
                AnalyticsReporter.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
                ReminderActivity.startWithFrom(ctx, 0, 1)
            }
            2131364584 -> {
                AnalyticsReporter.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
                openShareReport(ctx)
            }
        }
        dismissSafely()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!clicked) {
            // Also runs for dismissals not caused by onClick, because clicked is false unless a
            // non-close button was tapped.
            AnalyticsReporter.logEventPair(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), analyticsSource)
        }
        // Notified after the analytics check, for every dismissal.
        listener?.onDismiss()
    }

    override fun onAction(context: Context?, intentName: String, intent: Intent?) {
        // Refreshes only while the fragment is added, has a context and the action matches the
        // registered filter.
        if (isAdded && getContext() != null && intentName == StringDecoder.decode("", "")) {
            refreshSilently()
        }
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle to the new dialog.
         */
        fun newInstance(): DailyReportDialog {
            val args = Bundle()
            val dialog = DailyReportDialog()
            dialog.arguments = args
            return dialog
        }

        @JvmStatic
        fun createInstance(): DailyReportDialog = newInstance()

        /**
         * Starts the shine on dialog.badgeImage, not on the passed view. It returns early when the
         * view has no context or the activity is missing, destroyed or finishing.
         */
        private fun startShineLater(imageView: SlideShineImageView, dialog: DailyReportDialog) {
            imageView.context ?: return
            val activity = dialog.activity ?: return
            if (activity.isDestroyed || activity.isFinishing) return

            dialog.badgeImage?.setShowAnimate(true)
            dialog.badgeImage?.start()
        }

        /**
         * Same checks and steps as startShineLater. It is used by the middle level branch.
         */
        private fun startShine(imageView: SlideShineImageView, dialog: DailyReportDialog) {
            imageView.context ?: return
            val activity = dialog.activity ?: return
            if (activity.isDestroyed || activity.isFinishing) return

            dialog.badgeImage?.setShowAnimate(true)
            dialog.badgeImage?.start()
        }
    }

    /**
     * onReady follows the first bind and data fill. onDismiss follows every dismissal.
     */
    interface Listener {
        fun onReady()

        fun onDismiss()
    }
}
