package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ads.policy.PackageUtil;
import ads.tracking.CrashReporter;
import app.base.StringDecoder;
import app.decode.NativeDecoder;
import app.device.DeviceUtils;
import prefs.PrefsReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用检测门控
 *
 * 依次检查本地持久化结果、远程配置和已安装应用列表，
 * 结果通过 SharedPreferences 持久化。
 */
public class InstalledAppGate {
    private static final String enabledKey = StringDecoder.decode("", "");

    private static final String prefsName = StringDecoder.decode("", "");
    private static final String fallbackKey = StringDecoder.decode("", "");
    private static final String remoteKey = StringDecoder.decode("", "");

    // ---------- 单例 ----------
    private static InstalledAppGate instance;

    private boolean pending = false;
    private int cachedState = -1;
    private boolean remoteFetchEnabled = true;
    private static final String cacheKey = StringDecoder.decode("", "");
    private static final String startKey = StringDecoder.decode("", "");
    private boolean queued = false;
    private static boolean fetching = false;
    private static final byte[] lock = new byte[0];

    static void setRemoteFetchEnabled(InstalledAppGate gate, boolean enabled) {
        gate.remoteFetchEnabled = enabled;
    }

    static void runRemoteFlagCheck(InstalledAppGate gate, Context ctx, Callback callback) {
        gate.checkRemoteFlag(ctx, callback);
    }

    static void runInstalledAppsCheck(InstalledAppGate gate, Context ctx, Callback callback) {
        gate.checkInstalledApps(ctx, callback);
    }

    static void persistFlag(InstalledAppGate gate, Context ctx, boolean value) {
        gate.saveFlag(ctx, value);
    }

    static void completeCheck(InstalledAppGate gate, Context ctx, boolean value) {
        gate.finishCheck(ctx, value);
    }

    public static synchronized InstalledAppGate getInstance() {
        if (instance == null) {
            instance = new InstalledAppGate();
        }
        return instance;
    }

    public interface Callback {
        /** @param value true=命中, false=未命中, null=此阶段无结果 */
        void onResult(Boolean value);
    }

    /**
     * 在后台线程中启动检测。
     */
    public void startCheck(final Context ctx) {
        if (DeviceUtils.isAtLeastAndroid11()) {
            return;
        }
        PrefsReader.getString(ctx, startKey, StringDecoder.decode("", ""));

        pending = true;
        new Thread(new StartupRunnable(this, ctx), StringDecoder.decode("", "")).start();
    }

    /** @param callback true=已持久化为命中, false=已持久化为未命中或出错, null=无持久化结果 */
    private void checkRemoteFlag(final Context ctx, final Callback callback) {
        try {
            boolean remoteEnabled = false;
            SharedPreferences remoteCachePrefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (remoteCachePrefs.contains(enabledKey)) {
                remoteEnabled = remoteCachePrefs.getBoolean(enabledKey, true);
                callback.onResult(remoteEnabled);
            }
            else {
                // 没有持久化结果时，拉取远程配置并写入本地
                if (remoteFetchEnabled) {
                    synchronized (lock) {
                        fetching = true;
                    }

                    callback.onResult( null);

                    final long startTime = SystemClock.elapsedRealtime();
                    FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                try {
                                    CrashReporter.getInstance().logMessage(ctx,
                                            StringDecoder.decode("", "") + task.isComplete() + StringDecoder.decode("", "") + (SystemClock.elapsedRealtime() - startTime));

                                    if (task.isComplete()) {
                                        String conf = FirebaseRemoteConfig.getInstance().getString(
                                                StringDecoder.decode("", "")
                                        );
                                        PrefsReader.putString(ctx, StringDecoder.decode("", ""), conf);
                                    }
                                    synchronized (lock) {
                                        fetching = false;
                                        lock.notifyAll();
                                    }
                                } catch (Exception e) {
                                    synchronized (lock) {
                                        fetching = false;
                                    }
                                    e.printStackTrace();
                                    CrashReporter.getInstance().logException(ctx, e);
                                }
                            }
                        });
                } else {
                    callback.onResult(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onResult(false);
            CrashReporter.getInstance().logException(ctx, e);
        }
    }

    /**
     * @param callback true=命中, false=未命中, null=检测出错
     */
    private void checkInstalledApps(final Context ctx, final Callback callback) {
        if (DeviceUtils.isAtLeastAndroid11()) {
            return;
        }

        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 收集已安装的非系统应用包名
                        Set<String> installedSet = new HashSet<>();
                        try {
                            List<PackageInfo> pkgs = ctx.getApplicationContext().getPackageManager()
                                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                            for (PackageInfo p : pkgs) {
                                ApplicationInfo ai = p.applicationInfo;
                                if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    continue; // 跳过系统应用
                                }
                                installedSet.add(p.packageName);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                            CrashReporter.getInstance().logException(ctx, th);
                        }

                        // assets 中的包名列表，命中即返回 true
                        String installedJson = NativeDecoder.readAllJson(ctx.getAssets(),
                                StringDecoder.decode("", ""));
                        if (!TextUtils.isEmpty(installedJson)) {
                            JSONArray arr = new JSONArray(installedJson);
                            for (int i = 0; i < arr.length(); ++i) {
                                String pkg = arr.getString(i);
                                if (installedSet.size() > 0) {
                                    if (installedSet.contains(pkg)) {
                                        callback.onResult(true);
                                        CrashReporter.getInstance().logMessage(ctx,
                                                StringDecoder.decode("", "") + pkg);
                                        return;
                                    }
                                } else {
                                    if (PackageUtil.isPackageInstalled(ctx, pkg)) {
                                        callback.onResult(true);
                                        CrashReporter.getInstance().logMessage(ctx,
                                                StringDecoder.decode("", "") + pkg);
                                        return;
                                    }
                                }
                            }
                        }

                        // assets 中的排除列表和正则列表：先移除排除的包名，再用正则匹配剩余包名
                        String patternJson = NativeDecoder.readAllJson(ctx.getAssets(),
                                StringDecoder.decode("", ""));
                        if (!TextUtils.isEmpty(patternJson)) {
                            Map<String, Set<String>> lists = new HashMap<>();
                            try {
                                JSONObject patternObj = new JSONObject(patternJson);
                                JSONArray excludedArray = patternObj.getJSONArray(StringDecoder.decode("", ""));
                                Set<String> excludedSet = new HashSet<>();
                                lists.put(StringDecoder.decode("", ""), excludedSet);

                                JSONArray regexArray = patternObj.getJSONArray(StringDecoder.decode("", ""));
                                Set<String> regexSet = new HashSet<>();
                                lists.put(StringDecoder.decode("", ""), regexSet);

                                for (int i = 0; i < excludedArray.length(); ++i) {
                                    excludedSet.add(excludedArray.getString(i));
                                }

                                for (int i = 0; i < regexArray.length(); ++i) {
                                    regexSet.add(regexArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CrashReporter.getInstance().logException(ctx, e);
                            }

                            try {
                                Set<String> excludedSet = lists.get(StringDecoder.decode("", ""));
                                if (excludedSet != null) {
                                    for (String pkg : excludedSet) {
                                        installedSet.remove(pkg);
                                    }
                                }

                                Set<String> regexSet = lists.get(StringDecoder.decode("", ""));
                                if (regexSet != null) {
                                    for (String regex : regexSet) {
                                        Pattern p = Pattern.compile(regex);
                                        for (String s : installedSet) {
                                            if (p.matcher(s).find()) {
                                                callback.onResult(true);
                                                CrashReporter.getInstance().logMessage(ctx,
                                                        StringDecoder.decode("", "") + s + StringDecoder.decode("", "") + regex);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                                CrashReporter.getInstance().logException(ctx, th);
                            }
                        }

                        // 本地列表均未命中时，等待远程配置拉取完成
                        CrashReporter.getInstance().logMessage(ctx, StringDecoder.decode("", ""));

                        synchronized (lock) {
                            if (fetching) {
                                // 最多等待 10s
                                try {
                                    lock.wait(10000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // 用远程配置写入的包名列表检查：命中即 true，否则 false
                        try {
                            String jsonInstalls = PrefsReader.getString(ctx,
                                    StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            if (!TextUtils.isEmpty(jsonInstalls)) {
                                JSONArray list = new JSONArray(jsonInstalls);
                                for (int i = 0; i < list.length(); ++i) {
                                    if (PackageUtil.isPackageInstalled(ctx, list.getString(i))) {
                                        callback.onResult(true);
                                        CrashReporter.getInstance().logMessage(ctx,
                                                StringDecoder.decode("", "") + list.getString(i));
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CrashReporter.getInstance().logMessage(ctx, StringDecoder.decode("", ""));
                        callback.onResult(false);
                    } catch (Throwable th) {
                        th.printStackTrace();
                        callback.onResult(null);
                        CrashReporter.getInstance().logException(ctx, th);
                    }
                }
            }, StringDecoder.decode("", "")).start();
    }

    private void saveFlag(Context ctx, boolean value) {
        // 持久化缓存（用于下次直接判定）
        try {
            SharedPreferences detectPrefs =
                    ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (detectPrefs.contains(enabledKey) &&
                    (detectPrefs.getBoolean(enabledKey, !value) == value)) {
                // do nothing
            }
            else {
                detectPrefs.edit().putBoolean(enabledKey, value).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().logException(ctx, e);
        }
    }

    private synchronized void finishCheck(Context ctx, boolean value) {
        // 检测期间已有调用方拿到 false 时，持久化 false
        if (queued) {
            saveFlag(ctx, false);
        } else {
            saveFlag(ctx, value);
        }

        // 更新本次进程有效结果(供本次 peek 短路)
        pending = false;
        cachedState = value ? 1 : 0;
    }

    public synchronized Boolean peekCachedResult(Context ctx, boolean background) {
        if (background) {
            return false;
        }

        // 读取本次进程内的检测结果
        if (cachedState != -1) return cachedState == 1;
        // 若正在检测，则此次结果直接用false
        if (pending) {
            queued = true;
            return false;
        }
        return null;
    }
}
