/*
 * Launches the Play update flow for one activity through an Activity Result launcher and reports
 * how it ended. registerLauncher must run first, and startUpdate returns 2 without it. startUpdate
 * chooses a type and records it together with updateInProgress. The launcher's result callback
 * later reads that state to tell the FlexibleUpdateListener whether the flow succeeded, was
 * cancelled or failed.
 */
package app.update

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.base.StringDecoder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions

class UpdateFlowController {

    companion object {
        /**
         * Runs when the update screen returns. RESULT_OK and RESULT_CANCELED notify only while
         * updateInProgress is set and updateType is not 0, and they clear the flag so a repeated
         * result is ignored. Code 1 always reports failure, and other codes are dropped.
         */
        private fun onActivityResult(self: UpdateFlowController, result: ActivityResult) {
            InAppUpdateManager.logDebug(StringDecoder.decode("", "") + result)
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    if (self.updateInProgress) {
                        self.updateInProgress = false
                        val type = self.updateType
                        if (type != 0) {
                            self.listener?.onUpdateSucceeded(type == 2)
                        }
                    }
                }

                Activity.RESULT_CANCELED -> {
                    if (self.updateInProgress) {
                        self.updateInProgress = false
                        val type = self.updateType
                        if (type != 0) {
                            self.listener?.onUpdateCancelled(type == 2)
                        }
                    }
                }

                1 -> {
                    if (self.updateInProgress) {
                        self.updateInProgress = false
                    }
                    self.listener?.onUpdateFailed()
                }
            }
        }
    }

    /**
     * Set only by registerLauncher, and startUpdate refuses to run while it is null.
     */
    private var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    /**
     * Takes the launch result in startUpdate and is cleared by the first handled activity result.
     */
    private var updateInProgress = false
    // 0: no update flow, 1: immediate, 2: flexible
    private var updateType: Int = 0
    private var listener: FlexibleUpdateListener? = null

    /**
     * As with any registerForActivityResult call, this must run before the activity reaches
     * STARTED. Calling it again replaces the stored launcher.
     */
    fun registerLauncher(activity: ComponentActivity) {
        activityResultLauncher = activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            onActivityResult(this, it)
        }
    }

    fun setListener(listener: FlexibleUpdateListener) {
        this.listener = listener
    }

    fun isUpdateInProgress(): Boolean = updateInProgress

    /**
     * Returns 1 when the flow launched, and 4 when startUpdateFlow returned false or anything
     * threw.
     */
    fun startUpdate(
        context: Context,
        preferFlexible: Boolean,
        updateInfo: AppUpdateInfo
    ): Int {
        return try {
            InAppUpdateManager.logDebug(
                StringDecoder.decode("", "") +
                    if (preferFlexible) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            )
            if (activityResultLauncher == null) {
                InAppUpdateManager.logDebug(StringDecoder.decode("", ""))
                return 2 // launcher not registered
            }

            val type = determineUpdateType(preferFlexible, updateInfo)
            // Stored before the 0 check, so a refused call still overwrites the type an earlier
            // flow recorded.
            updateType = type
            if (type == 0) {
                InAppUpdateManager.logDebug(StringDecoder.decode("", ""))
                return 3 // no update flow possible
            }

            val isFlexible = type == 2
            val launchSucceeded = startUpdateFlow(
                context = context,
                isFlexible = isFlexible,
                updateInfo = updateInfo,
                upgradeLauncher = activityResultLauncher!!
            )
            // A refused launch clears the flag, so a stray result afterwards triggers no success
            // or cancel callback.
            updateInProgress = launchSucceeded
            if (launchSucceeded) 1 else 4
        } catch (error: Throwable) {
            InAppUpdateManager.logError(StringDecoder.decode("", ""), error)
            4
        }
    }

    /**
     * Returns 0, 1 or 2 by the stored-type convention. With preferFlexible true, immediate allowed
     * gives 2 and only flexible allowed gives 1. With preferFlexible false, flexible allowed gives
     * 1 and only immediate allowed gives 2.
     */
    fun determineUpdateType(preferFlexible: Boolean, updateInfo: AppUpdateInfo): Int {
        val updateAvailable = UpdateChecks.isUpdateAvailable(updateInfo)
        val immediateAllowed = UpdateChecks.isImmediateAllowed(updateInfo)
        val flexibleAllowed = UpdateChecks.isFlexibleAllowed(updateInfo)
        if (!updateAvailable || !immediateAllowed && !flexibleAllowed) {
            return 0 // no update flow
        }
        return if (preferFlexible) {
            if (immediateAllowed) 2 else 1
        } else {
            if (flexibleAllowed) 1 else 2
        }
    }

    private fun startUpdateFlow(
        context: Context,
        isFlexible: Boolean,
        updateInfo: AppUpdateInfo,
        upgradeLauncher: ActivityResultLauncher<IntentSenderRequest>
    ): Boolean {
        // isFlexible true becomes the value 0 and false becomes 1. The same value is checked with
        // isUpdateTypeAllowed and passed to AppUpdateOptions, and the method returns false when it
        // is not allowed.
        val updateType = if (isFlexible) 0 else 1
        if (!updateInfo.isUpdateTypeAllowed(updateType)) {
            InAppUpdateManager.logDebug(StringDecoder.decode("", ""))
            return false
        }
        val appUpdateManager = InAppUpdateManager.getAppUpdateManager(context) ?: return false
        val options = AppUpdateOptions.newBuilder(updateType).build()
        // Returns the Play library's report of whether the flow started. The outcome arrives later
        // through the launcher callback.
        return appUpdateManager.startUpdateFlowForResult(updateInfo, upgradeLauncher, options)
    }
}
