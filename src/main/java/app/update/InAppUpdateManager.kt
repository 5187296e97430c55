package app.update

import android.app.Application
import android.content.Context
import android.util.Log
import app.base.StringDecoder
import com.google.android.gms.tasks.Task
import com.google.android.play.core.install.InstallState

object InAppUpdateManager {

    private val TAG = StringDecoder.decode("", "")

    private val listeners = mutableListOf<InstallStateListener>()
    private var debugEnabled = false
    private var appUpdateManager: Y6.b_2? = null
    private var appContext: Context? = null

    var lastUpdateInfo: Y6.a_2? = null
        private set

    fun initialize(application: Application, debugMode: Boolean) {
        appContext = application
        debugEnabled = debugMode
        getAppUpdateManager(application)?.d { state ->
            onInstallStateChanged(state)
        }
    }

    fun getAppUpdateManager(context: Context): Y6.b_2? {
        if (appUpdateManager == null) {
            appUpdateManager = Y6.c.a(context.applicationContext)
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

    fun fetchUpdateInfoAndCache() {
        val context = appContext ?: return
        requestUpdateInfo(context, object : UpdateInfoCallback {
            override fun onUpdateInfoReceived(updateInfo: Y6.a_2?) {
                lastUpdateInfo = updateInfo
                dispatchUpdateInfoChanged(updateInfo)
            }
        })
    }

    fun fetchUpdateInfoAndNotify(callback: UpdateInfoCallback?) {
        val context = appContext ?: return
        requestUpdateInfo(context, object : UpdateInfoCallback {
            override fun onUpdateInfoReceived(updateInfo: Y6.a_2?) {
                lastUpdateInfo = updateInfo
                callback?.onUpdateInfoReceived(updateInfo)
            }
        })
    }

    private fun requestUpdateInfo(context: Context, callback: UpdateInfoCallback) {
        try {
            logDebug(StringDecoder.decode("", ""))
            val appUpdateManager = getAppUpdateManager(context)!!
            val task = appUpdateManager.c()
            val adapter: (Y6.a_2?) -> Unit = { updateInfo ->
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

    private fun invokeSuccess(adapter: (Y6.a_2?) -> Unit, result: Y6.a_2?) {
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

    fun completeUpdate() {
        try {
            val context = appContext ?: return
            getAppUpdateManager(context)?.b()
        } catch (error: Throwable) {
            logError(StringDecoder.decode("", ""), error)
        }
    }

    private fun onInstallStateChanged(state: InstallState) {
        logDebug(StringDecoder.decode("", "") + state)
        dispatchStateUpdate(state)
        when (state.c()) {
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

    private fun dispatchUpdateInfoChanged(updateInfo: Y6.a_2?) {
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
        val downloaded = state.a()
        val total = state.e()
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
