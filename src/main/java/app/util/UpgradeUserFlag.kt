/*
 * Decides once per process, from the first installed version reported by StepUtils, whether the
 * user counts as an upgrade user, and caches that answer in upgradeUser.
 */
package app.util

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.constants.Prefs

class UpgradeUserFlag {
    companion object UpgradeChecker {
        private var upgradeUser: Boolean? = null

        fun isUpgradeUser(context: Context?): Boolean {
            // A null cache means the answer has not been computed yet, so the version lookup runs
            // only on the first call.
            if (upgradeUser == null) {
                val firstVersion = StepUtils.getFirstVersion(context)
                // 首次安装版本低于 164（且不为 -1）视为升级用户
                val isNewUser = firstVersion >= 164 || -1 == firstVersion
                upgradeUser = !isNewUser
                if (StepUtils.isNotRestricted()) {
                    Log.e(StringDecoder.decode("", ""), "firstVersion= $firstVersion, isUpgradeUser= $upgradeUser")
                }
            }
            // In debug mode, a stored boolean preference can force true without changing the
            // cached value.
            if (StepUtils.isDebugMode() && Prefs.readBoolean(context!!, StringDecoder.decode("", ""))) {
                return true
            }
            return upgradeUser!!
        }
    }
}
