/*
 * Decides whether the heart-rate onboarding guide should be shown. isSupported requires both
 * GuideConfig.isHeartRateGuideEnabled and FeatureFlags.isFeature160, and only when it passes does
 * shouldShow look at DeviceUtils.hasHeartRateData and a stored flag read through
 * StepUtils.syncInt, where a stored 1 counts as set. The guide shows when either no heart-rate
 * data exists or the flag is unset. setFlag passes 1 for the same key only when the flag is not
 * yet set. Logging happens only when StepUtils.isNotRestricted() is true.
 */
package app.onboarding

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.config.GuideConfig
import util.DeviceUtils
import app.util.FeatureFlags
import app.util.StepUtils

object AccessChecker {

    @JvmField
    val TAG = StringDecoder.decode("", "")

    fun isSupported(ctx: Context): Boolean {
        if (!GuideConfig.isHeartRateGuideEnabled(ctx)) {
            if (StepUtils.isNotRestricted()) Log.i(TAG, StringDecoder.decode("", ""))
            return false
        }
        if (!FeatureFlags.isFeature160(ctx)) {
            if (StepUtils.isNotRestricted()) Log.i(TAG, StringDecoder.decode("", ""))
            return false
        }
        return true
    }

    @JvmStatic
    fun isFlagSet(ctx: Context): Boolean =
        StepUtils.syncInt(ctx, StringDecoder.decode("", ""), null, 0) == 1

    @JvmStatic
    fun setFlag(ctx: Context) {
        if (!isFlagSet(ctx)) {
            StepUtils.syncInt(ctx, StringDecoder.decode("", ""), 1, 0)
            if (StepUtils.isNotRestricted()) Log.i(TAG, StringDecoder.decode("", ""))
        }
    }

    @JvmStatic
    fun shouldShow(ctx: Context): Boolean {
        if (!isSupported(ctx)) {
            if (StepUtils.isNotRestricted()) Log.i(TAG, StringDecoder.decode("", ""))
            return false
        }
        val noDevice = !DeviceUtils.hasHeartRateData(ctx)
        val notSeen = !isFlagSet(ctx)
        val result = noDevice || notSeen
        if (StepUtils.isNotRestricted()) Log.i(TAG, "$result$noDevice$notSeen")
        return result
    }

}
