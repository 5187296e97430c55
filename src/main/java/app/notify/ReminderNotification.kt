/*
 * Builds and posts the daily reminder that reports yesterday's step total, and records usage
 * events tied to it. postReminder, reached through showSafely, passes a chain of gates:
 * notifications enabled and a stored boolean preference. Unless the debug forced-report switch is
 * on, it also needs loaded data for today, a matching weekday mask and a once-per-day check before
 * posting a new instance. On that instance, onConfigCustomLayout looks up yesterday's record,
 * picks layouts and sizes text, and sets tagSuffix and channelKey, which onConfigBuilder passes
 * into its tracking call. The companion also holds the userTag used in channelKey and two
 * functions that record first-day, second-day and daily reminder usage.
 */
package app.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.config.DensityUtils
import app.config2.DateUtil
import app.config2.FeatureFlags
import app.config2.StepRecordDao
import app.base.StringDecoder
import app.constants.Constants
import app.constants.PermissionKeys
import app.config.DensityUtils as DensityUtil
import app.util.AnalyticsReporter
import app.util.LocaleUtils as LanguageUtils
import app.util.LogUtils
import app.util.NotificationUtils
import app.util.StepHelper
import app.util.StepUtils
import app.util.TextAutoSize
import app.util.UpgradeUserFlag
import app.config.DensityUtils as DimenUtils
import app.format.ChartTextFormatter
import prefs.PrefsReader
import app.notification.BaseNotification
import app.notification.NotificationIds
import java.util.Calendar
import scheduling.intervals.IntervalTables
import steptracker.stepcounter.pedometer.service.NotificationService
import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity

/**
 * Reminder notification reporting yesterday's step count.
 */
class ReminderNotification(context: Context, private val forceNoAnimation: Boolean) :
    BaseNotification(context, NotificationIds.Type.REMINDER, 32, StringDecoder.decode("", "")) {

    /**
     * Starts empty; onConfigCustomLayout sets it to an underscore plus a label chosen by the
     * check-text flag, and the suffix ends each tracking event name.
     */
    private var tagSuffix = ""
    private var cachedIntent: Intent? = null
    /**
     * Built in onConfigCustomLayout from the reminder group, userTag and upgrade status;
     * onConfigBuilder sends whatever value it holds when called.
     */
    private var channelKey = ""

    override fun onConfigBuilder(builder: NotificationCompat.Builder) {
        super.onConfigBuilder(builder)
        NotificationManagerCompat.from(getContext()).cancel(32)
        val launchIntent = getLaunchIntent()
        // Event names are formed at call time from tagSuffix, so they carry the suffix only if the
        // layout step has already run on this instance.
        NotificationUtils.trackIntentWithEnd(getContext(), builder, launchIntent, "notify_dreport_send$tagSuffix", "notify_dreport_click$tagSuffix", channelKey)
        // Request code 8 separates this content intent from the check-button intent with code 20,
        // even though both wrap the same Intent object.
        builder.setContentIntent(
            PendingIntent.getActivity(getContext(), 8, launchIntent, StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        )
    }

    override fun onConfigCustomLayout(builder: NotificationCompat.Builder) {
        StepUtils.initSteps(getContext())

        // Yesterday's steps
        val cal = Calendar.getInstance()
        // Subtracting one day of year also crosses month and year boundaries, for example from
        // January 1 back to December 31.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdaySec = DateUtil.keyFromCalendar(cal)

        val record = StepRecordDao.getRecordByTime(getContext(), yesterdaySec)
        // A missing record for yesterday counts as zero steps.
        val yesterdaySteps = record?.totalCount ?: 0
        val stepText: CharSequence = ChartTextFormatter.getStepsText(getContext(), yesterdaySteps, yesterdaySec)

        if (StepUtils.isNotRestricted()) {
            Log.e(TAG, "showReminderNotification: charSequence = $stepText")
        }

        // Feature flags
        val hasCheckText = FeatureFlags.isReminderCheckShown(getContext())
        val isAnimEnabled = FeatureFlags.isNotificationAnimationEnabled(getContext())
        val isRtl = LanguageUtils.isRtlLayout(getContext())

        val contentLayoutRes: Int
        val bigLayoutRes: Int
        // Animated layouts are used only when the flag is on and this is not the no-animation
        // retry; only the animated big layout has a right-to-left variant.
        if (isAnimEnabled && !forceNoAnimation) {
            // Animated layouts
            contentLayoutRes = 2131558985
            bigLayoutRes = if (isRtl) 2131558988 else 2131558984
        } else {
            // Static fallback layouts
            bigLayoutRes = 2131558804
            contentLayoutRes = 2131558805
        }

        val smallContent = RemoteViews(getContext().packageName, contentLayoutRes)
        val checkTextString = getContext().getString(2131886342)
        val checkTextSpanned = StepUtils.spanBoldFont(getContext(), checkTextString)

        val bigContent = RemoteViews(getContext().packageName, bigLayoutRes)
        val messageSpanned = StepUtils.spanRegularFont(getContext(), getContext().getString(2131886343))
        bigContent.setTextViewText(2131362817, messageSpanned)
        bigContent.setTextViewText(2131362816, stepText)
        bigContent.setTextViewText(2131363255, checkTextSpanned)

        // The check text and the other view are mutually exclusive: exactly one of them is visible
        // in the big layout.
        bigContent.setViewVisibility(2131363255, if (hasCheckText) View.VISIBLE else View.GONE)
        bigContent.setViewVisibility(2131362897, if (hasCheckText) View.GONE else View.VISIBLE)

        // Font sizes
        val yesterdayStepsMax = DensityUtil.dpToPx(14F).toFloat()
        val titleTextMax = DensityUtil.dpToPx(12F).toFloat()
        val minTextSize = DensityUtil.dpToPx(10F).toFloat()

        // The width budget is the dimension resource minus padding on both sides: for example,
        // 300px with 16px padding leaves 268px. That width is passed to fitFontSizeDefault
        // together with the 12dp title size and a single line.
        if (hasCheckText) {
            // Fit the check text to one line within the available width
            val horizontalPaddingPx = DimenUtils.getDimension(getContext(), 2131165298)
            val maxTextWidthPx = DimenUtils.getDimension(getContext(), 2131165534) - horizontalPaddingPx * 2
            val fitSize = TextAutoSize.fitFontSizeDefault(maxTextWidthPx.toFloat(), titleTextMax, 1, checkTextString)
            bigContent.setTextViewTextSize(2131363255, TypedValue.COMPLEX_UNIT_PX, fitSize)
        }

        val screenWidthDp = DensityUtils.getScreenWidth(getContext())
        val isTest = NotificationUtils.isTrackingEnabled()
        // The ratio times the screen width is the first argument to fitFontSize. For example, a
        // width of 600 below Android S gives (600-480)/72*0.01+0.45 ≈ 0.467, so about 280.
        val ratio = textScaleForWidth(screenWidthDp)
        val baseTextSize = screenWidthDp * ratio
        val maxStepsSize = TextAutoSize.fitFontSize(baseTextSize, yesterdayStepsMax, minTextSize, 1, stepText)
        var maxTitleSize = TextAutoSize.fitFontSize(baseTextSize, titleTextMax, minTextSize, 1, messageSpanned)
        // Capping the title at the steps size means the message is never drawn larger than the
        // step count.
        if (maxTitleSize > maxStepsSize) {
            maxTitleSize = maxStepsSize
        }

        bigContent.setTextViewTextSize(2131362816, TypedValue.COMPLEX_UNIT_PX, maxStepsSize)
        bigContent.setTextViewTextSize(2131362817, TypedValue.COMPLEX_UNIT_PX, maxTitleSize)
        smallContent.setTextViewTextSize(2131362816, TypedValue.COMPLEX_UNIT_PX, maxStepsSize)
        smallContent.setTextViewTextSize(2131362817, TypedValue.COMPLEX_UNIT_PX, maxTitleSize)
        smallContent.setTextViewText(2131362817, messageSpanned)
        smallContent.setTextViewText(2131362816, stepText)

        // In the small view, only the check text's visibility follows hasCheckText.
        smallContent.setTextViewText(2131363255, checkTextSpanned)
        smallContent.setViewVisibility(2131363255, if (hasCheckText) View.VISIBLE else View.GONE)

        // When enabled, show the extra views and use black text
        if (isTest) {
            bigContent.setViewVisibility(2131363693, View.VISIBLE)
            bigContent.setViewVisibility(2131363692, View.VISIBLE)
            smallContent.setViewVisibility(2131363693, View.VISIBLE)
            smallContent.setViewVisibility(2131363692, View.VISIBLE)
            bigContent.setTextColor(2131362817, -0x1000000)
            bigContent.setTextColor(2131362816, -0x1000000)
            smallContent.setTextColor(2131362817, -0x1000000)
            smallContent.setTextColor(2131362816, -0x1000000)
            bigContent.setInt(2131362763, StringDecoder.decode("", ""), -0x1)
            smallContent.setInt(2131362763, StringDecoder.decode("", ""), -0x1)
        }

        // Tracking labels
        tagSuffix = "_" + (if (hasCheckText) StringDecoder.decode("", "") else StringDecoder.decode("", ""))
        val notifyCopyTag = if (UpgradeUserFlag.isUpgradeUser(getContext())) StringDecoder.decode("", "") else StringDecoder.decode("", "")
        // Because userTag lives in the companion, a setUserTag call changes the key of every
        // reminder configured afterwards.
        channelKey = "${FeatureFlags.reminderNotifyGroup}_${userTag}_$notifyCopyTag"
        builder.setExtras(NotificationUtils.trackExtrasWithEnd("notify_dreport_cover$tagSuffix", channelKey))

        // This is the same cached Intent used in onConfigBuilder; the boolean extra added here
        // stays on that object for any later user of it.
        val launchIntent = getLaunchIntent()
        launchIntent.putExtra(StringDecoder.decode("", ""), true)
        NotificationUtils.putTrackExtra(getContext(), builder, launchIntent, "notify_dreport_check$tagSuffix", channelKey)

        val pendingIntent = PendingIntent.getActivity(
            getContext(), 20, launchIntent, StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // Tapping the check text in either view opens the activity through request code 20.
        bigContent.setOnClickPendingIntent(2131363255, pendingIntent)
        smallContent.setOnClickPendingIntent(2131363255, pendingIntent)

        // Refresh the notification channel
        val vibration = StepHelper.vibratePattern
        // Reassigns the shared StepHelper channel from its previous value, as ProgressNotification
        // does.
        StepHelper.alertChannel =
            StepHelper.createAlertChannelWithSound(getContext(), StepHelper.alertChannel, StringDecoder.decode("", ""), vibration)

        builder
            .setSmallIcon(2131231100)
            .setContentTitle(messageSpanned)
            .setDefaults(1)
            .setAutoCancel(true)
            .setPriority(2)
            .setVibrate(vibration)
            .setCustomContentView(bigContent)
            .setCustomBigContentView(smallContent)

        // In tracking mode no decorated style is set, which leaves the custom views without the
        // system frame.
        if (!isTest) {
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }
        NotificationUtils.trackNotification(getContext(), 32)
    }

    /**
     * The event is logged after super.post returns; an exception from super.post skips it.
     */
    override fun post() {
        super.post()
        AnalyticsReporter.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    /**
     * Get cached launch intent (built at most once per notification)
     */
    fun getLaunchIntent(): Intent {
        // Unlike ProgressNotification's version, this one adds no timestamp, so its extras do not
        // depend on when it is first called.
        var intent = cachedIntent
        if (intent == null) {
            intent = createIntent()
            intent.putExtra(StringDecoder.decode("", ""), true)
            intent.putExtra(StringDecoder.decode("", ""), true)
            cachedIntent = intent
        }
        return intent
    }

    /**
     * Fraction of the screen width used for sizing the text, by width and API level
     */
    private fun textScaleForWidth(widthDp: Int): Float = when {
        // At or below 720, Android S and newer always use 0.55. Older versions use 0.45 up to 480,
        // then gain 0.01 per 72 units; for example, 624 gives 0.47.
        widthDp <= 720 -> when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> 0.55f
            widthDp <= 480 -> 0.45f
            else -> minOf(0.55f, (widthDp - 480f) / 72f * 0.01f + 0.45f)
        }
        else -> when {
            // Above 720, older versions use 0.55. Android S and newer start from 0.55 and gain
            // 0.01 per 72 units, capped at 0.65; for example, 864 gives 0.57, and 1440 or wider
            // gives 0.65.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> 0.55f
            else -> minOf(0.65f, (widthDp - 720f) / 72f * 0.01f + 0.55f)
        }
    }

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")

        /** Part of the tracking label passed with the notification events */
        private var userTag = StringDecoder.decode("", "")

        /**
         * The tag is shared by all instances; only reminders configured after this call use the
         * new value.
         */
        fun setUserTag(tag: String) {
            userTag = tag
        }

        /**
         * Records usage events only when a token is stored and no profile is set; the day-two
         * event is tried only when the day-one event was not newly recorded on this call.
         */
        fun recordDayReminders(ctx: Context) {
            val hasLogin = !StepUtils.isProfileSet(ctx) &&
                !TextUtils.isEmpty(PrefsReader.getString(ctx, PermissionKeys.USER_TOKEN.key, ""))
            if (!hasLogin) {
                return
            }

            // Day1/Day2 UV tracking
            val group = if (FeatureFlags.isDailyStepReminderEnabled(ctx)) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            val reporter = AnalyticsReporter
            val firstLoginKey = reporter.buildUvKey(StringDecoder.decode("", ""))
            val firstLogin = reporter.getCountByKey(ctx, firstLoginKey)

            val isDay1 = reporter.recordUvOnce(ctx, StringDecoder.decode("", ""), "day1_user_$group", firstLoginKey)
            // firstLogin is read before recordUvOnce runs; a zero value, or one on the same
            // calendar day as now, leaves the day-two event unrecorded.
            if (!isDay1 && firstLogin != 0L && !DateUtil.isSameDay(firstLogin, System.currentTimeMillis())) {
                reporter.recordUvOnce(ctx, StringDecoder.decode("", ""), "day2_user_$group", reporter.buildUvKey(StringDecoder.decode("", "")))
            }
        }

        /**
         * Records the daily reminder UV event when notifications are enabled and a token is stored
         */
        @JvmStatic
        fun updateReminderTime(ctx: Context) {
            // Either a disabled notification state or a false stored flag (true when unset) skips
            // recording.
            if (!StepUtils.isNotificationEnabled(ctx) ||
                !StepUtils.getBooleanSafe(ctx, StringDecoder.decode("", ""), true)
            ) {
                return
            }

            val token = PrefsReader.getString(ctx, PermissionKeys.USER_TOKEN.key, "")
            val hasLogin = !TextUtils.isEmpty(token)
            if (!hasLogin) {
                return
            }

            val reporter = AnalyticsReporter
            val firstAlarmKey = reporter.buildUvKey(StringDecoder.decode("", ""))
            val group = if (FeatureFlags.isDailyStepReminderEnabled(ctx)) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            // The group label depends on the daily reminder flag, so the event is split between
            // the two groups.
            reporter.recordDailyUv(ctx, StringDecoder.decode("", ""), group, firstAlarmKey)
        }

        /**
         * Internal: post reminder notification
         */
        private fun postReminder(context: Context, forceNoAnimation: Boolean) {
            if (!StepUtils.isNotificationEnabled(context)) return

            // Detect locale changes
            LanguageUtils.updateLocaleIfChanged(context)
            // This check runs after the locale update, so a false flag still refreshes the locale
            // before returning.
            if (!StepUtils.getBooleanSafe(context, StringDecoder.decode("", ""), true)) return

            // In debug mode with the debug flag set, the checks below are skipped
            if (!Constants.isDebug || !DebugAddStepActivity.forcedReport) {
                // Cleared on every pass that reaches this block, so a pending mark from an earlier
                // call lasts only until the next attempt gets this far.
                NotificationService.showReminderPending = false

                // Without today's loaded data, mark the reminder as pending
                if (!FeatureFlags.isReminderNotifyGroupA(context)) {
                    // Today's data counts as loaded only when the interval table exists and the
                    // last load key equals today's key.
                    val hasTodayData = IntervalTables.timestampsD != null &&
                        StepUtils.lastLoadTime == DateUtil.todayKey()
                    if (!hasTodayData) {
                        NotificationService.showReminderPending = true
                        return
                    }
                }

                // Weekday mask + once-per-day check
                val weekdayMask = StepUtils.getLongSafe(context, StringDecoder.decode("", ""), 127)
                // A zero mask has to be stored explicitly, since the default is 127; it ends the
                // call before any weekday check.
                if (weekdayMask == 0L) {
                    return
                }
                val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                val inWeekdayMask = StepUtils.isWeekdayChecked(context, dayOfWeek, weekdayMask)
                if (!inWeekdayMask) {
                    return
                }

                val lastReminderTime = StepUtils.getLongSafe(context, StringDecoder.decode("", ""), 0L)
                if (DateUtil.isSameDay(lastReminderTime, System.currentTimeMillis())) {
                    // Already posted today
                    return
                }
            }

            // Reached either when every check passes or when the debug forced-report switch
            // bypasses them.
            ReminderNotification(context, forceNoAnimation).post()
        }

        /**
         * Posts the reminder; on failure logs the error and retries without animation
         */
        fun showSafely(context: Context) {
            // Any exception triggers one retry without animation; the retry runs all the gates
            // again, and its own exception is not caught.
            try {
                postReminder(context, false)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.logException(context, StringDecoder.decode("", ""), e, false)
                postReminder(context, true)
            }
        }
    }
}
