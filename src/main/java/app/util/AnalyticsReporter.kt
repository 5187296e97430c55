/*
 * Records analytics events through LogUtils, EventLogger and AnalyticsLogger, and uses Analytics
 * preferences to stop repeats. A once-only event stores a timestamp under a "uv_" key, or under a
 * key the caller supplies, and fires only while that stored value is zero. A daily event stores
 * under a "dau_" key and fires again once the stored time falls on an earlier day. The pair
 * helpers join two values with "_" and then delegate. page_show is debounced through a Runnable
 * cached on the activity, and subscription events wait for a BillingManager check before they are
 * logged.
 */
package app.util

import ads.policy.AnalyticsLogger
import app.util.EventLogger
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.config2.DateUtil
import app.analytics.Analytics
import steptracker.stepcounter.pedometer.AdBaseActivity
import java.util.Calendar
import java.util.Locale

object AnalyticsReporter {

    /** The object itself, for callers that read `AnalyticsReporter.instance`. */
    @JvmField
    val instance = this

    /**
     * 延迟上报 page_show，重复调用时重新计时
     */
    fun schedulePageShow(activity: AdBaseActivity?) {
        val window = activity?.window
        val decorView = if (window != null) window.decorView else null
        if (activity != null && decorView != null) {
            val task = activity.pendingTask
            // The cached Runnable is reused so that removeCallbacks cancels the earlier post.
            // Rapid calls therefore produce one page_show, 286 ms after the last call.
            if (task != null) {
                decorView.removeCallbacks(task)
            } else {
                activity.pendingTask = Runnable { sendPageShow(activity) }
            }

            val nextTask = activity.pendingTask
            if (nextTask != null) {
                // adLoaded stays true while a post is pending, and sendPageShow sets it back to
                // false when the Runnable runs.
                activity.adLoaded = true
                decorView.postDelayed(nextTask, 286L)
            }
        }
    }

    /**
     * This removes only the pending post. The cached Runnable stays in place for the next
     * schedulePageShow.
     */
    fun cancelPageShow(activity: AdBaseActivity?) {
        val window = activity?.window
        val decorView = if (window != null) window.decorView else null
        if (activity != null && decorView != null) {
            val task = activity.pendingTask
            if (task != null) {
                decorView.removeCallbacks(task)
            }
        }
    }

    /**
     * 记录只触发一次的事件，key 前缀为 "uv_"
     */
    fun recordUvEvent(context: Context?, category: String, content: String): Boolean {
        return recordUvOnce(context, category, content, "")
    }

    /**
     * 记录只触发一次的事件（自定义 uvKey 版本，uvKey 为空时使用 "uv_" 前缀的 key）
     */
    fun recordUvOnce(context: Context?, category: String, content: String, uvKey: String): Boolean {
        if (context != null) {
            val pref = Analytics.getPreferences(context)
            // An empty uvKey falls back to "uv_" + category + "_" + content, which is the key that
            // getCount and isFirstOccurrence read. A non-empty uvKey is used as it is, with no
            // prefix.
            val key = uvKey.ifEmpty { buildUvKey(category + "_" + content) }
            val count = pref.getLong(key, 0L)
            // Any stored value above zero means the event already fired, so it is logged at most
            // once while the key stays stored.
            if (count <= 0) {
                pref.edit().putLong(key, System.currentTimeMillis()).apply()
                LogUtils.logWithExtra(context, category, content)
                return true
            }
            return false
        }
        return false
    }

    /**
     * 记录带后缀的 UV 事件（便捷方法：自动拼接 value1_value2 作为 uvKey）
     */
    fun recordUvPairOnce(context: Context?, category: String, value1: String, value2: String = ""): Boolean {
        // Example: value1 "a" with value2 "" gives the content "a" but the key "uv_a_", because
        // the key always joins both values.
        return recordUvOnce(
            context,
            category,
            if (!value1.isBlank() && !value2.isBlank()) value1 + "_" + value2 else if (!value1.isBlank()) value1 else "",
            buildUvKey(value1 + "_" + value2)
        )
    }

    /**
     * 记录带后缀的 UV 事件（自定义 uvKey 版本）
     */
    fun recordUvPairWithKey(context: Context?, category: String, value1: String, value2: String, uvKey: String): Boolean {
        val content = if (!value1.isBlank() && !value2.isBlank()) value1 + "_" + value2 else if (value1.isBlank()) "" else value1
        return recordUvOnce(context, category, content, uvKey)
    }

    /**
     * 记录每日只触发一次的事件
     * 使用独立的 dau_ 前缀 key
     *
     * @return true 表示本次记录成功（今天第一次触发），false 表示今天已经触发过
     */
    fun recordDailyUv(context: Context?, category: String, content: String, uvKey: String): Boolean {
        if (context != null) {
            val pref = Analytics.getPreferences(context)
            // Unlike recordUvOnce, this method always adds the "dau_" prefix to uvKey and never
            // replaces an empty uvKey.
            val key = buildDailyKey(uvKey)
            val lastTime = pref.getLong(key, 0L)
            val now = Calendar.getInstance().timeInMillis
            // Zero means the event was never logged. Otherwise DateUtil.isSameDay compares the
            // stored time with now, so the first call on each new day logs the event and
            // overwrites the timestamp.
            if (lastTime == 0L || !DateUtil.isSameDay(lastTime, now)) {
                pref.edit().putLong(key, now).apply()
                LogUtils.logWithExtra(context, category, content)
                return true
            }
            return false
        }
        return false
    }

    /**
     * 便捷方法：自动拼接 value1 + value2 作为 content 和 uvKey，调用 recordDailyUv
     */
    fun recordDailyUvPair(context: Context?, category: String, value1: String = "", value2: String = ""): Boolean {
        // joinKey adds no prefix, so values "a" and "b" end up stored under "dau_a_b".
        return recordDailyUv(
            context,
            category,
            if (!value1.isBlank() && !value2.isBlank()) value1 + "_" + value2 else if (!value1.isBlank()) value1 else "",
            joinKey(value1, value2)
        )
    }

    /**
     * 构建每日唯一 key（dau_ 前缀，区别于普通 uv_ 前缀）
     */
    private fun buildDailyKey(dauKey: String): String {
        return "dau_$dauKey"
    }

    /**
     * 每次触发都上报事件
     */
    fun logEvent(context: Context?, category: String, content: String) {
        if (context != null) {
            LogUtils.logWithExtra(context, category, content)
        }
    }

    fun logEventPair(context: Context?, category: String, value1: String, value2: String) {
        // The content is "a_b" when both values are non-blank and "a" when only value1 is. It is
        // "" whenever value1 is blank, even if value2 is not.
        val content = if (!value1.isBlank() && !value2.isBlank()) value1 + "_" + value2 else if (value1.isBlank()) "" else value1
        logEvent(context, category, content)
    }

    fun logAction(context: Context?, action: String) {
        if (context != null) {
            EventLogger.logEvent(context, action)
        }
    }

    /**
     * 检查订阅状态后记录事件（每次触发都上报，使用 AnalyticsLogger）
     */
    fun checkAndLogSubStatus(context: Context?, eventName: String, key: String, value: String, callback: (Boolean) -> Unit) {
        // A null context reports false without any billing check. Otherwise the callback receives
        // true only after the check result has been logged.
        if (context == null) {
            callback.invoke(false)
            return
        }
        BillingManager().check(context) { status ->
            logSubStatus(context, eventName, key, value, callback, status)
        }
    }

    private fun logSubStatus(context: Context, eventName: String, paramKey: String, paramValue: String, callback: (Boolean) -> Unit, purchaseResult: BillingManager.PurchaseResult) {
        val bundle = Bundle()
        bundle.putString(paramKey, paramValue)
        // The status from the billing check is sent as "sub_status" next to the caller's own
        // parameter.
        bundle.putString("sub_status", purchaseResult.status)
        AnalyticsLogger.logEvent(context, eventName, bundle)
        // When this check passes, the same line, shaped like "evt, sub_status_x, k_v", also goes
        // to Logcat and to DebugLogger's file.
        if (StepUtils.isNotRestricted()) {
            Log.e("GAUtils", String.format(Locale.getDefault(), "%s, %s_%s, %s_%s", eventName, "sub_status", purchaseResult.status, paramKey, paramValue))
            DebugLogger.getInstance().logToFile(context, String.format(Locale.getDefault(), "%s, %s_%s, %s_%s", eventName, "sub_status", purchaseResult.status, paramKey, paramValue))
        }
        callback.invoke(true)
    }

    private fun sendPageShow(activity: AdBaseActivity) {
        activity.adLoaded = false
        // page_show is logged only if canInteract() still holds when the delayed Runnable runs.
        if (activity.canInteract()) {
            EventLogger.logEvent(activity, "page_show")
        }
    }

    fun buildUvKey(key: String): String {
        return "uv_$key"
    }

    /**
     * This reads the value stored by recordUvEvent. That value is a first-fire timestamp rather
     * than a tally, and 0 means the event never fired or the context is null.
     */
    fun getCount(context: Context?, category: String, content: String = ""): Long {
        return if (context != null) {
            Analytics.getPreferences(context).getLong("uv_${category}_${content}", 0L)
        } else {
            0L
        }
    }

    /**
     * Use this for keys stored as they are, such as a custom uvKey or a "dau_" key.
     */
    fun getCountByKey(context: Context?, key: String): Long {
        return if (context != null) {
            Analytics.getPreferences(context).getLong(key, 0L)
        } else {
            0L
        }
    }

    /**
     * This only reads the stored value; unlike recordUvEvent, it does not mark the event as seen.
     */
    fun isFirstOccurrence(context: Context?, category: String, content: String): Boolean {
        return context != null && Analytics.getPreferences(context).getLong("uv_${category}_${content}", 0L) <= 0L
    }

    /**
     * 拼接两个值作为唯一标识 key：category_content
     */
    fun joinKey(category: String, content: String): String {
        return category + "_" + content
    }
}
