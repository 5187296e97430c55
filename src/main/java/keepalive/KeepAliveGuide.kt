/*
 * Guides the user to a lock-screen keep-alive permission, either through a dedicated guide
 * activity or through a system settings screen chosen by manufacturer and SDK level, and publishes
 * the outcome through a lazily created LiveData. isDeviceHasKeepAlivePermission decides whether
 * the device is supported and, as a side effect, assigns LOCK_TYPE. reportDau and reportKill build
 * analytics event names from LOCK_TYPE, so each of them runs that check before reading it.
 * showKeepAlivePermission writes -1 when a launch fails, or 1 once the activity resumes after
 * being paused, and resetState puts null back.
 */
@file:JvmName("KeepAliveGuide")

package keepalive

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.StringDecoder
import app.config2.FeatureFlags
import app.constants.PermissionKeys
import app.constants.Prefs
import app.dialog3.BaseRatingDialog
import prefs.PrefsReader
import app.util.AnalyticsReporter
import app.util.AppSettings
import app.util.DeviceChecks
import app.util.ErrorReporter
import guide.PermissionManager
import steptracker.stepcounter.pedometer.pg.XiaomiKeepActiveGuideActivity

/*
 * 锁屏保活权限引导：打开引导页或系统设置页、记录保活状态，并上报 DAU / kill 埋点
 */

@JvmField
val TAG: String = StringDecoder.decode("", "")

/** 当前机型对应的锁屏保活类型，用于埋点 */
var LOCK_TYPE: String = ""
    /**
     * Only this file assigns it. It stays empty until a guide launch or a support check sets it,
     * and a later check that matches no manufacturer does not clear it.
     */
    private set

/**
 * Assigned to LOCK_TYPE only when the dedicated guide activity is opened.
 */
private var xiaomi_lock_type: String = StringDecoder.decode("", "")

/** 保活状态（-1=跳转失败, 1=从设置页返回, null=未设置），由 createState 懒初始化 */
private val keepAliveState: Lazy<MutableLiveData<Int?>> = lazy { createState() }

/**
 * 获取状态的 LiveData（供外部观察）
 */
val stateLiveData: LiveData<Int?> get() = getMutableState()

/**
 * The first access runs createState, so every reader and writer shares this one MutableLiveData
 * instance.
 */
private fun getMutableState(): MutableLiveData<Int?> = keepAliveState.value

private fun createState(): MutableLiveData<Int?> = MutableLiveData(null)

/**
 * 设置保活状态，推送到 [stateLiveData]
 */
fun setState(value: Int?) {
    // LiveData.setValue must be called on the main thread; it throws when called from any other
    // thread.
    getMutableState().setValue(value)
}

/**
 * FeatureFlags 允许保活或小米锁屏权限可用时返回 true
 */
fun PermissionManager.isKeepAliveAllowed(context: Context): Boolean = FeatureFlags.isKeepAliveAllowed(context) || DeviceChecker.isXiaomiLockPermEnabled(context)


/**
 * 小米锁屏权限可用时打开小米保活引导页；否则对支持的机型打开系统设置页，
 * 页面回到前台（onResume）时将状态置为 1。出错时状态置为 -1。
 */
fun showKeepAlivePermission(activity: FragmentActivity?) {
    // A null activity returns without touching the state.
    if (activity == null) return

    // The dedicated-guide branch takes precedence and always returns early. Only in this branch
    // does success leave the state unchanged, because it never registers a resume observer.
    val isXiaomiLockPermEnabled = DeviceChecker.isXiaomiLockPermEnabled(activity)
    if (AppSettings.isNotRestricted()) {
        Log.d(StringDecoder.decode("", ""), "showKeepAlivePermission: isXiaomiLockPermEnabled=$isXiaomiLockPermEnabled")
    }
    // 小米：打开小米保活引导页
    if (isXiaomiLockPermEnabled) {
        try {
            LOCK_TYPE = xiaomi_lock_type
            if (AppSettings.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            activity.startActivity(Intent(activity, XiaomiKeepActiveGuideActivity::class.java))
        } catch (e: Throwable) {
            if (AppSettings.isNotRestricted()) {
                Log.e(StringDecoder.decode("", ""), "showKeepAlivePermission: 跳转失败 ${e.message}")
            }
            ErrorReporter.reportCrash(e)
            // -1 lets observers of stateLiveData tell a failed launch apart from null (not set)
            // and 1 (returned).
            getMutableState().setValue(-1)
        }
        return
    }

    // 其余支持的机型：打开系统设置页，回到前台时写入状态
    val hasPermission = isDeviceHasKeepAlivePermission(activity)
    if (AppSettings.isNotRestricted()) {
        Log.d(TAG, "showKeepAlivePermission: isDeviceHasKeepAlivePermission=$hasPermission")
    }
    if (hasPermission) {
        try {
            BaseRatingDialog.showToast(activity)
            // API 30 opens a different settings component from every other API level. The two open
            // functions differ only in the component they target.
            if (Build.VERSION.SDK_INT == 30) {
                openKeepAliveSettingsApi30(activity)
            } else {
                openKeepAliveSettings(activity)
            }
            // LifecycleRegistry replays the events up to the current state when an observer is
            // added, so an already-resumed activity gets onResume at once. The paused flag ignores
            // that replay until the settings screen has actually paused the activity. Each call
            // registers its own observer, and each observer removes itself after setting 1.
            val observer = object : DefaultLifecycleObserver {
                private var paused = false

                override fun onPause(owner: LifecycleOwner) {
                    paused = true
                }

                override fun onResume(owner: LifecycleOwner) {
                    if (!paused) return
                    getMutableState().setValue(1)
                    owner.lifecycle.removeObserver(this)
                }
            }
            activity.lifecycle.addObserver(observer)
        } catch (e: Throwable) {
            ErrorReporter.reportCrash(e)
            getMutableState().setValue(-1)
        }
    } else {
        if (AppSettings.isNotRestricted()) {
            Log.w(TAG, StringDecoder.decode("", ""))
        }
    }
}

/**
 * 检查当前机型是否支持锁屏保活，并记录对应的 [LOCK_TYPE]
 * 调试开关打开时直接按支持处理。
 */
fun isDeviceHasKeepAlivePermission(context: Context?): Boolean {
    // When tracking is enabled and a debug preference is true, support is forced to true and a
    // debug lock type is used, skipping the manufacturer check.
    if (AppSettings.isTrackingEnabled() && context != null) {
        val debugValue = Prefs.getBoolean(context, StringDecoder.decode("", ""), false)
        if (debugValue) {
            LOCK_TYPE = StringDecoder.decode("", "")
            Log.e(TAG, "debug keepAlive开关 = $debugValue")
            return true
        }
    }

    var isSetHasPermission = false
    // Each of the two manufacturer branches sets LOCK_TYPE even when the SDK floor fails. For
    // example, a first-branch match on API 29 records its lock type but returns false, because
    // that branch requires R (30) and the second requires S (31).
    val manufacture = DeviceChecks.getLowerManufacturer()
    if (TextUtils.equals(StringDecoder.decode("", ""), manufacture)) {
        LOCK_TYPE = StringDecoder.decode("", "")
        isSetHasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    } else if (TextUtils.equals(StringDecoder.decode("", ""), manufacture)) {
        LOCK_TYPE = StringDecoder.decode("", "")
        isSetHasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
    if (AppSettings.isNotRestricted()) {
        Log.e(TAG, "isHasPermission(oppo、realme)=$isSetHasPermission ,manufacture=$manufacture")
    }
    return isSetHasPermission
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the settings screen start as its own task.
 */
private fun openKeepAliveSettingsApi30(context: Context) {
    val intent = Intent().apply {
        setClassName(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

private fun openKeepAliveSettings(context: Context) {
    val intent = Intent().apply {
        setClassName(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * Puts the state back to null (not set), so observers can tell a fresh attempt from an earlier
 * result.
 */
fun resetState() {
    getMutableState().setValue(null)
}

/**
 * Reports nothing unless the device is supported, the keep-alive guide preference is non-empty and
 * LOCK_TYPE is set. The event is lockB when FeatureFlags allows keep-alive and lockA otherwise;
 * for a LOCK_TYPE of T with the flag on, the event is guidetest_lockB_DAU_T.
 */
fun reportDau(context: Context?) {
    if (context == null) return
    if (!isDeviceHasKeepAlivePermission(context)) return
    if (TextUtils.isEmpty(PrefsReader.getString(context, PermissionKeys.KEEP_ALIVE_GUIDE.key, ""))) return
    if (LOCK_TYPE.isEmpty()) return

    val extraParam = StringDecoder.decode("", "")
    if (FeatureFlags.isKeepAliveAllowed(context)) {
        AnalyticsReporter.recordDailyUv(
            context, StringDecoder.decode("", ""), "guidetest_lockB_DAU_${LOCK_TYPE}", extraParam
        )
    } else {
        AnalyticsReporter.recordDailyUv(
            context, StringDecoder.decode("", ""), "guidetest_lockA_DAU_${LOCK_TYPE}", extraParam
        )
    }
}

/**
 * Uses the same guards and A/B split as reportDau, but logs a plain event rather than recording a
 * daily unique visitor.
 */
fun reportKill(context: Context?) {
    if (context == null) return
    if (!isDeviceHasKeepAlivePermission(context)) return
    if (TextUtils.isEmpty(PrefsReader.getString(context, PermissionKeys.KEEP_ALIVE_GUIDE.key, ""))) return
    if (LOCK_TYPE.isEmpty()) return

    if (FeatureFlags.isKeepAliveAllowed(context)) {
        AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), "guidetest_lockB_kill_$LOCK_TYPE")
    } else {
        AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), "guidetest_lockA_kill_$LOCK_TYPE")
    }
}
