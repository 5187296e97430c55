/*
 * Works out, per device manufacturer, how to send the user to the auto-start and
 * battery-optimization settings. initPermission detects a system-language change, then
 * initPermissionInternal either returns early or starts a worker thread. That thread loads
 * configuration from the cached server response or a decoded asset, and may refresh it online at
 * most once per day. Every load ends in applyResponse, which picks a ManufacturerStrategy and
 * stores four PermissionInfo entries. startAutoStart and startProtect then call launchGuide, which
 * opens either a guide screen or the settings intent and reports the outcome through the LiveData
 * fields. A decoder must be set before initPermission.
 */
package guide;

import android.ab.cf.ac.AppGuideActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.lifecycle.MutableLiveData;

import app.permission.rom.BaseRomSettings;
import app.permission.rom.HuaweiSettings;
import app.permission.rom.InfinixStrategy;
import app.permission.rom.LenovoSettings;
import app.permission.rom.ManufacturerStrategy;
import app.permission.rom.MeizuSettings;
import app.permission.rom.MotorolaStrategy;
import app.permission.rom.NokiaSettings;
import app.permission.rom.OppoCompatSettings;
import app.permission.rom.OppoSettings;
import app.permission.rom.SamsungSettings;
import app.permission.rom.SonyStrategy;
import app.permission.rom.VivoSettings;
import app.permission.rom.XiaomiSettings;
import app.permission.rom.ZteStrategy;

import data.PermissionInfo;
import data.PermissionRequest;
import data.PermissionResponse;
import data.PermissionCallback;
import api.PermissionListener;
import api.Logger;
import callback.TextDecoder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import steptracker.stepcounter.pedometer.R;
import util.prefs.PrefsStore;

public class PermissionManager {
    private String baseUrl;
    private Logger logger;
    private String language;
    private PermissionListener listener;
    private PermissionInfo autoStartInfo;
    private PermissionInfo protectInfo;
    private PermissionInfo autoStartSetting;
    private PermissionInfo protectSetting;
    private static PermissionManager instance;
    /**
     * When true, the online check runs at most once per calendar day, as judged by
     * PermissionParser.isSameDay against the stored last check time.
     */
    private boolean checkOncePerDay = true;
    /**
     * In-memory copy of the last_check_time preference. It stays null until getLastCheckTime reads
     * it or saveLastCheckTime writes it.
     */
    private Long lastCheckTime;
    private String customPackageName;
    private TextDecoder decoder;
    private boolean protectEnabled = true;
    private boolean settingsEnabled = true;
    private boolean englishOs;
    private boolean forceEnglish;
    /**
     * When true, the server response is cached as Base64 and decoded before use. initFromCache
     * treats a failed decode as having no cache and falls back to assets.
     */
    private boolean encodeCache = true;
    /**
     * Public and mutable. Any non-empty value other than the literal it starts with makes
     * getManufacturer report "oppo" and resolveStrategy return OppoCompatSettings. With the
     * default value, isUsableValue is false and real device detection applies.
     */
    public static String closeLabel = "关闭";
    private String manufacturer;
    private PermissionCallback callback = null;
    /**
     * Static and shared by all callers. It is posted only when the server returned a non-empty
     * body: true for code 200, otherwise false.
     */
    public static final MutableLiveData<Boolean> checkResult = new MutableLiveData<>();
    /**
     * True when a guide screen was launched, false when the settings intent was used, and null
     * after resetStates.
     */
    public final MutableLiveData<Boolean> permissionState = new MutableLiveData<>();
    public final MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    /**
     * False from construction until applyResponse posts true.
     */
    public final MutableLiveData<Boolean> initState = new MutableLiveData<>();
    private static final List<String> menuOptions = Arrays.asList("全部下载", "只有自启", "只有电池优化", "电池优化+下载自启", "电池优化+直跳自启",
            "关闭");
    /**
     * When true, the cache is ignored, the plain permission.json asset is read without the
     * decoder, and no server request is made.
     */
    private boolean skipOnline = false;

    private boolean verbose = false;
    /**
     * When true, a guide page is shown only if a CookieManager can be obtained, that is, when
     * WebView works.
     */
    private boolean webViewRequired = true;

    /**
     * LiveData.setValue is allowed only on the main thread, so the constructor posts when it runs
     * elsewhere. The manufacturer is resolved once here. The logger is still null at this point,
     * so getMasterManufacturer's log lines are dropped.
     */
    private PermissionManager() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.initState.setValue(false);
        } else {
            this.initState.postValue(false);
        }
        this.manufacturer = this.getMasterManufacturer();
    }

    /**
     * False for null, for empty, and for the same literal that closeLabel starts with. That
     * default is what keeps the OPPO override off.
     */
    private boolean isUsableValue(String value) {
        return !"关闭".equals(value) && !TextUtils.isEmpty(value);
    }

    /**
     * CookieManager.getInstance throws when no WebView provider can be loaded, so succeeding here
     * serves as a probe that WebView works.
     */
    public static boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSettingsIntent(Intent intent) {
        return intent != null && TextUtils.equals("android.settings.SETTINGS", intent.getAction());
    }

    /**
     * Replaces all four PermissionInfo fields on every call, so a later online response overwrites
     * values loaded from cache or assets. initState is posted true even when the strategy returned
     * null entries. A null argument returns before any state changes.
     */
    @SuppressLint("DefaultLocale")
    private void applyResponse(Context context, PermissionResponse response) {
        if (response == null || context == null) {
            return;
        }
        ManufacturerStrategy strategy = this.resolveStrategy(context, response);
        this.autoStartSetting = strategy.getAutoStartSetting(context);
        this.protectSetting = strategy.getProtectSetting(context);
        this.protectInfo = strategy.getProtectInfo(context);
        this.autoStartInfo = strategy.getAutoStartInfo(context);
        PermissionInfo protectInfo = this.protectInfo;
        if (protectInfo != null) {
            this.logMessage(String.format("Protect, intentType:%d, tag:%s", protectInfo.intentType, this.protectInfo.tag));
        }
        PermissionInfo autoStartInfo = this.autoStartInfo;
        if (autoStartInfo != null) {
            this.logMessage(String.format("AutoStart, intentType:%d, tag:%s", autoStartInfo.intentType, this.autoStartInfo.tag));
        }
        this.initState.postValue(true);
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    @SuppressLint("DefaultLocale")
    private void launchGuide(Activity activity, PermissionInfo info, int requestCode) {
        if (info != null) {
            // State -1 marks an attempt in progress. The settings path later overwrites it with
            // 100.
            info.state = -1;
            this.logMessage(String.format("permissionType:%s, intentType:%d", info.permissionType, info.intentType));
            this.logMessage(String.format("guideUrl:%s", TextUtils.isEmpty(info.guideUrl) ? "" : info.guideUrl));
            boolean canLaunch = info.intentType == -2 ? !TextUtils.isEmpty(info.guideUrl)
                    : info.isGuideEnabled() && !TextUtils.isEmpty(info.tag) && (TextUtils.isEmpty(info.guideUrl) ? isEnglishLocale() : (AppUtils.isNetworkAvailable(activity) || isEnglishLocale()));
            // The guide page needs WebView. Without it, a normal entry drops to the settings path.
            if (canLaunch && this.webViewRequired && !isWebViewAvailable()) {
                // A guide-only entry has no settings intent to fall back to
                if (info.intentType == -2) {
                    return;
                }
                canLaunch = false;
            }
            if (canLaunch) {
                info.language = this.language;
                info.jumpedToSettings = false;
                AppGuideActivity.start(activity, info, requestCode);
                // Set only after start returns, so an exception from start leaves guideShown
                // unchanged.
                info.guideShown = true;
                this.permissionState.postValue(true);
                return;
            }
            // On the settings path the applied flag is written to prefs before the intent is
            // started, so it is recorded even if the launch throws.
            info.jumpedToSettings = true;
            info.state = 100;
            if (info.isProtect()) {
                this.markProtectPermissionApplied(activity);
            } else if (info.isAutoStart()) {
                this.markAutoPermissionApplied(activity);
            }
            this.permissionState.postValue(false);
            info.guideShown = false;
            try {
                // A generic system-settings intent gets request code 1 when settingsEnabled is
                // false, so the result can be told apart from other launches.
                if (PermissionManager.isSettingsIntent(info.intent) && !this.isSettingsEnabled()) {
                    requestCode = 1;
                }
                activity.startActivityForResult(info.intent, requestCode);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Reached, for example, when no activity handles the intent. launchFallback then
                // tries a brand-specific page.
                launchFallback(activity, info, requestCode);
                return;
            }
        }
    }

    /**
     * intentType -1 on a protect entry that has an intent or guide URL marks it as one to skip.
     */
    public boolean isProtectSkipped() {
        return this.hasProtectIntent() && this.protectInfo.intentType == -1;
    }

    public boolean isForeignOsFlag() {
        return this.englishOs;
    }

    /**
     * Returns true when there is no protect entry or no context, treating that as nothing left to
     * ask for. "power" is the POWER_SERVICE name. Any failure in the check reports false.
     */
    public boolean isBatteryIgnored(Context context) {
        if (context == null || !this.hasProtectIntent()) {
            return true;
        }
        try {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService("power");
            return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHuawei() {
        return TextUtils.equals("huawei", this.manufacturer);
    }

    /**
     * Compares the stored LangOs value with the current system language and stores the new one
     * when they differ. The first call, with nothing stored, returns true. A second call without a
     * language change returns false.
     */
    public boolean checkLangChanged(Context context) {
        String nowOs = PrefsStore.getInstance(context).getString("LangOs", null);
        String os = this.getLanguage(context);
        boolean ret = !TextUtils.equals(nowOs, os);
        if (ret) {
            PrefsStore.getInstance(context).putString("LangOs", os);
            return ret;
        }
        return ret;
    }

    public boolean hasCachedPermission(Context context) {
        return !TextUtils.isEmpty(PrefsStore.getInstance(context).getString("sp_permission_data", null));
    }

    /**
     * True only after launchGuide has taken the direct-settings path for this entry. It does not
     * query the system.
     */
    public boolean isAutoStartGranted() {
        return this.autoStartInfo != null && this.autoStartInfo.jumpedToSettings;
    }

    public boolean isProtectGranted() {
        return this.protectInfo != null && this.protectInfo.jumpedToSettings;
    }

    public boolean isProtectEnabled() {
        return this.protectEnabled;
    }

    public boolean hasAutoStartIntent() {
        return this.autoStartInfo != null && this.autoStartInfo.intent != null;
    }

    /**
     * A guide-only entry with a URL but no intent still counts as present.
     */
    public boolean hasProtectIntent() {
        return this.protectInfo != null && (this.protectInfo.intent != null || !TextUtils.isEmpty(this.protectInfo.guideUrl));
    }

    public boolean isSettingsEnabled() {
        return this.settingsEnabled;
    }

    public boolean isVivo() {
        return TextUtils.equals("vivo", this.manufacturer);
    }

    public void logMessage(String message) {
        if (this.logger != null) {
            this.logger.log(message);
        }
    }

    /**
     * Top-level JSON keys are manufacturer names, matched case-insensitively against the master
     * manufacturer, and only the first match is used. For example, on a "Redmi" device a key
     * "Xiaomi" matches. No match or invalid JSON returns an empty response.
     */
    public PermissionResponse parseManufacturerConfig(Context context, String res) {
        PermissionResponse response = new PermissionResponse();
        try {
            JSONObject jsonObject = new JSONObject(res);
            Iterator<String> keys = jsonObject.keys();
            String masterManufacturer = PermissionManager.getInstance().getMasterManufacturer().toLowerCase();
            this.logMessage("MasterManufacture:" + masterManufacturer);
            while (keys.hasNext()) {
                String manu = keys.next();
                if (TextUtils.equals(manu.toLowerCase(), masterManufacturer)) {
                    PermissionParser.fillResponse(context, response, jsonObject.getJSONObject(manu));
                    break;
                }
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Read from the preference written by checkPermissionOnline. A missing or undecodable value
     * leaves responseInCache null, which selects the asset path.
     */
    public void initFromCache(Context context) {
        String responseInCache = PrefsStore.getInstance(context).getString("sp_permission_data", null);

        try {
            if (this.encodeCache) {
                byte[] decode = Base64.decode(responseInCache, 0);
                responseInCache = new String(decode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseInCache = null;
        }
        if (!TextUtils.isEmpty(responseInCache) && !this.skipOnline) {
            this.logMessage("responseInCache not null, init form cache");
            // The cache holds the raw server body, so it passes through decodeIfNeeded and
            // PermissionParser.parse. Assets use the per-manufacturer format handled by
            // parseManufacturerConfig.
            this.applyResponse(context, PermissionParser.parse(context, this.decodeIfNeeded(responseInCache)));
        } else {
            this.logMessage("responseInCache is null, init form assets");
            String res;
            // Without skipOnline, the "permission" asset is read through the decoder, and the
            // result is "" when no decoder is set.
            if (this.skipOnline) {
                res = AssetReader.getInstance().readAsset(context, "permission.json");
            } else {
                res = this.readPermissionAsset(context, "permission");
            }
            this.applyResponse(context, this.parseManufacturerConfig(context, res));
        }
    }

    /**
     * Clearing both values lets observers tell a fresh launch apart from results left over from an
     * earlier one.
     */
    public void resetStates() {
        this.permissionState.postValue(null);
        this.resultCode.postValue(null);
    }

    public void markAutoPermissionApplied(Context context) {
        PrefsStore.getInstance(context).putBoolean("has_apply_auto_permission", true);
    }

    public void markProtectPermissionApplied(Context context) {
        PrefsStore.getInstance(context).putBoolean("has_apply_protect_permission", true);
    }

    public void setWebViewRequired(boolean webViewRequired) {
        this.webViewRequired = webViewRequired;
    }

    public void setForceEnglish(boolean forceEnglish) {
        this.forceEnglish = forceEnglish;
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the memory copy and the preference together, so later getLastCheckTime calls do not
     * reread prefs.
     */
    public void saveLastCheckTime(Context context, long curTime) {
        this.lastCheckTime = curTime;
        PrefsStore.getInstance(context).putLong("last_check_time", curTime);
    }

    public void startAutoStartPage(Activity activity) {
        this.startAutoStart(activity, -1, false);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Unless skip is true, the applied flag is written even when autoStartInfo is null and
     * launchGuide does nothing. A requestCode of -1 behaves like a plain startActivity.
     */
    public void startAutoStart(Activity activity, int requestCode, boolean skip) {
        this.resetStates();
        this.launchGuide(activity, this.autoStartInfo, requestCode);
        if (!skip) {
            this.markAutoPermissionApplied(activity);
        }
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void startProtectPage(Activity activity) {
        this.startProtect(activity, -1, false);
    }

    public void setEncodeCache(boolean encodeCache) {
        this.encodeCache = encodeCache;
    }

    /**
     * Same flow as startAutoStart, applied to the protect (battery) entry.
     */
    public void startProtect(Activity activity, int requestCode, boolean skip) {
        this.resetStates();
        this.launchGuide(activity, this.protectInfo, requestCode);
        if (!skip) {
            this.markProtectPermissionApplied(activity);
        }
    }

    public void setCheckOncePerDay(boolean checkOncePerDay) {
        this.checkOncePerDay = checkOncePerDay;
    }

    /**
     * Makes a blocking network call, so initPermissionInternal runs it on its worker thread. An
     * empty body posts nothing and leaves the cache and time unchanged, so the next init retries.
     * A non-200 code posts false and caches nothing.
     */
    public void checkPermissionOnline(Context context, String lang) {
        String result;
        this.logMessage("checkPermissionOnline");
        this.language = lang;
        // Falls back to the app's own package when no custom package name is set.
        PermissionRequest request = new PermissionRequest(context, !TextUtils.isEmpty(this.customPackageName) ? this.customPackageName : context.getPackageName(), lang);
        String url = !TextUtils.isEmpty(this.baseUrl) ? this.baseUrl : context.getString(R.string.permission_guide_url);
        String response = HttpClient.fetch(context, url, request);
        if (!TextUtils.isEmpty(response)) {
            result = this.decodeIfNeeded(response);
            PermissionResponse item = PermissionParser.parse(context, result);
            if (item.code != 200) {
                this.logMessage("checkPermissionOnline fail");
                checkResult.postValue(false);
                return;
            }
            this.logMessage("checkPermissionOnline success");
            // The raw, still-encoded body is cached rather than the decoded result, so
            // initFromCache decodes it again.
            if (this.encodeCache) {
                try {
                    byte[] bytes = response.getBytes();
                    response = Base64.encodeToString(bytes, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PrefsStore.getInstance(context).putString("sp_permission_data", response);
            this.saveLastCheckTime(context, System.currentTimeMillis());
            checkResult.postValue(true);
            this.applyResponse(context, item);
            return;
        }
    }

    public void setProtectEnabled(boolean enabled) {
        this.protectEnabled = enabled;
    }

    /**
     * labelRes 0 means the label was not a resource, so the plain nonLocalizedLabel is used
     * instead.
     */
    public String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.labelRes == 0) {
            return info.nonLocalizedLabel.toString();
        }
        return context.getString(info.labelRes);
    }

    public void setDecoder(TextDecoder decoder) {
        this.decoder = decoder;
    }

    public PermissionInfo getAutoStartInfo() {
        return this.autoStartInfo;
    }

    /**
     * The closeLabel override is checked before device detection. manufacturer is never null,
     * because getManufacturer returns "" when empty, and the string switch relies on that.
     * Unlisted brands, or a strategy whose isSupported is false, fall back to BaseRomSettings.
     */
    public ManufacturerStrategy resolveStrategy(Context context, PermissionResponse response) {
        if (this.isUsableValue(PermissionManager.closeLabel)) {
            return new OppoCompatSettings(response, PermissionManager.closeLabel);
        }
        this.logMessage("mManufacture:" + this.manufacturer);
        ManufacturerStrategy setting = null;
        switch (this.manufacturer) {
            case "xiaomi": {
                setting = new XiaomiSettings(response);
                break;
            }
            case "oppo": {
                setting = new OppoSettings(response);
                break;
            }
            case "vivo": {
                setting = new VivoSettings(response);
                break;
            }
            case "huawei": {
                setting = new HuaweiSettings(response);
                break;
            }
            case "meizu": {
                setting = new MeizuSettings(response);
                break;
            }
            case "nokia": {
                setting = new NokiaSettings(response);
                break;
            }
            case "infinix": {
                setting = new InfinixStrategy(response);
                break;
            }
            case "samsung": {
                setting = new SamsungSettings(response);
                break;
            }
            case "sony": {
                setting = new SonyStrategy(response);
                break;
            }
            case "zte": {
                setting = new ZteStrategy(response);
                break;
            }
            case "motorola": {
                setting = new MotorolaStrategy(response);
                break;
            }
            case "lenovo": {
                setting = new LenovoSettings(response);
                break;
            }
        }
        if (setting != null && setting.isSupported(context)) {
            return setting;
        }
        return new BaseRomSettings(response);
    }

    /**
     * getLocales needs API 24. Catching Throwable also covers a missing method on older systems,
     * which yields English.
     */
    public Locale getSystemLocale(Context context) {
        try {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return Locale.ENGLISH;
        }
    }

    public PermissionListener getListener() {
        return this.listener;
    }

    /**
     * Lazily loads the value and caches it. It is 0 when no online check was ever saved.
     */
    public long getLastCheckTime(Context context) {
        if (this.lastCheckTime == null) {
            this.lastCheckTime = PrefsStore.getInstance(context).getLong("last_check_time", 0L);
        }
        return this.lastCheckTime;
    }

    /**
     * Resolves the default HOME activity. A result in package "android" is the system chooser
     * shown when no default launcher is set, so it yields null like any failure.
     */
    public String getHomePackageName(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager().resolveActivity(intent, 0);
            return (resolveInfo.activityInfo == null || resolveInfo.activityInfo.packageName.equals("android")) ? null : resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public PermissionCallback getCallback() {
        return this.callback;
    }

    /**
     * Build.MANUFACTURER is "unknown" on some builds, so BRAND is used instead. Lowercasing with
     * Locale.ENGLISH keeps the result independent of the device language.
     */
    public String getManufacturer() {
        String manufacture = Build.MANUFACTURER;
        if ("unknown".equals(manufacture)) {
            manufacture = Build.BRAND;
        }
        if (this.isUsableValue(PermissionManager.closeLabel)) {
            manufacture = "oppo";
        }
        if (TextUtils.isEmpty(manufacture)) {
            return "";
        }
        return manufacture.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Maps sub-brands to the strategy family. Some names use exact equality and others use
     * contains. For example, "redmi" becomes "xiaomi", and "hmd global" contains "hmd" so it
     * becomes "nokia". Unmatched names pass through unchanged.
     */
    public String getMasterManufacturer() {
        String manufacturerBase = this.getManufacturer();
        this.logMessage("origin_manufacture:" + manufacturerBase);
        if (TextUtils.equals("realme", manufacturerBase) || TextUtils.equals("oneplus", manufacturerBase)) {
            manufacturerBase = "oppo";
        } else if (TextUtils.equals("blackshark", manufacturerBase) || TextUtils.equals("poco", manufacturerBase) ||
                TextUtils.equals("redmi", manufacturerBase)) {
            manufacturerBase = "xiaomi";
        } else if (manufacturerBase.contains("hmd")) {
            manufacturerBase = "nokia";
        } else if (manufacturerBase.contains("infinix") || manufacturerBase.contains("tecno") || manufacturerBase.contains("itel")) {
            manufacturerBase = "infinix";
        } else if (TextUtils.equals("honor", manufacturerBase)) {
            manufacturerBase = "huawei";
        }
        this.logMessage("master_manufacture:" + manufacturerBase);
        return manufacturerBase;
    }

    /**
     * For zh, pt, in and bn the country is appended, so zh with CN gives "zh_CN", while French
     * gives just "fr". Any failure returns "en".
     */
    public String getLanguage(Context context) {
        String language = "en";

        try {
            Locale locale = this.getSystemLocale(context);
            language = locale.getLanguage();
            if (TextUtils.equals("zh", locale.getLanguage()) || TextUtils.equals("pt", locale.getLanguage()) ||
                    TextUtils.equals("in", locale.getLanguage()) || TextUtils.equals("bn", locale.getLanguage())) {
                language = language + "_" + locale.getCountry();
            }

            return language;
        } catch (Exception e) {
            return language;
        }
    }

    public PermissionInfo getProtectInfo() {
        return this.protectInfo;
    }

    /**
     * Returns "" when no decoder is set or the asset is empty. Otherwise it returns the decoded
     * asset text.
     */
    public String readPermissionAsset(Context context, String key) {
        if (this.decoder != null) {
            String res = AssetReader.getInstance().readAsset(context, key);
            if (!TextUtils.isEmpty(res)) {
                return this.decoder.decode(res);
            }
        }
        return "";
    }

    public String decodeIfNeeded(String res) {
        if (this.decoder != null) {
            return this.decoder.decode(res);
        }
        return res;
    }

    /**
     * Type 2 on Huawei or vivo tries a fixed settings page if it resolves and returns true on
     * those brands either way. Type 3 opens the usage-access screen from BaseRomSettings and
     * returns false. requestCode -1 uses startActivity instead of startActivityForResult.
     */
    public boolean launchFallback(Activity activity, PermissionInfo permission, int requestCode) {
        try {
            if (permission.permissionType == 2) {
                Intent huaweiIntent;
                if (PermissionManager.getInstance().isHuawei()) {
                    huaweiIntent = new Intent();
                    huaweiIntent.setClassName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity");
                    if (AppUtils.isIntentAvailable(activity, huaweiIntent)) {
                        if (requestCode != -1) {
                            activity.startActivityForResult(huaweiIntent, requestCode);
                        } else {
                            activity.startActivity(huaweiIntent);
                        }
                    }
                    return true;
                } else if (PermissionManager.getInstance().isVivo()) {
                    huaweiIntent = new Intent();
                    huaweiIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    huaweiIntent.putExtra("packagename", activity.getApplication().getPackageName());
                    if (AppUtils.isIntentAvailable(activity, huaweiIntent)) {
                        if (requestCode != -1) {
                            activity.startActivityForResult(huaweiIntent, requestCode);
                        } else {
                            activity.startActivity(huaweiIntent);
                        }
                    }
                    return true;
                }
            } else if (permission.permissionType == 3) {
                PermissionInfo p = new BaseRomSettings().usageAccess(activity);
                if (AppUtils.isIntentAvailable(activity, p.intent)) {
                    if (requestCode != -1) {
                        activity.startActivityForResult(p.intent, requestCode);
                    } else {
                        activity.startActivity(p.intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Requires the language passed to init or checkPermissionOnline to be exactly "en", plus
     * either forceEnglish or englishOs.
     */
    public boolean isEnglishLocale() {
        return (this.forceEnglish || this.englishOs) && TextUtils.equals("en", this.language);
    }

    /**
     * checkLangChanged also records the new language, so only this call sees the change.
     */
    public void initPermission(Context context, String lang, PermissionCallback callback) {
        boolean osChanged = this.checkLangChanged(context);
        this.logMessage("initPermission, isLongOsChanged:" + osChanged);
        this.initPermissionInternal(context, lang, osChanged, callback);
    }

    public void initPermissionInternal(Context context, String lang, boolean osChanged, PermissionCallback callback) {
        // The decoder is required, because both the cache and the assets are decoded through it.
        if (this.decoder == null) {
            throw new RuntimeException("Please invoke setZoeDecode in advance and config customSecret = \"YOUR_CUSTOM_SECRET\" in DynamicEncryptExt");
        }
        boolean isNetAvailable = AppUtils.isNetworkAvailable(context);
        this.logMessage("initPermission, isNetAvailable:" + isNetAvailable);
        this.language = lang;
        // Already initialised and either offline or checked today with once-per-day checking on
        if (!osChanged && this.autoStartSetting != null && this.protectSetting != null
                && (!isNetAvailable || (this.checkOncePerDay && PermissionParser.isSameDay(System.currentTimeMillis(), this.getLastCheckTime(context))))) {
            // Skips work when settings are already loaded and either the device is offline or
            // today's check is done.
            this.logMessage("Do not repeat init permission");
            return;
        }
        // initFromCache always runs first, so cached or asset settings are in place before any
        // online response replaces them. The callback is stored only for an English locale.
        new Thread(() -> {
            this.initFromCache(context);
            if (this.isEnglishLocale()) {
                this.setCallback(callback);
            }
            if (!isNetAvailable) {
                this.logMessage("network not available");
                return;
            }
            long lastCheckTime = this.getLastCheckTime(context);
            this.logMessage("lastCheckPermissionOnlineTime:" + PermissionParser.formatTime(lastCheckTime));
            // Runs the online check when the language changed, daily limiting is off, or the last
            // check was on a different day.
            if (osChanged || !this.checkOncePerDay || !PermissionParser.isSameDay(System.currentTimeMillis(), lastCheckTime)) {
                if (!this.skipOnline) {
                    this.checkPermissionOnline(context, lang);
                }
            } else {
                this.logMessage("has checked permission today");
                return;
            }
        }).start();
    }
}
