/*
 * Receives install events from InAppUpdateManager: onStateUpdate for every raw state, then one
 * status method, plus onUpdateInfoChanged after cached fetches.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.InstallState

interface InstallStateListener {
    fun onUpdateInfoChanged(updateInfo: AppUpdateInfo?)
    fun onStateUpdate(state: InstallState)
    fun onPending()
    fun onDownloading(bytesDownloaded: Long, totalBytesToDownload: Long)
    fun onDownloaded()
    fun onInstalling()
    fun onInstalled()
    fun onFailed()
    fun onCanceled()
}
