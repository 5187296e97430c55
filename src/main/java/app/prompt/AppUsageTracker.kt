package app.prompt

import android.content.Context
import android.content.Intent
import android.util.Log
import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import app.util.AppLogger
import app.util.StepUtils

class AppUsageTracker {

    companion object {

        @JvmField
        val firstOpenKey: String = StringDecoder.decode("", "")
        @JvmField
        val openCountKey: String = StringDecoder.decode("", "")
        @JvmField
        val broadcastAction: String = StringDecoder.decode("", "")
        @JvmField
        val refreshAction: String = StringDecoder.decode("", "")
        @JvmField
        val tipAction: String = StringDecoder.decode("", "")
        private val tag: String = StringDecoder.decode("", "")
        private var enabled: Boolean = false

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * Gets timestamp of when we first saved it, or resets it.
         *
         * @param ctx context
         * @param `val` new timestamp value
         * @return timestamp of when it was first called
         */
        fun getOrSetTimestamp(ctx: Context, `val`: Long?): Long {
            var firstVal: Long = StepUtils.getOrSetLongCache(ctx, StringDecoder.decode("", ""), null, 0L)
            if (0L == firstVal) {
                firstVal = StepUtils.getOrSetLongCache(ctx, StringDecoder.decode("", ""), System.currentTimeMillis(), 0L)
                Log.d(tag, "set first: $firstVal")
            }

            if (-1L != firstVal && `val` != null) {
                Log.d(tag, StringDecoder.decode("", ""))
                StepUtils.getOrSetLongCache(ctx, StringDecoder.decode("", ""), `val`, 0L)
            }

            return firstVal
        }

        private fun sendLocalBroadcast(ctx: Context) {
            LocalBroadcaster.getInstance(ctx).sendBroadcast(Intent(StringDecoder.decode("", "")))
        }

        @JvmStatic
        fun resetState(ctx: Context) {
            getOrSetTimestamp(ctx, -1L)
            sendLocalBroadcast(ctx)
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        fun consumeEnabled(ctx: Context): Boolean {
            if (isEnabled()) {
                LocalBroadcaster.getInstance(ctx).sendBroadcast(Intent(StringDecoder.decode("", "")))
                setEnabled(false)
                return true
            }
            return false
        }

        /**
         * Counts how often the app was opened while the profile is not set.
         *
         * @param ctx context
         * @return false if the profile is already set, else true
         */
        fun recordAppOpen(ctx: Context): Boolean {
            if (StepUtils.isProfileSet(ctx)) {
                return false
            }
            var valOpenCount: Int = StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), null, 0)

            ++valOpenCount
            if (valOpenCount > 2) {
                return true
            }
            AppLogger.getInstance().d(tag, "recordOpenApp: $valOpenCount")
            StepUtils.getOrSetInt(ctx, StringDecoder.decode("", ""), valOpenCount, 0)
            return true
        }

        /**
         * Sends a local broadcast.
         *
         * @param ctx context
         */
        fun sendUpdateBroadcast(ctx: Context) {
            LocalBroadcaster.getInstance(ctx).sendBroadcast(Intent(StringDecoder.decode("", "")))
        }

        /**
         * Sends a local broadcast if tracking is enabled.
         *
         * @param ctx context
         */
        fun sendBroadcastIfAllowed(ctx: Context) {
            if (StepUtils.isTrackingEnabled()) {
                LocalBroadcaster.getInstance(ctx).sendBroadcast(Intent(StringDecoder.decode("", "")))
            }
        }
    }
}
