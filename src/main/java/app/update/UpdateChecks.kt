/*
 * Stateless predicates and a log formatter over AppUpdateInfo, each comparing the raw integer
 * codes that AppUpdateInfo returns. InAppUpdateManager uses describeUpdateInfo to log every
 * fetched result. UpdateFlowController uses the availability and allowed-type checks to choose a
 * flow.
 */
package app.update

import app.base.StringDecoder
import com.google.android.play.core.appupdate.AppUpdateInfo

object UpdateChecks {

    fun isImmediateAllowed(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.isUpdateTypeAllowed(0)

    fun isFlexibleAllowed(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.isUpdateTypeAllowed(1)

    fun isDownloaded(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.installStatus() == 11

    /**
     * True only when availability is 2 and at least one of the two allowed-type checks passes. For
     * example, availability 2 with only type 1 allowed gives true.
     */
    fun isUpdateAllowed(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.updateAvailability() == 2 &&
            (isFlexibleAllowed(updateInfo) || isImmediateAllowed(updateInfo))

    /**
     * Builds one line of alternating labels and values. A null argument yields a single label.
     * Otherwise the line ends with downloaded and total bytes joined by a slash, e.g. 512/2048.
     */
    fun describeUpdateInfo(info: AppUpdateInfo?): String = buildString {
        if (info == null) {
            append(StringDecoder.decode("", ""))
            return@buildString
        }
        append(StringDecoder.decode("", ""))
        append(describeAvailability(info.updateAvailability()))
        append(StringDecoder.decode("", ""))
        append(info.availableVersionCode())
        append(StringDecoder.decode("", ""))
        append(info.updatePriority())
        append(StringDecoder.decode("", ""))
        append(info.isUpdateTypeAllowed(1))
        append(StringDecoder.decode("", ""))
        append(info.isUpdateTypeAllowed(0))
        append(StringDecoder.decode("", ""))
        append(describeInstallStatus(info.installStatus()))
        append(StringDecoder.decode("", ""))
        append(info.bytesDownloaded())
        append("/")
        append(info.totalBytesToDownload())
    }

    fun isDownloading(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.installStatus() == 2

    fun isInstalling(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.installStatus() == 3

    fun isPending(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.installStatus() == 1

    fun isUpdateAvailable(updateInfo: AppUpdateInfo): Boolean =
        updateInfo.updateAvailability() == 2

    /**
     * Codes other than those listed fall to the else label instead of throwing.
     */
    private fun describeAvailability(value: Int): String = when (value) {
        1 -> StringDecoder.decode("", "")
        2 -> StringDecoder.decode("", "")
        3 -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }

    /**
     * Any status not listed falls to the else label, just as in describeAvailability.
     */
    private fun describeInstallStatus(value: Int): String = when (value) {
        1 -> StringDecoder.decode("", "")
        2 -> StringDecoder.decode("", "")
        3 -> StringDecoder.decode("", "")
        4 -> StringDecoder.decode("", "")
        5 -> StringDecoder.decode("", "")
        6 -> StringDecoder.decode("", "")
        10 -> StringDecoder.decode("", "")
        11 -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }
}
