/*
 * Keeps preference-backed state and text choices for a water guide, plus analytics helpers in the
 * nested EventTracker. Most getters read a stored int or boolean through StepUtils under keys from
 * StringDecoder, and return a default when context is null. The in-memory guideShown flag is
 * recomputed by refreshGuideState from whether stored water data is non-empty, and several text
 * getters call it, so reading text also updates that flag. The stored guide mode picks both the
 * title here and the sound SoundPlayer.showHint plays.
 */
package app.feedback

import android.content.Context
import android.text.TextUtils
import app.analytics.Analytics
import app.base.StringDecoder
import app.config2.AbConfig
import app.config2.DateUtil
import permission.PermissionUtil
import app.util.AnalyticsReporter
import app.util.AppLogger
import app.util.DeviceChecks
import app.util.FeatureFlags
import app.util.LogUtils
import app.util.StepUtils
import app.util.ToastHelper
import com.meeple.stepsapp.R

object WaterGuideHelper {

    private var guideShown = false

    /**
     * getOrSetInt is called with null to read the count and with a value to store it. The count is
     * raised only while below 1, so it caps at 1: 0 becomes 1, and 1 stays 1.
     */
    fun addGuideCount(ctx: Context) {
        val current = StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), null, 0)
        if (current < 1) {
            val updated = current + 1
            AppLogger.getLogger()
                .debug(StringDecoder.decode("", ""), "addWaterGuideCount $updated")
            StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), updated, 0)
        }
    }

    /**
     * Subtracts one with no lower bound, so a count of 0 is stored as -1.
     */
    fun reduceGuideCount(ctx: Context) {
        val current = StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), null, 0) - 1
        AppLogger.getLogger().debug(StringDecoder.decode("", ""), "customWaterGuideCount $current")
        StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), current, 0)
    }

    fun isGuideShown() = guideShown

    /**
     * True only when the stored count is exactly 1.
     */
    fun isFirstGuide(ctx: Context): Boolean {
        val count = StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), null, 0)
        return 1 == count
    }

    /**
     * Three-way choice: the feature flag decides first, then the water switch picks between two
     * labels.
     */
    fun getGuideCategory(context: Context?): String {
        if (context == null) return ""
        return if (FeatureFlags.isFeature88(context)) {
            if (AbConfig.initWaterSwitch(context)) StringDecoder.decode("", "")
            else StringDecoder.decode("", "")
        } else StringDecoder.decode("", "")
    }

    fun getGuideText(ctx: Context): String {
        return if (PermissionUtil.isGranted(ctx, PermissionUtil.PermissionType.WATER))
            StringDecoder.decode("", "")
        else StringDecoder.decode("", "")
    }

    fun getTipText(context: Context?): String {
        if (context == null) return ""
        return if (AbConfig.initWaterSwitch(context))
            StringDecoder.decode("", "")
        else StringDecoder.decode("", "")
    }

    /**
     * Calls refreshGuideState, so it also updates guideShown as a side effect.
     */
    fun getHintText(context: Context?): String {
        if (context == null) return ""
        return if (PermissionUtil.isGranted(context, PermissionUtil.PermissionType.WATER)) {
            if (refreshGuideState(context)) StringDecoder.decode("", "")
            else StringDecoder.decode("", "")
        } else StringDecoder.decode("", "")
    }

    fun isGuideEnabled(context: Context?): Boolean {
        if (context == null) return false
        return StepUtils.getBooleanSafe(context, StringDecoder.decode("", ""), false)
    }

    /**
     * -1 is returned both for a null context and when no mode is stored.
     */
    fun getGuideMode(context: Context?): Int {
        if (context == null) return -1
        return StepUtils.getIntPref(context, StringDecoder.decode("", ""), -1)
    }

    /**
     * Mode -1 and any unknown mode give the same title as mode 2, matching the sound fallback in
     * SoundPlayer.showHint.
     */
    fun getGuideTitle(context: Context?): String {
        if (context == null) return ""
        val mode = getGuideMode(context)
        return when (mode) {
            -1 -> context.getString(R.string.water_guide3)
            0 -> context.getString(R.string.water_guide1)
            1 -> context.getString(R.string.water_guide2)
            2 -> context.getString(R.string.water_guide3)
            3 -> context.getString(R.string.water_guide4)
            else -> context.getString(R.string.water_guide3)
        }
    }

    /**
     * Reads a boolean preference that defaults to false; SoundPlayer.showHint checks it before
     * playing.
     */
    fun isGuideOn(context: Context?): Boolean {
        if (context == null) return false
        return StepUtils.getBooleanSafe(context, StringDecoder.decode("", ""), false)
    }

    /**
     * When feature 85 is off and water data exists, the stored int defaults to -1. On first use it
     * stores 1 or 0 from the permission, so later calls keep that answer even if the permission
     * changes.
     */
    fun getGuideSummary(ctx: Context): String {
        return if (!FeatureFlags.isFeature85(ctx)) {
            if (refreshGuideState(ctx)) {
                var result =
                    StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), null, -1)
                // Not stored yet: store whether the permission is granted.
                if (result == -1) {
                    result = StepUtils.getOrSetInt(
                        ctx,
                        StringDecoder.decode("", ""),
                        if (PermissionUtil.isGranted(ctx, PermissionUtil.PermissionType.WATER)) 1 else 0,
                        -1
                    )
                }
                if (result == 1) StringDecoder.decode("", "")
                else StringDecoder.decode("", "")
            } else StringDecoder.decode("", "")
        } else {
            if (AbConfig.initWaterSwitch(ctx))
                StringDecoder.decode("", "")
            else StringDecoder.decode("", "")
        }
    }

    /**
     * Passes count through to getOrSetInt and reports true when the stored value is 0 or less.
     * Example: an unset count reads as 0, and a count reduced from 0 reads as -1.
     */
    fun shouldShowGuide(ctx: Context, count: Int?): Boolean {
        val stored = StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), count, 0)
        return stored <= 0
    }

    // Updates the cached flag from whether water data has been stored.
    fun refreshGuideState(context: Context?): Boolean {
        setGuideShown(!TextUtils.isEmpty(StepUtils.getWaterNowData(context, null)))
        return isGuideShown()
    }

    fun markGuideShown(ctx: Context) {
        StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), 1, 0)
    }

    fun setGuideShown(shown: Boolean) {
        guideShown = shown
    }

    fun saveFlag(context: Context?, value: Boolean) {
        if (context == null) return
        StepUtils.saveBoolean(context, StringDecoder.decode("", ""), value)
    }

    /**
     * Ignores -1 so the unset default is never written as a real mode.
     */
    fun saveGuideMode(context: Context?, mode: Int) {
        if (context == null || mode == -1) return
        StepUtils.setIntPref(context, StringDecoder.decode("", ""), mode)
    }

    fun saveFlagSetting(context: Context?, value: Boolean) {
        if (context == null) return
        StepUtils.saveBoolean(context, StringDecoder.decode("", ""), value)
    }

    /**
     * Runs only when no water data is stored; it passes today's key as the second argument, where
     * refreshGuideState passes null.
     */
    fun saveLastTime(ctx: Context) {
        if (!refreshGuideState(ctx)) {
            StepUtils.getWaterNowData(ctx, DateUtil.todayKey().toString())
        }
    }

    fun clearGuideCache(context: Context?) {
        ToastHelper.showDuration(context)
    }

    /**
     * Labels are decoded once, when the object is first used.
     */
    object EventTracker {
        @JvmField val firstLabel = StringDecoder.decode("", "")
        @JvmField val secondLabel = StringDecoder.decode("", "")
        @JvmField val thirdLabel = StringDecoder.decode("", "")
        @JvmField val fourthLabel = StringDecoder.decode("", "")
        @JvmField val fifthLabel = StringDecoder.decode("", "")
        @JvmField val sixthLabel = StringDecoder.decode("", "")
        @JvmField val seventhLabel = StringDecoder.decode("", "")
        @JvmField val eighthLabel = StringDecoder.decode("", "")
        @JvmField val ninthLabel = StringDecoder.decode("", "")
        @JvmField val tenthLabel = StringDecoder.decode("", "")
        @JvmField val eleventhLabel = StringDecoder.decode("", "")
        @JvmField val twelfthLabel = StringDecoder.decode("", "")
        @JvmField val thirteenthLabel = StringDecoder.decode("", "")
        @JvmField val fourteenthLabel = StringDecoder.decode("", "")
        @JvmField val fifteenthLabel = StringDecoder.decode("", "")
        @JvmField val statsLabel = StringDecoder.decode("", "")
        @JvmField val seventeenthLabel = StringDecoder.decode("", "")
        @JvmField val eighteenthLabel = StringDecoder.decode("", "")
        @JvmField val nineteenthLabel = StringDecoder.decode("", "")
        @JvmField val twentiethLabel = StringDecoder.decode("", "")
        @JvmField val twentyFirstLabel = StringDecoder.decode("", "")
        @JvmField val twentySecondLabel = StringDecoder.decode("", "")
        @JvmField val twentyThirdLabel = StringDecoder.decode("", "")
        @JvmField val twentyFourthLabel = StringDecoder.decode("", "")

        /**
         * Builds a category_tip_hint string, which also refreshes guideShown through getHintText.
         * It sends a second event with the AB group suffix and the lowercase manufacturer only
         * when Analytics.logOnce returns true.
         */
        fun trackWaterStats(context: Context?) {
            if (context != null) {
                if (Analytics.logOnce(
                        context,
                        StringDecoder.decode("", ""), statsLabel,
                        "${getGuideCategory(context)}_${getTipText(context)}_${
                            getHintText(
                                context
                            )
                        }"
                    )
                ) {
                    AnalyticsReporter.logEvent(
                        context, StringDecoder.decode("", ""),
                        "" + app.config2.FeatureFlags.getAbGroupSuffix(context) + "_" + DeviceChecks.getLowerManufacturer()
                    )
                }
            }
        }

        /**
         * Forwards with an empty action string.
         */
        fun trackCategory(context: Context?, cate: String) {
            if (context != null) {
                trackEvent(context, cate, "")
            }
        }

        fun trackEvent(context: Context?, cate: String, action: String) {
            if (context != null) {
                LogUtils.logWithSuffix(context, cate, action, "")
            }
        }

        /**
         * Skips logging when context is null and otherwise forwards all three strings unchanged.
         */
        fun saveStat(context: Context?, name: String, value: String, key: String) {
            if (context != null) {
                Analytics.log(context, name, value, key)
            }
        }
    }
}
