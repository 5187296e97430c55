/*
 * Builds and posts a custom-layout notification that shows today's step count against the goal.
 * The companion's showSafely runs showNow, which first checks that notifications are enabled and,
 * outside debug, that ScoreMessage allows a prompt. It then reads today's steps and goal, renders
 * a progress bitmap and posts a new instance holding that snapshot. On the instance,
 * onConfigBuilder cancels the old notification and sets the click intent, while
 * onConfigCustomLayout fills the small and big RemoteViews, styling and alert channel.
 */
package app.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.base.StringDecoder
import app.config2.FeatureFlags
import app.util.AnalyticsReporter
import app.util.AppLogger
import app.util.LocaleUtils as LanguageUtils
import app.util.LogUtils
import app.util.NotificationUtils
import app.util.ScoreMessage
import app.util.StepHelper
import app.util.StepUtils
import app.render.BitmapRenderer
import app.notification.BaseNotification
import app.notification.NotificationIds

/**
 * Notification showing the step progress toward the goal.
 */
class ProgressNotification(
    context: Context,
    private val progressBitmap: Bitmap?,
    private val steps: Int,
    private val goal: Int,
    private val forceNoAnimation: Boolean
) : BaseNotification(context, NotificationIds.Type.PROGRESS, 37, StringDecoder.decode("", "")) {

    /**
     * Filled on the first getLaunchIntent call and reused afterwards, so every caller gets the
     * same Intent object.
     */
    private var cachedIntent: Intent? = null

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")

        /** Shows progress notification */
        @JvmStatic
        fun show(context: Context) {
            // Always passes isDebug = false, so the rating-prompt check in showNow applies.
            showSafely(context)
        }

        private fun showNow(context: Context, isDebug: Boolean, forceNoAnimation: Boolean) {
            val applicationContext = context.applicationContext
            if (!StepUtils.isNotificationEnabled(applicationContext)) {
                if (StepUtils.isNotRestricted()) {
                    AppLogger.getInstance().log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                return
            }

            LanguageUtils.updateLocaleIfChanged(context)
            // Outside debug, the notification is dropped when ScoreMessage reports no prompt; a
            // debug call skips only this check, not the enabled check above.
            if (!isDebug && !ScoreMessage.shouldShowRatingPrompt(applicationContext)) {
                if (StepUtils.isNotRestricted()) {
                    AppLogger.getInstance().log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                return
            }

            val steps = StepUtils.todaySteps
            val goal = StepUtils.getGoal(applicationContext)
            if (StepUtils.isNotRestricted()) {
                AppLogger.getInstance().log(context, StringDecoder.decode("", ""), "realShow: steps=$steps, goal=$goal, isDebug=$isDebug, forceNoAnim=$forceNoAnimation")
            }

            // The bitmap may be null; onConfigCustomLayout then leaves the image views untouched
            // instead of failing.
            val bitmap = BitmapRenderer.createProgressBitmap(applicationContext!!, steps, goal)
            if (StepUtils.isNotRestricted()) {
                AppLogger.getInstance().log(context, StringDecoder.decode("", ""), "realShow: bitmap=" + (if (bitmap != null) StringDecoder.decode("", "") else StringDecoder.decode("", "")))
            }

            // Steps and goal are read once here, so the notification shows the values of this
            // moment.
            ProgressNotification(context, bitmap, steps, goal, forceNoAnimation).post()

            if (StepUtils.isNotRestricted()) {
                AppLogger.getInstance().log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }

        /**
         * Shows the notification; on failure logs the error and retries without animation
         */
        fun showSafely(context: Context, isDebug: Boolean = false) {
            // A failure in the first attempt triggers exactly one retry with animation forced off;
            // an exception from the retry is not caught and reaches the caller.
            try {
                showNow(context, isDebug, false)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.logException(context, StringDecoder.decode("", ""), e, false)
                showNow(context, isDebug, true)
            }
        }
    }

    /**
     * Get cached launch intent (built at most once per notification)
     */
    private fun getLaunchIntent(): Intent {
        // The timestamp extra therefore records when the intent was first built, not when it was
        // last requested.
        var intent = cachedIntent
        if (intent == null) {
            intent = createIntent()
            intent.putExtra(StringDecoder.decode("", ""), 3072)
            intent.putExtra(StringDecoder.decode("", ""), true)
            intent.putExtra(StringDecoder.decode("", ""), System.currentTimeMillis())
            cachedIntent = intent
        }
        return intent
    }

    override fun onConfigBuilder(builder: NotificationCompat.Builder) {
        super.onConfigBuilder(builder)

        // Cancels any posted notification with id 37 (the same id given to the base constructor
        // and to trackNotification) before the new one is configured.
        NotificationManagerCompat.from(getContext()).cancel(37)
        val launchIntent = getLaunchIntent()
        NotificationUtils.trackIntent(
            getContext(), builder, launchIntent,
            StringDecoder.decode("", ""), StringDecoder.decode("", "")
        )
        // Request code 38 keeps this PendingIntent apart from the 8 and 20 used by
        // ReminderNotification; FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        builder.setContentIntent(
            PendingIntent.getActivity(
                getContext(), 38, launchIntent, StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        )
    }

    override fun onConfigCustomLayout(builder: NotificationCompat.Builder) {
        // 🔹 Step 0: Pick the animated layout unless animation is disabled
        val isAnimEnabled = FeatureFlags.isNotificationAnimationEnabled(getContext())
        // The animated layout is used only when the feature flag is on and this instance is not
        // the no-animation retry.
        val contentLayoutRes = if (isAnimEnabled && !forceNoAnimation) {
            2131559023
        } else {
            2131559024
        }

        // 🔹 Step 1: Build small RemoteViews
        val smallContent = RemoteViews(StringDecoder.decode("", ""), 2131559022)

        // 🔹 Step 2: Build big RemoteViews
        val bigContent = RemoteViews(StringDecoder.decode("", ""), contentLayoutRes)

        // The formatted step number is the single format argument for the title string resource.
        val args = arrayOfNulls<Any>(1)
        args[0] = StepUtils.formatNumber(getContext(), steps.toDouble())
        val stepsTitle = getContext().getString(2131886406, *args)

        val message = ScoreMessage.buildMessage(getContext(), steps, goal)
        val shareSpanned: Spanned? = StepUtils.spanBoldFont(getContext(), getContext().getString(2131886342))

        if (StepUtils.isNotRestricted()) {
            Log.d(TAG, "onConfigCustomLayout: title=" + stepsTitle + "" + message.key + ", body=" + message.text)
        }

        // One Icon built from the bitmap is shared by both views; with a null bitmap the image
        // view keeps whatever its layout defines.
        progressBitmap?.let { bmp ->
            val icon = Icon.createWithBitmap(bmp)
            smallContent.setImageViewIcon(2131363445, icon)
            bigContent.setImageViewIcon(2131363445, icon)
        }

        // The small and big views get identical title, key and text; only the big view also gets
        // the bold share text.
        smallContent.setTextViewText(2131363288, stepsTitle)
        smallContent.setTextViewText(2131364319, message.key)
        smallContent.setTextViewText(2131363093, message.text)

        bigContent.setTextViewText(2131363288, stepsTitle)
        bigContent.setTextViewText(2131364319, message.key)
        bigContent.setTextViewText(2131363093, message.text)

        bigContent.setTextViewText(2131364244, shareSpanned)

        // When enabled, show the extra views and use black text
        val isTest = NotificationUtils.isTrackingEnabled()
        if (isTest) {
            smallContent.setViewVisibility(2131363693, View.VISIBLE)
            smallContent.setViewVisibility(2131363692, View.VISIBLE)
            bigContent.setViewVisibility(2131363693, View.VISIBLE)
            bigContent.setViewVisibility(2131363692, View.VISIBLE)
            smallContent.setTextColor(2131363288, -0x1000000)
            smallContent.setTextColor(2131364319, -0x1000000)
            smallContent.setTextColor(2131363093, -0x1000000)
            bigContent.setTextColor(2131363288, -0x1000000)
            bigContent.setTextColor(2131364319, -0x1000000)
            bigContent.setTextColor(2131363093, -0x1000000)
            smallContent.setInt(2131362763, StringDecoder.decode("", ""), -1)
            bigContent.setInt(2131362763, StringDecoder.decode("", ""), -1)
        }

        // Refresh the notification channel
        val vibration = StepHelper.vibratePattern
        // The previous alertChannel is passed in and the result is stored back into the shared
        // StepHelper field, so each notification builds on the last value.
        StepHelper.alertChannel = StepHelper.createAlertChannelWithSound(getContext(), StepHelper.alertChannel, StringDecoder.decode("", ""), vibration)

        NotificationUtils.trackNotification(getContext(), 37)

        // The same vibration pattern goes to both the channel and the builder, so they agree.
        builder
            .setSmallIcon(2131231100)
            .setContentTitle(stepsTitle)
            .setDefaults(1)
            .setAutoCancel(true)
            .setPriority(2)
            .setVibrate(vibration)
            .setGroup(StringDecoder.decode("", ""))
            .setExtras(NotificationUtils.trackExtras(StringDecoder.decode("", "")))
            .setCustomContentView(smallContent)
            .setCustomBigContentView(bigContent)

        // In tracking mode the decorated style is left off, so the custom views are drawn without
        // the system frame.
        if (!isTest) {
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }

        AnalyticsReporter.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

}
