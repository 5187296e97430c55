/*
 * Process-wide singleton that owns one cached Play AppUpdateManager, fetches AppUpdateInfo from it
 * and fans install-state changes out to registered InstallStateListeners. initialize must run
 * first: it stores the application context that both fetch methods and completeUpdate need, and it
 * registers the install-state callback that drives onInstallStateChanged. Both fetch paths go
 * through requestUpdateInfo, which turns task success into the info and turns failure,
 * cancellation or an exception into null. Each fetch path stores the result in lastUpdateInfo
 * before passing it on. Logging stays silent unless debug mode was set at initialization.
 */
package app.update

import android.app.Application
import android.content.Context
import android.util.Log
import app.base.StringDecoder
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState

object InAppUpdateManager {

    private val TAG = StringDecoder.decode("", "")

    /**
     * addListener keeps this free of duplicates, and every dispatch method walks it in insertion
     * order.
     */
    private val listeners = mutableListOf<InstallStateListener>()
    private var debugEnabled = false
    /**
     * Created lazily by getAppUpdateManager and reused for the life of the process.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Null until initialize runs, and every method that reads it returns without effect while it
     * is null.
     */
    private var appContext: Context? = null

    /**
     * Holds the result of the latest fetch from either path. A failed, cancelled or throwing fetch
     * stores null, so a failure clears an earlier value.
     */
    var lastUpdateInfo: AppUpdateInfo? = null
        private set

    /**
     * Each call registers another install-state callback on the same cached manager, so calling it
     * twice delivers every state to listeners twice.
     */
    fun initialize(application: Application, debugMode: Boolean) {
        appContext = application
        debugEnabled = debugMode
        getAppUpdateManager(application)?.registerListener { state ->
            onInstallStateChanged(state)
        }
    }

    /**
     * Only the first caller's application context is used. Later calls return the cached instance
     * whatever context they pass.
     */
    fun getAppUpdateManager(context: Context): AppUpdateManager? {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
        }
        return appUpdateManager
    }

    fun addListener(listener: InstallStateListener) {
        if (!listeners.contains(listener)) {
            listeners += listener
        }
    }

    fun removeListener(listener: InstallStateListener) {
        listeners.remove(listener)
    }

    /**
     * The result goes to every registered InstallStateListener through onUpdateInfoChanged.
     */
    fun fetchUpdateInfoAndCache() {
        val context = appContext ?: return
        requestUpdateInfo(context, object : UpdateInfoCallback {
            override fun onUpdateInfoReceived(updateInfo: AppUpdateInfo?) {
                lastUpdateInfo = updateInfo
                dispatchUpdateInfoChanged(updateInfo)
            }
        })
    }

    /**
     * The result goes only to the given callback, not to listeners. If initialize has not run, the
     * callback is never invoked.
     */
    fun fetchUpdateInfoAndNotify(callback: UpdateInfoCallback?) {
        val context = appContext ?: return
        requestUpdateInfo(context, object : UpdateInfoCallback {
            override fun onUpdateInfoReceived(updateInfo: AppUpdateInfo?) {
                lastUpdateInfo = updateInfo
                callback?.onUpdateInfoReceived(updateInfo)
            }
        })
    }

    /**
     * Success passes the info through adapter, which logs a description first, while failure and
     * cancellation pass null. The complete listener only logs. A Task ends in exactly one of
     * success, failure or cancellation, so on this asynchronous path callback receives one value
     * per request.
     */
    private fun requestUpdateInfo(context: Context, callback: UpdateInfoCallback) {
        try {
            logDebug(StringDecoder.decode("", ""))
            val appUpdateManager = getAppUpdateManager(context)!!
            val task = appUpdateManager.appUpdateInfo
            val adapter: (AppUpdateInfo?) -> Unit = { updateInfo ->
                logDebug(UpdateChecks.describeUpdateInfo(updateInfo))
                callback.onUpdateInfoReceived(updateInfo)
            }
            task.addOnSuccessListener { result -> invokeSuccess(adapter, result) }
            task.addOnFailureListener { error -> reportFailure(callback, error) }
            task.addOnCanceledListener { reportCancel(callback) }
            task.addOnCompleteListener { completedTask -> reportComplete(completedTask) }
        } catch (error: Throwable) {
            logError(StringDecoder.decode("", ""), error)
            callback.onUpdateInfoReceived(null)
        }
    }

    private fun invokeSuccess(adapter: (AppUpdateInfo?) -> Unit, result: AppUpdateInfo?) {
        adapter(result)
    }

    private fun reportFailure(callback: UpdateInfoCallback, error: Exception) {
        logDebug(StringDecoder.decode("", "") + error)
        callback.onUpdateInfoReceived(null)
    }

    private fun reportCancel(callback: UpdateInfoCallback) {
        logDebug(StringDecoder.decode("", ""))
        callback.onUpdateInfoReceived(null)
    }

    private fun reportComplete(task: Task<*>) {
        logDebug(StringDecoder.decode("", ""))
    }

    /**
     * Public so UpdateFlowController logs under the same tag and switch. Nothing is written unless
     * initialize enabled debug mode.
     */
    fun logDebug(message: String) {
        if (debugEnabled) {
            Log.e(TAG, message)
        }
    }

    fun logError(message: String, error: Throwable) {
        if (debugEnabled) {
            Log.e(TAG, message, error)
        }
    }

    /**
     * Does nothing before initialize. Any exception from the manager is only logged, so callers
     * get no sign of failure.
     */
    fun completeUpdate() {
        try {
            val context = appContext ?: return
            getAppUpdateManager(context)?.completeUpdate()
        } catch (error: Throwable) {
            logError(StringDecoder.decode("", ""), error)
        }
    }

    /**
     * onStateUpdate fires for every state before the status-specific dispatch. Statuses not listed
     * below, such as 10, reach listeners only through onStateUpdate.
     */
    private fun onInstallStateChanged(state: InstallState) {
        logDebug(StringDecoder.decode("", "") + state)
        dispatchStateUpdate(state)
        when (state.installStatus()) {
            1 -> dispatchPending()
            2 -> dispatchDownloading(state)
            11 -> dispatchDownloaded()
            3 -> dispatchInstalling()
            4 -> dispatchInstalled()
            5 -> dispatchFailed()
            6 -> dispatchCanceled()
        }
    }

    private fun dispatchStateUpdate(state: InstallState) {
        for (listener in listeners) {
            listener.onStateUpdate(state)
        }
    }

    private fun dispatchUpdateInfoChanged(updateInfo: AppUpdateInfo?) {
        for (listener in listeners) {
            listener.onUpdateInfoChanged(updateInfo)
        }
    }

    private fun dispatchPending() {
        for (listener in listeners) {
            listener.onPending()
        }
    }

    private fun dispatchDownloading(state: InstallState) {
        // Both counters are read once so every listener sees the same pair, e.g. 512 and 2048.
        val downloaded = state.bytesDownloaded()
        val total = state.totalBytesToDownload()
        for (listener in listeners) {
            listener.onDownloading(downloaded, total)
        }
    }

    private fun dispatchDownloaded() {
        for (listener in listeners) {
            listener.onDownloaded()
        }
    }

    private fun dispatchInstalling() {
        for (listener in listeners) {
            listener.onInstalling()
        }
    }

    private fun dispatchInstalled() {
        for (listener in listeners) {
            listener.onInstalled()
        }
    }

    private fun dispatchFailed() {
        for (listener in listeners) {
            listener.onFailed()
        }
    }

    private fun dispatchCanceled() {
        for (listener in listeners) {
            listener.onCanceled()
        }
    }
}
