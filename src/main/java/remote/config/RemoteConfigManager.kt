/*
 * Keeps a versioned resource bundle in step with a server. A small config JSON is fetched, or
 * reused from the local file if it was fetched within the last 24 h. It is decoded and its version
 * compared with the version stored in preferences; when a download is needed, the matching zip is
 * fetched and extracted into a per-version folder under the app's files dir. Subclasses supply the
 * base URL, file names, log tag and the JSON key holding the version number, and that key also
 * names the preference keys and the storage directory. Control runs preDownloadResource →
 * retryDownloadResource → checkAndUpdateAsync (TaskRunner thread) → downloadAndUnzip (new Thread)
 * → unzipDownloadedFile → ZipExtractThread, whose completion saves both config copies and reports
 * to the ConfigListener; the isDownloading/isDownloaded flags are written from these background
 * threads, and when offline syncLocaleFile prunes old version folders instead.
 */
package remote.config

import download.DownloadCallback
import download.DownloadRequest
import download.DownloadTask
import app.config.ExtractListener
import app.config.FileUtils
import ads.policy.NetworkChecker
import app.config.ZipExtractThread
import app.base.StringDecoder
import app.constants.Prefs
import app.decode.NativeDecoder
import app.util.AppLogger
import app.util.StepUtils
import tasks.TaskRunner
import files.readText

import android.content.Context
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.math.abs

import org.json.JSONException
import org.json.JSONObject

abstract class RemoteConfigManager {
    companion object {
        /**
         * When positive and StepUtils.isNotRestricted() is true, forces a download and replaces
         * the version written into the saved config; 0 turns this off. It lives in the companion
         * object, so one value applies to every subclass instance.
         */
        private var debugVersion: Int = 0

        fun setDebugVersion(version: Int) {
            debugVersion = version
        }
    }

    /**
     * Keeps preDownloadResource from starting a second check while one runs; cleared by the retry
     * listener on result or error, or at once when offline.
     */
    private var isDownloading = false
    /**
     * Reset at the start of each preDownloadResource and set again by the check, sync and retry
     * paths once the current version's folder is known to hold files.
     */
    private var isDownloaded = false

    abstract fun getBaseUrl(): String
    abstract fun getConfigFileName(): String
    abstract fun getTagName(): String
    /**
     * Used both as the JSON key of the version number and as the suffix of every preference key
     * and of the config directory name, so subclasses with different keys keep separate state.
     */
    abstract fun getVersionKeyName(): String
    /**
     * Base name without ".zip"; appended to getBaseUrl() for the download and reused as the local
     * zip file name inside the version folder.
     */
    abstract fun getZipFileName(version: Int): String


    /**
     * 获取最新的本地文件记录的版本号
     */
    @Suppress("unused")
    fun getLocalVersion(ctx: Context): Int {
        // Reads the in-use config; parseVersion gives 0 for empty or malformed text and -1 when
        // the key is missing.
        return parseVersion(readLocaleConfig(ctx))
    }

    fun setDownloaded(downloaded: Boolean) {
        isDownloaded = downloaded
    }

    fun setDownloading(downloading: Boolean) {
        isDownloading = downloading
    }

    /**
     * Entry point for a background refresh; the application context is taken so the background
     * work holds no shorter-lived context.
     */
    fun preDownloadResource(context: Context) {
        val ctx = context.applicationContext
        // Single-element array so the retry count can be changed from inside the anonymous
        // listener and shared across recursive retry calls.
        val retryCount = IntArray(1)
        isDownloaded = false
        if (NetworkChecker.isNetworkConnected(ctx)) {
            // Only one check runs at a time; a call made while one is in flight only logs.
            if (!isDownloading) {
                isDownloading = true
                if (StepUtils.isNotRestricted()) {
                    Log.e(TAG(), "preDownloadAchResZip downloadZip")
                }
                retryDownloadResource(ctx, retryCount)
            } else {
                if (StepUtils.isNotRestricted()) {
                    Log.e(TAG(), "preDownloadAchResZip already is downloading")
                }
            }
        } else {
            // Offline there is nothing to fetch, so already downloaded files are reconciled on a
            // TaskRunner thread instead.
            isDownloading = false
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG(), "preDownloadAchResZip  NO NETWORK!")
            }
            TaskRunner.execute {
                syncLocaleFile(ctx)
            }
        }
    }

    /**
     * 校验远端配置
     */
    private fun checkAndUpdateAsync(context: Context, taskCallback: ConfigListener) {
        // All work runs on a TaskRunner thread; each path ends by calling the listener here or,
        // when a zip is fetched, from the download and extract callbacks.
        TaskRunner.execute {
            try {
                var isNecessaryDownload = true
                // debug 状态下的场景
                val forceDownload: Boolean = StepUtils.isNotRestricted() && debugVersion > 0

                //本地配置文件
                val localFile = getLocalConfigFile(context)
                //判定距离上次更新是否超过24小时  超过24小时 将不再使用本地配置文件，而是去重新获取
                val lastDownLoadTime = abs(System.currentTimeMillis() - getLastGetConfigTime(context))
                // True when the last successful fetch was under 24 h (86,400,000 ms) ago; abs
                // keeps a clock set backwards from making the gap negative. Fetched 3 h ago gives
                // 10,800,000 < 86,400,000, so the cached file may be reused; never fetched means a
                // stored time of 0, so the gap is the whole epoch time and the value is false.
                val isExpired = lastDownLoadTime < 86400000L
                // With tracking enabled the result equals forceDownload || !reset, so turning the
                // preference switch (default true) off forces a fresh fetch on every check;
                // otherwise only the debug version forces it.
                val debugManualForceDownload: Boolean = if (StepUtils.isTrackingEnabled()) {
                    val reset = Prefs.getBoolean(
                        context,
                        "key_debug_aws_new_feature_download_24h_switch",
                        true
                    )
                    !(!forceDownload && reset)
                } else {
                    forceDownload
                }
                // 判定是否使用本地资源
                val useLocalResource: Boolean =
                    (localFile.exists() && localFile.length() > 0) && isExpired && !debugManualForceDownload
                if (StepUtils.isNotRestricted()) {
                    Log.e(
                        TAG(),
                        "checkAndUpdate 本地版本文件是否存在 = ${localFile.exists() && localFile.length() > 0}"
                    )
                    Log.e(
                        TAG(),
                        "checkAndUpdate 上次下载是否超过了24h = ${lastDownLoadTime >= 86400000L}"
                    )
                    if (debugManualForceDownload) {
                        Log.e(TAG(), "checkAndUpdate debug强制下载 = $debugManualForceDownload")
                    }
                    Log.e(TAG(), "checkAndUpdate 是否去下载版本信息 = >>>${!useLocalResource}<<<")
                }
                // Cached path: if the cached config has a version above 0 and that version's
                // folder holds files, the check ends with onResult(false) and no network use;
                // otherwise the cached config goes on to the version comparison with
                // isNecessaryDownload still true.
                val serverConfig: String = if (useLocalResource) {
                    NativeDecoder.decodeServerString(
                        readText(
                            localFile
                        )
                    ).also {
                        if (StepUtils.isNotRestricted()) {
                            Log.e(
                                TAG(),
                                "本地缓存配置文件解密后 $it"
                            )
                        }
                        // optInt yields 0 when the key is absent; text JSONObject cannot parse
                        // throws and is reported by the catch below.
                        val versionNum = JSONObject(it).optInt(getVersionKeyName(), 0)
                        isDownloaded =
                            versionNum > 0 && hasDownloadedResource(context, versionNum.toString())
                        if (StepUtils.isNotRestricted()) {
                            Log.e(
                                TAG(),
                                "本地有缓存配置文件并且还没到重新获取时间, isDownloadedRes= $isDownloaded"
                            )
                        }
                        if (isDownloaded) {
                            notifyResult(taskCallback, false)
                            // The label leaves the whole TaskRunner lambda, not just the also
                            // block.
                            return@execute
                        }
                    }
                } else {
                    // Marks that the config comes straight from the network; read by the
                    // older-version branch below.
                    isNecessaryDownload = false
                    val configFile = getLocalConfigFile(context)
                    // downloadRemoteConfig logs and swallows its own errors, so after a failed
                    // fetch the file keeps its previous content and that is what gets decoded.
                    downloadRemoteConfig(context, configFile)
                    NativeDecoder.decodeServerString(
                        readText(
                            configFile
                        )
                    ).also {
                        if (StepUtils.isNotRestricted()) {
                            Log.e(TAG(), "配置文件解密后 $it")
                        }
                    }
                }

                if (serverConfig.isEmpty()) {
                    notifyError(taskCallback, "serverConfig is null or empty")
                    return@execute
                }
                // The config last committed by saveLocaleConfig, i.e. the version currently in
                // use; 0 when none is stored.
                val currentUseConfig = readLocaleConfig(context)
                val currentUseVersionNumber =
                    if (!TextUtils.isEmpty(currentUseConfig)) JSONObject(currentUseConfig).optInt(
                        getVersionKeyName(),
                        0
                    )
                    else 0
                if (StepUtils.isNotRestricted()) {
                    Log.e(
                        TAG(),
                        "比较服务器版本和上次使用的版本，判断是否需要下载新的资源 " +
                                "serverConfig= $serverConfig, " +
                                "currentUseConfig=$currentUseConfig"
                    )
                }
                val config = JSONObject(serverConfig)
                if (!config.has(getVersionKeyName())) {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), "onComplete: RemoteConfig update error")
                    }
                    notifyError(taskCallback, "no versionKeyName")
                    return@execute
                }
                // updateConfig is what gets persisted; under the debug override it carries
                // debugVersion instead of the server's value.
                var updateConfig = serverConfig
                if (StepUtils.isNotRestricted() && forceDownload) {
                    // serverVersionNum is read after this put, so it equals debugVersion: server
                    // 5, debugVersion 3, in use 5 gives 3 != 5 and version 3 is downloaded.
                    config.put(getVersionKeyName(), debugVersion)
                    updateConfig = config.toString()
                    if (StepUtils.isNotRestricted()) {
                        Log.e(
                            TAG(),
                            " debug =>>>> 情况强制修改下载资源版本为 $debugVersion"
                        )
                    }
                }
                // Decision: nothing in use (0) or server 7 vs in use 5 downloads; equal versions
                // only re-save the config; server 4 vs in use 5 downloads only when the config
                // came from the local cache.
                var needDownload = false
                val serverVersionNum = config.getInt(getVersionKeyName())
                //本地没有版本、服务器版本更高或 debug 强制指定了不同版本 => 下载
                if (currentUseVersionNumber == 0 || serverVersionNum > currentUseVersionNumber ||
                    (forceDownload && serverVersionNum != currentUseVersionNumber)
                ) {
                    needDownload = true
                } else if (currentUseVersionNumber == serverVersionNum) {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), "之前下载过资源并且版本一致，不需要更新")
                    }
                    /*版本一致，仅更新本地配置*/
                    saveLocaleConfig(context, updateConfig)
                    notifyResult(taskCallback, false)
                    return@execute
                } else {
                    // Server version older than the in-use one: a config just fetched from the
                    // network is not acted on, a cached one triggers a download.
                    needDownload = isNecessaryDownload
                }
                if (StepUtils.isNotRestricted()) {
                    Log.e(
                        TAG(),
                        "完成版本检查 是否需要下载资源压缩包= $needDownload"
                    )
                }
                if (needDownload) {
                    // Cleared before the zip fetch so a stale true is not seen while a new version
                    // is being installed.
                    isDownloaded = false
                    downloadAndUnzip(context, serverVersionNum, updateConfig, taskCallback)
                } else {
                    notifyResult(taskCallback, false)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                val message = e.message
                // Any Throwable, including JSON parse errors and IO errors from creating files,
                // ends here; a null message is sent as "".
                notifyError(taskCallback, message ?: "")
            }
        }
    }

    /**
     * 解压下载的文件
     */
    private fun unzipDownloadedFile(context: Context, version: Int, versionZipFile: File, serverConfig: String, callback: ConfigListener) {
        if (StepUtils.isNotRestricted()) {
            Log.e(TAG(), "update:doAfterDownload:$versionZipFile")
        }
        // Extracts into the same per-version folder that holds the zip, the folder
        // hasDownloadedResource later inspects.
        try {
            //第一个参数是解压的版本压缩包地址，第二个参数是解压路径
            val unzipThread = ZipExtractThread(versionZipFile.absolutePath,
                getConfigFilePath(context, version), object : ExtractListener {
                    override fun onStart() {
                    }

                    override fun onProgress(percent: Int) {
                    }

                    override fun onError(e: Exception) {
                        val errMsg =  e.message.toString()
                        if (StepUtils.isNotRestricted()) {
                            Log.e(TAG(), errMsg)
                        }
                        notifyError(callback, errMsg)
                    }

                    // Deletes the zip, then stores the config both as latest server config and as
                    // in-use config so the next check finds equal versions, and only then reports
                    // true.
                    override fun onComplete() {
                        versionZipFile.delete()
                        saveServiceConfig(context, serverConfig)
                        saveLocaleConfig(context, serverConfig)
                        notifyResult(callback, true)
                        if (StepUtils.isNotRestricted()) {
                            Log.e(TAG(), StringDecoder.decode("", ""))
                        }
                    }
                })
            // Extraction is asynchronous, so this method returns first; extraction failures arrive
            // through onError, and only failures to create or start the thread reach the catch.
            unzipThread.start()
        } catch (e: Throwable) {
            e.printStackTrace()
            val errMsg = "unzip catch error:${e.message}"
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG(), errMsg)
            }
            notifyError(callback, errMsg)
        }
        return
    }

    /**
     * 下载远程配置
     */
    private fun downloadRemoteConfig(context: Context, localFile: File) {
        // 创建URL对象
        var connection: HttpURLConnection? = null
        var outputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        // Runs synchronously on the caller's thread with 5 s connect and read timeouts,
        // overwriting localFile with the response body.
        try {
            val configFileUrl = getBaseUrl() + getConfigFileName()
            val url = URL(configFileUrl)
            // 打开连接
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            // 获取输入流
            inputStream = connection.inputStream
            // 创建文件输出流
            outputStream = FileOutputStream(localFile)
            // 缓冲区大小
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // 读取数据并写入本地文件
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
            outputStream.flush()
            // 关闭连接
            outputStream.close()
            inputStream.close()
            connection.disconnect()
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG(), "新配置文件下载成功")
            }
            // The timestamp is saved only after a complete copy, so a failed fetch leaves the 24 h
            // window as it was.
            saveLastGetConfigTime(context)
        } catch (e: Throwable) {
            // Errors are only logged, not rethrown; the caller goes on with whatever the file
            // holds.
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG(), "新配置文件下载错误: $e")
            }
        }
    }

    /**
     * 下载并且解压缩资源文件
     */
    private fun downloadAndUnzip(
        context: Context,
        version: Int,
        serverConfig: String,
        callback: ConfigListener
    ) {
        // Creates the version folder and an empty zip file up front so the download has a target.
        val versionZipFile = getVersionZipFile(context, version)
        val task: DownloadTask = DownloadRequest().apply {
            setFile(versionZipFile)
            // URL is base URL + zip name + ".zip"; with zip name "res_5" the request ends in
            // "res_5.zip".
            setUrl(getBaseUrl() + getZipFileName(version) + ".zip")
            setCallback(object : DownloadCallback {
                override fun onDownloaded(file: File) {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), StringDecoder.decode("", ""))
                    }
                    //下载成功后，文件位置是file,开始解压文件
                    unzipDownloadedFile(
                        context,
                        version,
                        versionZipFile,
                        serverConfig,
                        callback
                    )
                }

                override fun onError(error: Throwable) {
                    error.printStackTrace()
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), "onDownloadError: " + error.message)
                    }
                    val errMsg = "" + error.message
                    notifyError(callback, errMsg)
                }
            })
        }
        // The download runs on a new plain thread and this method returns immediately; the result
        // comes through the callback.
        Thread(task).start()
    }

    private fun retryDownloadResource(context: Context, retryCount: IntArray) {
        // On success the flags say finished and downloaded; on error the count decides between
        // stopping and calling this method again with the same array.
        checkAndUpdateAsync(context, object : ConfigListener {
            override fun onResult(isNeedUpdate: Boolean) {
                setDownloading(false)
                setDownloaded(true)
            }

            override fun onError(message: String?) {
                // The count starts at 0 and is incremented before the test, so with threshold 1
                // the first error clears isDownloading and no further check is started.
                retryCount[0]++
                if (retryCount[0] >= 1) {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), StringDecoder.decode("", ""))
                    }
                    setDownloading(false)
                } else {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(TAG(), "onError: 下载重试count= ${retryCount[0]} ,msg: $message")
                    }
                    retryDownloadResource(context, retryCount)
                }
                // Any error leaves isDownloaded false, whichever branch ran.
                setDownloaded(false)
            }
        })
    }

    /**
     * 用来异步同步已经下载过文件
     */
    private fun syncLocaleFile(context: Context) {
        // 服务器配置
        val serviceConfig = readServiceConfig(context)
        // parseVersion returns 0 for empty or malformed text and -1 for a missing key; both fail
        // the positive check below.
        val serviceConfigVersionNumber = parseVersion(serviceConfig)
        // 本地配置
        val currentConfig = readLocaleConfig(context)
        val currentConfigVersionNumber = parseVersion(currentConfig)
        if (StepUtils.isNotRestricted()) {
            Log.e(
                TAG(),
                "syncLocaleFile serviceConfigString = $serviceConfig, " +
                        "currentConfigString=$currentConfig"
            )
        }
        //服务器和本地都得有版本
        if (serviceConfigVersionNumber <= 0 || currentConfigVersionNumber <= 0) {
            // Both the stored server config and the in-use config need a positive version,
            // otherwise there is nothing to reconcile.
            return
        }
        //检查本地资源根目录
        val childsFiles = getConfigDir(context).listFiles() ?: return
        // Reached only when listFiles returned a list; a null list returns early above.
        isDownloaded = hasDownloadedResource(context, serviceConfigVersionNumber.toString())
        if (StepUtils.isNotRestricted()) {
            Log.e(TAG(), "syncLocaleFile: isDownloadedRes=$isDownloaded")
        }
        if (isDownloaded) {
            /* 删除其他版本的资源 */
            try {
                // Removes every entry whose name is not the server version, including the config
                // file from getLocalConfigFile in the same directory; with server version 7 and
                // entries "5", "7" and the config file, only "7" remains.
                for (file in childsFiles) {
                    if (null != file && !TextUtils.equals(
                            serviceConfigVersionNumber.toString(),
                            file.name
                        )
                    ) {
                        FileUtils.deletePath(file.absolutePath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Promotes the stored server config to in-use only when it is newer, e.g. in use 5 and
            // server 7 makes the version 7 config current.
            if (currentConfigVersionNumber < serviceConfigVersionNumber) {
                saveLocaleConfig(context, serviceConfig)
            }
        }
    }

    /**
     * 检查是否有下载过响应的资源
     */
    private fun hasDownloadedResource(context: Context, version: String?): Boolean {
        // True only for an entry named exactly like version whose listFiles is non-null and
        // non-empty, i.e. a directory with at least one child; a null version matches nothing.
        val file = getConfigDir(context)
        val childsFiles = file.listFiles()
        if (childsFiles != null) {
            for (next in childsFiles) {
                if (next.name == version && next.listFiles() != null && next.listFiles().size != 0) {
                    return true
                }
            }
        }
        return false
    }

    private fun getLastGetConfigTimeKey(): String = "lastGetConfigTime_${getVersionKeyName()}"

    private fun saveLastGetConfigTime(context: Context) {
        // Same helper and key as getLastGetConfigTime, here passed the current time, there null
        // with default 0.
        StepUtils.getOrSetLong(context, getLastGetConfigTimeKey(), System.currentTimeMillis(), 0L)
    }

    private fun getLastGetConfigTime(context: Context): Long {
        return StepUtils.getOrSetLong(context, getLastGetConfigTimeKey(), null, 0L)
    }

    /**
     * 本地配置文件key
     */
    private fun getLocaleConfigKey(): String = "localeConfigKey_${getVersionKeyName()}"
    /**
     * Stores the in-use config under a key suffixed with the version key name.
     */
    private fun saveLocaleConfig(context: Context, configString: String) {
        StepUtils.checkString(context, getLocaleConfigKey(), configString, "")
    }

    private fun readLocaleConfig(context: Context): String {
        return StepUtils.checkString(context, getLocaleConfigKey(), null, "")
    }

    /**
     * 服务器最新的配置文件key
     */
    private fun getRemoteConfigKeyName(): String = "remoteConfigKey_${getVersionKeyName()}"
    /**
     * Stores the latest server config; written only after an extraction completes.
     */
    private fun saveServiceConfig(context: Context, configString: String) {
        StepUtils.checkString(context, getRemoteConfigKeyName(), configString, "")
    }

    /**
     * 读取服务器最新的版本配置文件
     */
    private fun readServiceConfig(context: Context): String {
        // Read by syncLocaleFile to decide which version folder to keep.
        return StepUtils.checkString(context, getRemoteConfigKeyName(), null, "")
    }

    private fun notifyResult(callback: ConfigListener, isNeedUpdate: Boolean) {
        callback.onResult(isNeedUpdate)
    }

    /**
     * msg may be null.
     */
    private fun notifyError(callback: ConfigListener, msg: String?) {
        callback.onError(msg)
    }

    private fun TAG(): String = getTagName()


    /**
     * onResult(true) only follows a completed download and extraction; every other successful end
     * reports false.
     */
    interface ConfigListener {

        fun onResult(isNeedUpdate: Boolean)

        fun onError(message: String?)
    }

    /**
     * 获取版本文件
     */
    private fun getVersionZipFile(context: Context, version: Int): File {
        // Builds <configDir>/<version>/<zipName>.zip, e.g. version 5 gives ".../5/<zipName>.zip",
        // creating the folder and an empty file when missing.
        val file = getConfigDir(context)
        var childeFile = File(file.toString() + File.separator + version)
        if (!childeFile.exists()) {
            childeFile.mkdirs()
            if (!childeFile.isDirectory) {
                childeFile.mkdirs()
            }
        }
        childeFile = File(childeFile.toString() + File.separator + getZipFileName(version) + ".zip")
        if (!childeFile.exists()) {
            childeFile.createNewFile()
        }
        return childeFile
    }

    /**
     * 获取解析压缩文件之后的文件位置
     */
    private fun getConfigFilePath(context: Context, version: Int): String {
        // Returns <configDir>/<version> without creating it.
        val file = getConfigDir(context).toString() + File.separator + version
        return File(file).absolutePath
    }


    /**
     * 获取本地配置文件
     */
    private fun getLocalConfigFile(context: Context): File {
        // Creates an empty config file when missing, so reading and writing it always have a
        // target; it therefore exists before any download.
        var file = getConfigDir(context)
        file = File(file.toString() + File.separator + getConfigFileName())
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * 获取version配置文件路径
     */
    private fun getConfigDir(context: Context): File {
        // Directory named by the remote config key under filesDir, so each version key name gets
        // its own tree.
        val file = File(context.filesDir.toString() + File.separator + getRemoteConfigKeyName())
        if (!file.exists()) {
            file.mkdirs()
            if (!file.isDirectory) {
                file.mkdirs()
            }
        }
        return file
    }

    /**
     * 查看当前使用的本地路径，用户打印之类的信息
     */
    fun getCurrentConfigPath(context: Context): String {
        // With nothing stored the version is 0 and the path ends in "/0"; unlike parseVersion,
        // malformed stored JSON throws here.
        val currentConfig = readLocaleConfig(context)
        val currentConfigVersionNumber =
            if (!TextUtils.isEmpty(currentConfig)) JSONObject(currentConfig).optInt(
                getVersionKeyName(),
                0
            ) else 0
        return getConfigFilePath(context, currentConfigVersionNumber)
    }

    /**
     * 打印当前的版本号
     */
    fun logLocalVersion(context: Context) {
        // Does nothing unless tracking is enabled; prints null when no config is stored.
        if (!StepUtils.isTrackingEnabled()) {
            return
        }
        val currentConfig = readLocaleConfig(context)
        val current =
            if (!TextUtils.isEmpty(currentConfig)) JSONObject(currentConfig).optInt(
                getVersionKeyName(),
                0
            ) else null
        AppLogger.getInstance().d(TAG(), "本地文件版本 : $current")
    }

    /**
     * Returns 0 for empty or malformed text, -1 when the version key is missing, else the stored
     * number.
     */
    private fun parseVersion(localConfig: String): Int {
        return try {
            if (TextUtils.isEmpty(localConfig)) {
                0
            } else {
                val config: JSONObject = JSONObject(localConfig)
                config.optInt(getVersionKeyName(), -1)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            0
        }
    }
}
