/*
 * Builds a CurrentSession from one of two stored version descriptions: one read through
 * ResourceUpdater.getSavedVersionInfo, the other from PrefStore under one of two keys. loadConfig
 * parses each into a JSON object and an integer version code, picks which loader to try first by
 * comparing the codes, and falls back to the other loader when the first gives null or an invalid
 * session. Both loaders resolve paths through FileUtils and write an index directory into the
 * SharedValue singleton just before building a session. When both loaders get that far, the second
 * one's value replaces the first one's.
 */
package app.config;

import app.base.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.session.CurrentSession;

public class ConfigLoader {
    /**
     * Returns null when neither source gives a session. Examples: saved code 5 and preference code
     * 3 try loadRemoteConfig first, because 3 < 5. Saved code 3 and preference code 5 try
     * loadLocalConfig first. Equal codes also go to loadLocalConfig first.
     */
    public static CurrentSession loadConfig(Context context) {
        CurrentSession Current_session = null;
        // -1 means no usable saved version. A read or parse failure is caught below and leaves it
        // at -1, or at the code already parsed if only the later step fails.
        int versionCode = -1;
        JSONObject versionJson = null;
        try {
            String localVersionStr = ResourceUpdater.getSavedVersionInfo(context);
            if (!TextUtils.isEmpty(localVersionStr)) {
                versionJson = new JSONObject(localVersionStr);
                versionCode = versionJson.getInt(StringDecoder.decode("", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int defaultVersionCode = -1;
        JSONObject defaultVersionJson = null;
        try {
            // The second preference key is read only when the first one gives an empty or null
            // string.
            String cachedVersionStr = PrefStore.getString(context, StringDecoder.decode("", ""), "");
            if (TextUtils.isEmpty(cachedVersionStr)) {
                cachedVersionStr = PrefStore.getString(context, StringDecoder.decode("", ""), "");
            }
            if (!TextUtils.isEmpty(cachedVersionStr)) {
                defaultVersionJson = new JSONObject(cachedVersionStr);
                defaultVersionCode = defaultVersionJson.getInt(StringDecoder.decode("", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // try the newer of the two stored configs first and fall back to the other one
        if (defaultVersionCode < versionCode || defaultVersionCode <= -1) {
            if (versionCode > -1) {
                Current_session = loadRemoteConfig(context, versionCode, versionJson);
                if (Current_session == null || !Current_session.isValid()) {
                    Current_session = loadLocalConfig(context, defaultVersionCode, defaultVersionJson);
                }
            } else {
                // Reached only when both codes are at most -1, so neither source is known. In that
                // case nothing is loaded and the method returns null.
                Logger.logWithDetails(-1, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else {
            // Here the preference code is above -1 and at least the saved code, so the
            // preference-based loader runs first.
            Current_session = loadLocalConfig(context, defaultVersionCode, defaultVersionJson);
            if (Current_session == null || !Current_session.isValid()) {
                Current_session = loadRemoteConfig(context, versionCode, versionJson);
            }
        }
        return Current_session;
    }

    /**
     * Needs versionInfo to hold a positive integer under a decoded key. optInt gives 0 when that
     * key is missing or not numeric, and 0 is rejected. Each failing step logs with versionCode
     * and returns null, and any exception is logged and turns into null too.
     */
    private static CurrentSession loadRemoteConfig(Context context, int versionCode, JSONObject versionInfo) {
        try {
            if (versionInfo != null) {
                int pathIndex = versionInfo.optInt(StringDecoder.decode("", ""), 0);
                if (pathIndex > 0) {
                    String deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo(context);

                    String activationPath = FileUtils.getResourcePath(context, pathIndex, deviceInfo);
                    // A null path stops the method before SharedValue is changed.
                    if (activationPath == null) {
                        Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        return null;
                    }

                    String assetsPath = FileUtils.getVersionedPath(context, pathIndex);
                    if (assetsPath == null) {
                        Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        return null;
                    }

                    String activationDir = FileUtils.getCachePath(context, pathIndex);

                    String resourceDir = FileUtils.getIndexDirPath(context, pathIndex);
                    // SharedValue is changed here before the session is built and checked. A
                    // session that later fails isValid still leaves this value behind.
                    SharedValue.getInstance().setValue(resourceDir);

                    DebugLog.logDebug(StringDecoder.decode("", "") + deviceInfo + StringDecoder.decode("", "") + activationDir);
                    // assetsPath goes in the fourth position and activationPath in the fifth.
                    // loadLocalConfig fills the same slots with indexPath and resourceBasePath.
                    return new CurrentSession(versionCode, deviceInfo, versionInfo.toString(), assetsPath, activationPath, activationDir);
                }
                Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return null;
            }
            Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (Exception ex) {
            Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", "") + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Every path is derived from the raw preference string. versionInfo is only checked for null
     * and serialized into the session.
     */
    private static CurrentSession loadLocalConfig(Context context, int versionCode, JSONObject versionInfo) {
        try {
            String cachedVersionStr = PrefStore.getString(context, StringDecoder.decode("", ""), "");
            if (TextUtils.isEmpty(cachedVersionStr)) {
                Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return null;
            }

            if (versionInfo == null) {
                Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return null;
            }

            String deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo(context);

            String resourceBasePath = FileUtils.getResourcePathWithBase(context, cachedVersionStr, deviceInfo);
            // TextUtils.isEmpty rejects both null and "". The remote loader rejects only null.
            if (TextUtils.isEmpty(resourceBasePath)) {
                Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return null;
            }

            String indexPath = FileUtils.buildAssetPath(context, cachedVersionStr);
            if (TextUtils.isEmpty(indexPath)) {
                Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return null;
            }

            String cachePath = FileUtils.getNamedCachePath(context, cachedVersionStr);

            String indexDirPath = FileUtils.getNamedDirPath(cachedVersionStr);
            SharedValue.getInstance().setValue(indexDirPath);

            return new CurrentSession(versionCode, deviceInfo, versionInfo.toString(), indexPath, resourceBasePath, cachePath);
        } catch (Exception ex) {
            Logger.logWithDetails(versionCode, StringDecoder.decode("", ""), StringDecoder.decode("", "") + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
}
