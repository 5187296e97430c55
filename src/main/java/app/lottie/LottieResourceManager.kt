/*
 * Singleton on top of AssetZipDownloader that decides whether the downloaded Lottie bundle is
 * complete and gives paths to its gift and discount animation files. hasCachedFiles tightens the
 * base check: the directory must hold at least four entries and both named files must exist.
 * isFileDownloaded and ensureResources both rely on that check. ensureResources acts only while
 * checkPending is true, and it calls preDownloadAchRes when the cache is incomplete. The download
 * hooks clear checkPending, work out whether this is the first download and report analytics pairs
 * keyed by user type and first or later download.
 */
package app.lottie

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.util.AnalyticsReporter
import app.util.StepUtils
import app.util.UpgradeUserFlag
import java.io.File
import remote.config.AssetZipDownloader

/**
 * Lottie 资源管理器。
 *
 * 负责 Lottie 资源的下载、本地检查和路径获取。
 *
 * 功能包括：
 * - 本地缓存检查（通过文件数量和特定文件存在性判断）
 * - 资源下载
 * - 动画文件的路径获取
 * - 按用户类型和是否首次下载区分的事件统计
 * - 下载状态的事件追踪
 */
object LottieResourceManager : AssetZipDownloader() {

    /** The object itself, for callers that read `LottieResourceManager.instance`. */
    @JvmField
    val instance = this

    /** 礼品动画文件名 */
    @JvmField
    val giftFileName = StringDecoder.decode("", "")
    /** 折扣动画文件名 */
    @JvmField
    val discountFileName = StringDecoder.decode("", "")

    /**
     * Computed once from UpgradeUserFlag and then cached, so a later change in upgrade status does
     * not alter the event keys.
     */
    private var resourcePrefix: String? = null
    /**
     * Starts true so the first ensureResources call does the check; it is cleared by a complete
     * cache or by onBeforeDownload.
     */
    private var checkPending: Boolean = true
    /**
     * Stays true until onBeforeDownload reads the stored flag.
     */
    private var firstLaunch: Boolean = true

    /**
     * A null or false isGlobal counts as not global. For example, with prefix P and firstLaunch
     * false the result is "P_notfirst", and with isGlobal true it is always "P_all".
     */
    private fun buildPrefKey(context: Context, isGlobal: Boolean? = false): String {
        if (resourcePrefix == null) {
            resourcePrefix = if (UpgradeUserFlag.isUpgradeUser(context)) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
        }

        return if (isGlobal == true) {
            resourcePrefix + "_all"
        } else if (firstLaunch) {
            resourcePrefix + "_first"
        } else {
            resourcePrefix + "_notfirst"
        }
    }

    private fun countFiles(dirPath: String): Int {
        val dir = File(dirPath)
        return if (dir.exists() && dir.isDirectory) {
            // listFiles returns null on I/O error, which counts as 0. Subdirectories count as
            // entries too.
            dir.listFiles()?.size ?: 0
        } else {
            0
        }
    }

    private fun buildFilePath(context: Context, fileName: String): String {
        return getResourceDirPath(context) + File.separator + fileName
    }

    fun isGiftDownloaded(context: Context): Boolean = isFileDownloaded(context, giftFileName)

    fun isDiscountDownloaded(context: Context): Boolean =
        isFileDownloaded(context, discountFileName)

    fun getDiscountFilePath(context: Context): String = buildFilePath(context, discountFileName)

    fun getGiftFilePath(context: Context): String = buildFilePath(context, giftFileName)

    private fun isFileDownloaded(context: Context, fileName: String): Boolean {
        // A single file on disk is not enough; the whole bundle must pass hasCachedFiles first.
        if (!hasCachedFiles(context)) {
            if (StepUtils.isLogEnabled()) {
                Log.i(getTag(), "LottieRes not downloaded, fileName: $fileName")
            }
            return false
        }

        val path = buildFilePath(context, fileName)
        val exists = File(path).exists()
        if (StepUtils.isLogEnabled()) {
            Log.i(getTag(), "isLottieFileDownloaded fileName: $fileName, exists: $exists, path: $path")
        }
        return exists
    }

    fun isCheckPending(): Boolean = checkPending

    fun setCheckPending(value: Boolean) {
        checkPending = value
    }

    /**
     * 检查本地 Lottie 资源
     *
     * 仅在待检查时执行。已缓存则结束检查；未缓存则触发预下载逻辑。
     *
     * @param context 应用上下文
     */
    fun ensureResources(context: Context) {
        if (!checkPending) {
            if (StepUtils.isLogEnabled()) {
                Log.i(getTag(), StringDecoder.decode("", ""))
            }
            return
        }

        // A complete cache ends checking until setCheckPending(true) is called.
        if (hasCachedFiles(context)) {
            checkPending = false
            return
        }

        if (StepUtils.isLogEnabled()) {
            Log.i(getTag(), StringDecoder.decode("", ""))
        }
        // checkPending is not cleared here; onBeforeDownload clears it.
        preDownloadAchRes(context)
    }

    /**
     * 判断 Lottie 动画是否已下载完成。
     *
     * 判断依据：
     * 1. 基类判断已下载
     * 2. 资源目录下文件数量 >= 4
     * 3. gift 和 discount 动画文件都必须存在
     *
     * @param context 应用上下文
     * @return true 表示资源已完整下载
     */
    override fun hasCachedFiles(context: Context): Boolean {
        // If the base check fails, the directory is not scanned at all.
        val fileCountReady = super.hasCachedFiles(context)
        if (!fileCountReady) return false

        val fileCount = countFiles(getResourceDirPath(context))
        // For example, 3 entries give false even when both animations exist, and 5 entries with
        // the discount file missing also give false.
        if (fileCount >= 4) {
            val giftExists = File(buildFilePath(context, giftFileName)).exists()
            val discountExists = File(buildFilePath(context, discountFileName)).exists()
            val isResDownloaded = giftExists && discountExists
            if (StepUtils.isLogEnabled()) {
                Log.i(
                    getTag(),
                    "LottieRes isResDownloaded: " + isResDownloaded +
                        ", fileCount: " + countFiles(getResourceDirPath(context)) +
                        ", giftExists: " + giftExists + ", discountExists: " + discountExists
                )
            }
            return isResDownloaded
        }

        if (StepUtils.isLogEnabled()) {
            Log.i(
                getTag(),
                "LottieRes isResDownloaded: " + false +
                    ", fileCount: " + countFiles(getResourceDirPath(context))
            )
        }
        return false
    }

    override fun onBeforeDownload(context: Context) {
        super.onBeforeDownload(context)
        // Cleared first so that ensureResources calls made while the download runs return early.
        checkPending = false
        // 首次下载标记管理
        firstLaunch = StepUtils.syncInt(context, getTag() + "_is_first_download", null, 0) == 0
        if (firstLaunch) {
            StepUtils.syncInt(context, getTag() + "_is_first_download", 1, 0)
        }

        // 检查本地是否已有资源
        if (!hasCachedFiles(context)) {
            if (StepUtils.isLogEnabled()) {
                Log.i(getTag(), StringDecoder.decode("", ""))
            }
            val reporter = AnalyticsReporter
            // Each outcome sends two pairs: one keyed first or later download, and one with the
            // "_all" suffix.
            reporter.logEventPair(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                buildPrefKey(context)
            )
            reporter.logEventPair(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                buildPrefKey(context, true)
            )
        }
    }

    override fun onAfterDownload(context: Context) {
        super.onAfterDownload(context)
        if (StepUtils.isLogEnabled()) {
            Log.i(getTag(), StringDecoder.decode("", ""))
        }
        val reporter = AnalyticsReporter
        // Completion is reported every time, with the same first-or-later suffix that
        // onBeforeDownload chose.
        reporter.logEventPair(
            context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            buildPrefKey(context)
        )
        reporter.logEventPair(
            context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            buildPrefKey(context, true)
        )
    }

    override fun onDownloadFailed(context: Context) {
        super.onDownloadFailed(context)
        if (StepUtils.isLogEnabled()) {
            Log.e(getTag(), StringDecoder.decode("", ""))
        }
        val reporter = AnalyticsReporter
        // Failure reporting uses the same two-key scheme as start and completion.
        reporter.logEventPair(
            context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            buildPrefKey(context)
        )
        reporter.logEventPair(
            context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            buildPrefKey(context, true)
        )
    }

    override fun getFolderName(): String = StringDecoder.decode("", "")

    override fun getFilePrefix(): String =
        StringDecoder.decode("", "")

    /**
     * The tag is also the prefix of the first-download key in onBeforeDownload, so changing it
     * resets first-download tracking.
     */
    override fun getTag(): String = StringDecoder.decode("", "")
}
