package app.update

import com.google.android.play.core.install.InstallState

interface InstallStateListener {
    fun onUpdateInfoChanged(updateInfo: Y6.a_2?)
    fun onStateUpdate(state: InstallState)
    fun onPending()
    fun onDownloading(bytesDownloaded: Long, totalBytesToDownload: Long)
    fun onDownloaded()
    fun onInstalling()
    fun onInstalled()
    fun onFailed()
    fun onCanceled()
}
