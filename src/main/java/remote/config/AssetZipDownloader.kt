/*
 * Downloads a resource zip into a folder under the app's files directory and unpacks it there,
 * unless that folder already holds files. Subclasses supply the URL prefix, folder name and log
 * tag, and may hook in before a download, after a successful unpack, and on failure.
 * preDownloadAchRes sets a busy flag and starts checkAndDownload with a RetryCallback. An
 * HttpDownloadTask on its own thread fetches the zip, then a ZipExtractThread unpacks it.
 * UnzipCallback deletes the zip and reports success, and RetryCallback clears the busy flag on a
 * result or when it gives up after an error.
 */
package remote.config

import app.base.StringDecoder
import app.support.ZipExtractor.ExtractListener
import ads.policy.NetworkChecker
import app.config.ZipExtractThread
import app.util.AppSettings
import download.DownloadListenerAdapter
import download.HttpDownloadTask
import android.content.Context
import android.util.Log
import java.io.File

abstract class AssetZipDownloader {

    /**
     * Busy flag that stops a second download from starting while one runs; RetryCallback clears it
     * through setDownloading.
     */
    private var isDownloadingAchResZip = false

    /**
     * Gets the outcome of one check: onResult(false) when files were already cached,
     * onResult(true) after a finished unzip, and onError with a message on any failure.
     */
    interface ResultListener {
        fun onResult(success: Boolean)
        fun onError(msg: String?)
    }

    abstract fun getTag(): String

    abstract fun getFilePrefix(): String

    abstract fun getFolderName(): String

    open fun onBeforeDownload(ctx: Context) {}

    open fun onAfterDownload(ctx: Context) {}

    open fun onDownloadFailed(ctx: Context) {}

    fun preDownloadAchRes(context: Context) {
        // A repeat call while busy only returns, logging first when AppSettings.isNotRestricted()
        // is true.
        if (isDownloadingAchResZip) {
            if (!AppSettings.isNotRestricted()) return
            Log.e(getLogTag(), "preDownloadAchResZip already is downloading")
            return
        }
        val appCtx = context.applicationContext
        onBeforeDownload(appCtx)
        // A one-element array lets RetryCallback count attempts across restarts by changing the
        // shared slot.
        val retryCount = intArrayOf(0)
        if (NetworkChecker.isNetworkConnected(appCtx)) {
            isDownloadingAchResZip = true
            if (AppSettings.isNotRestricted()) {
                Log.e(getLogTag(), "preDownloadAchResZip downloadZip")
            }
            startDownload(appCtx, retryCount)
        } else {
            // With no network, no download is tried and the failure hook runs at once.
            isDownloadingAchResZip = false
            if (AppSettings.isNotRestricted()) {
                Log.e(getLogTag(), "preDownloadAchResZip  NO NETWORK!")
            }
            onDownloadFailed(appCtx)
        }
    }

    private fun getLogTag(): String = getTag()

    fun getResourceDir(ctx: Context): File {
        // The folder is filesDir/<folder name>, created on first use; mkdirs is tried again if the
        // path is still not a directory.
        val dir = File("${ctx.filesDir}${File.separator}${getFolderName()}")
        if (!dir.exists()) {
            dir.mkdirs()
            if (!dir.isDirectory) {
                dir.mkdirs()
            }
        }
        return dir
    }

    fun getResourceDirPath(ctx: Context): String = getResourceDir(ctx).absolutePath

    private fun startDownload(ctx: Context, retryCount: IntArray) {
        checkAndDownload(ctx, RetryCallback(retryCount, this, ctx))
    }

    private fun checkAndDownload(ctx: Context, listener: ResultListener) {
        try {
            // Any entry in the resource folder counts as cached and skips the download.
            if (hasCachedFiles(ctx)) {
                if (AppSettings.isNotRestricted()) {
                    Log.e(getLogTag(), "文件已经下载，结束检查")
                }
                // false means nothing was downloaded; RetryCallback ignores the value and only
                // clears the busy flag.
                notifyResult(listener, false)
            } else {
                downloadZip(ctx, listener)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            val errMsg = e.message ?: ""
            notifyError(listener, errMsg)
            onDownloadFailed(ctx)
        }
    }

    /**
     * True only when the folder can be listed and has at least one entry; subclasses may override
     * this check.
     */
    open fun hasCachedFiles(ctx: Context): Boolean {
        val files = getResourceDir(ctx).listFiles()
        return files != null && files.isEmpty().not()
    }

    private fun notifyResult(listener: ResultListener, success: Boolean) {
        listener.onResult(success)
    }

    private fun notifyError(listener: ResultListener, msg: String) {
        listener.onError(msg)
    }

    private fun downloadZip(ctx: Context, listener: ResultListener) {
        val zipFile = getZipFile(ctx)
        HttpDownloadTask().apply {
            setOutputFile(zipFile)
            // The URL is the prefix followed by the folder name and .zip, e.g. prefix P and folder
            // ach give Pach.zip.
            setUrl("${getFilePrefix()}${getFolderName()}.zip")
            setListener(object : DownloadListenerAdapter() {
                override fun onProgress(bytesRead: Long, contentLength: Long) {
                    if (AppSettings.isNotRestricted()) {
                        Log.e(getLogTag(), "onDownloadProgress progress: ${(bytesRead * 100 / contentLength)}%")
                    }
                }

                override fun onSuccess(file: File) {
                    if (AppSettings.isNotRestricted()) {
                        Log.e(getLogTag(), StringDecoder.decode("", ""))
                    }
                    doAfterDownload(ctx, zipFile, listener)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (AppSettings.isNotRestricted()) {
                        Log.e(getLogTag(), "onDownloadError: ${e.message}")
                    }
                    val errMsg = "onDownloadError:${e.message}"
                    notifyError(listener, errMsg)
                    onDownloadFailed(ctx)
                }
            })
            // The task runs as a Runnable on a new thread, so downloadZip returns before the
            // download ends.
            Thread(this).start()
        }
    }

    private fun getZipFile(ctx: Context): File {
        val dir = getResourceDir(ctx)
        // The zip sits inside the same folder it is extracted into, and an empty file is created
        // up front as the output target.
        return File("${dir}${File.separator}${getFolderName()}.zip").also {
            if (!it.exists()) {
                it.createNewFile()
            }
        }
    }

    private fun doAfterDownload(ctx: Context, zipFile: File, listener: ResultListener) {
        if (AppSettings.isNotRestricted()) {
            Log.e(getLogTag(), "update:doAfterDownload:$zipFile")
        }
        try {
            // Extraction into the resource folder runs on its own thread, and UnzipCallback
            // reports the outcome.
            val unzipThread = ZipExtractThread(
                zipFile.absolutePath,
                getResourceDirPath(ctx),
                UnzipCallback(zipFile, this, listener, ctx)
            )
            unzipThread.start()
        } catch (e: Throwable) {
            e.printStackTrace()
            val errMsg = "unzip catch error:${e.message}"
            if (AppSettings.isNotRestricted()) {
                Log.e(getLogTag(), errMsg)
            }
            notifyError(listener, errMsg)
            onDownloadFailed(ctx)
        }
    }

    fun setDownloading(downloading: Boolean) {
        isDownloadingAchResZip = downloading
    }

    /**
     * Listener for preDownloadAchRes: any result ends the run, and an error increments the shared
     * counter and then either restarts the download or clears the busy flag.
     */
    private class RetryCallback(
        private val retryCount: IntArray,
        private val adpzResCheck: AssetZipDownloader,
        private val ctx: Context
    ) : ResultListener {
        override fun onResult(success: Boolean) {
            adpzResCheck.setDownloading(false)
        }

        override fun onError(msg: String?) {
            retryCount[0]++
            if (retryCount[0] < 1) {
                if (AppSettings.isNotRestricted()) {
                    Log.e(adpzResCheck.getLogTag(), "onError: 下载重试count= ${retryCount[0]} ,msg: $msg")
                }
                adpzResCheck.startDownload(ctx, retryCount)
            } else {
                if (AppSettings.isNotRestricted()) {
                    Log.e(adpzResCheck.getLogTag(), StringDecoder.decode("", ""))
                }
                adpzResCheck.setDownloading(false)
            }
        }
    }

    private class UnzipCallback(
        private val zipFile: File,
        private val adpzResCheck: AssetZipDownloader,
        private val listener: ResultListener,
        private val ctx: Context
    ) : ExtractListener {
        override fun onStart() = Unit

        override fun onProgress(progress: Int) = Unit

        override fun onFinish() {
            if (AppSettings.isNotRestricted()) {
                Log.e(adpzResCheck.getLogTag(), "${zipFile.length()}")
            }
            // The archive is removed after extraction so only the unpacked files stay in the
            // folder.
            zipFile.delete()
            // The listener hears of success before the after-download hook runs.
            adpzResCheck.notifyResult(listener, true)
            adpzResCheck.onAfterDownload(ctx)
        }

        /**
         * An extraction failure is reported like a download failure: listener error first, then
         * the failure hook.
         */
        override fun onError(e: Exception) {
            val errMsg = "${e.message}"
            if (AppSettings.isNotRestricted()) {
                Log.e(adpzResCheck.getLogTag(), errMsg)
            }
            adpzResCheck.notifyError(listener, errMsg)
            adpzResCheck.onDownloadFailed(ctx)
        }
    }
}
