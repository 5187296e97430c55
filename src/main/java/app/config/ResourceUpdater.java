/*
 * Checks whether a newer resource archive exists and, if so, downloads it and unpacks it into a
 * directory named after its version. checkForUpdate gets a config JSON through loadRemoteConfig,
 * which tries Firebase Remote Config first and falls back to a direct HTTP fetch. It compares that
 * JSON's version with the recorded and local versions and calls runUpdate when the remote one is
 * newer. The archive comes from Firebase Storage, or from a direct download when useLocalArchive
 * is set or storage fails. The static inProgress flag keeps a repeated storage success from
 * starting a second extraction. cleanupOldVersions deletes the other version directories once the
 * newest one holds its required files.
 */
package app.config;

import app.base.StringDecoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.firebase.FirebaseInitializer;
import app.download.DownloadCallback;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.constants.AppConstants;
import config.AppConfig;
import ads.policy.NetworkChecker;

public class ResourceUpdater {

    /**
     * Reports the outcome: onResult(true) after a successful extraction, onResult(false) when no
     * update is needed, and onError with a message on any failure.
     */
    public interface UpdateCallback {
        void onResult(boolean ret);

        void onError(String err);
    }

    /**
     * Shared across all calls. fetchUpdate resets it to false at the start of each update run, and
     * the storage success listener sets it to true before extracting.
     */
    private static boolean inProgress = false;

    static boolean isInProgress() {
        return inProgress;
    }

    static void setInProgress(boolean val) {
        inProgress = val;
    }

    /**
     * Forwards to extractArchive. The downloaded flag tells the logger whether the archive came
     * from the direct download (true) or from Firebase Storage (false).
     */
    static void applyArchive(final Context context, final int _currentVersion, final int version, final File archive, final String content, final UpdateCallback callback, final boolean downloaded) {
        extractArchive(context, _currentVersion, version, archive, content, callback, downloaded);
    }

    static void runUpdate(final Context context, final int currentVersion, final int version, final String json, final UpdateCallback callback) throws IOException {
        fetchUpdate(context, currentVersion, version, json, callback);
    }

    static void fallbackDownload(final Context context, final int currentVersion, final int _version, final File archive, final String json, final UpdateCallback callback) {
        downloadArchive(context, currentVersion, _version, archive, json, callback);
    }

    /**
     * Starts a ZipExtractThread that unpacks the archive into the index directory for the given
     * version. The JSON is passed along so it is saved only once extraction completes.
     */
    private static void extractArchive(final Context context, final int _currentVersion, final int version, final File archive, final String json, final UpdateCallback callback, final boolean downloaded) {
        DebugLog.logDebug(StringDecoder.decode("", "") + archive);
        try {
            final ZipExtractThread extractThread = new ZipExtractThread(archive.getAbsolutePath(), FileUtils.getIndexDir(context, version), new ExtractListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete() {
                    // On completion the archive file is deleted and the config JSON is saved.
                    // After that, getSavedConfigJson reflects the new version, which
                    // cleanupOldVersions later compares against.
                    archive.delete();
                    storeConfigJson(context, json);
                    if (downloaded) {
                        Logger.logCountB(_currentVersion, version);
                    } else {
                        Logger.logCountD(_currentVersion, version);
                    }
                    notifyResult(callback, true);
                }

                @Override
                public void onError(Exception e) {
                    final String errorMsg = StringDecoder.decode("", "") + e.getMessage();
                    DebugLog.logDebug(errorMsg);
                    Logger.logCountDetails(_currentVersion, version, errorMsg);
                    notifyError(callback, errorMsg);
                }
            });
            extractThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = StringDecoder.decode("", "") + e.getMessage();
            DebugLog.logDebug(errorMsg);
            Logger.logCountDetails(_currentVersion, version, errorMsg);
            notifyError(callback, errorMsg);
        }

    }


    /**
     * Prepares Firebase and the target file, then fetches the archive for the given version. Every
     * path ends in extraction or in an error passed to the callback.
     */
    private static void fetchUpdate(final Context context, final int _currentVersion, final int version, final String json, final UpdateCallback callback) throws IOException {
        DebugLog.logDebug(StringDecoder.decode("", ""));
        // Without a network connection the update ends at once with an error, and the start is
        // never logged.
        if (!NetworkChecker.isNetworkConnected(context)) {
            notifyError(callback, StringDecoder.decode("", ""));
        } else {
            Logger.logCountC(_currentVersion, version);
            DebugLog.logDebug(StringDecoder.decode("", "") + version + StringDecoder.decode("", "") + json);
            // Cleared here so that the success listener below can claim the flag for this run.
            inProgress = false;
            try {
                // If init throws IllegalStateException, initFallback with the context is used
                // instead.
                FirebaseInitializer.init();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                FirebaseInitializer.initFallback(context);
            }

            FirebaseStorage storageClient;
            // An empty configured bucket means the default FirebaseStorage instance is used;
            // otherwise the named bucket is used.
            if (TextUtils.isEmpty(AppConfig.getStorageBucket())) {
                storageClient = FirebaseStorage.getInstance();
            } else {
                storageClient = FirebaseStorage.getInstance(AppConfig.getStorageBucket());
            }
            // Caps storage download retries at 10 seconds, after which the failure listener runs.
            storageClient.setMaxDownloadRetryTimeMillis(10000L);
            StorageReference ref = storageClient.getReference().child(FileUtils.buildDensityUrl(context, version));
            File indexFile = FileUtils.getOrCreateIndexFile(context, version);
            // A null index file aborts with an error before any download starts.
            if (indexFile == null) {
                String errorMsg = StringDecoder.decode("", "");
                Logger.logCountDetails(_currentVersion, version, errorMsg);
                notifyError(callback, errorMsg);
                return;
            }
            // useLocalArchive skips Firebase Storage entirely and goes straight to the direct
            // download.
            if (AppConfig.useLocalArchive) {
                DebugLog.logDebug(StringDecoder.decode("", ""));
                downloadArchive(context, _currentVersion, version, indexFile, json, callback);
            } else {
                ref.getFile(indexFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        DebugLog.logDebug(StringDecoder.decode("", ""));
                        // Only the first success after the reset goes on; a repeat sees the flag
                        // already set and returns.
                        if (isInProgress()) {
                            return;
                        }
                        setInProgress(true);
                        applyArchive(context, _currentVersion, version, indexFile, json, callback, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        String errorMsg = StringDecoder.decode("", "") + e.getMessage();
                        DebugLog.logDebug(errorMsg);
                        Logger.logCountDetails(_currentVersion, version, errorMsg);
                        // A storage failure is logged and then falls back to the direct download
                        // into the same index file.
                        fallbackDownload(context, _currentVersion, version, indexFile, json, callback);
                    }
                });
            }
        }
    }

    /**
     * Empty input and malformed JSON both return 0, while valid JSON that lacks the key returns
     * -1. For example, "{}" gives -1. Both results fail the resourceVer > 0 test in
     * cleanupOldVersions.
     */
    public static int parseVersion(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            return jobj.optInt(StringDecoder.decode("", ""), -1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    public static String getSavedVersionInfo(Context context) {
        return PrefStore.getString(context, StringDecoder.decode("", ""), "");
    }

    /**
     * Hands a config string to the callback. It uses the Remote Config value for the configured
     * key when that value is non-empty and useLocalArchive is off. Otherwise it uses the result of
     * RemoteConfigFetcher, fetched on a new thread.
     */
    private static void loadRemoteConfig(final Context context, final OnSuccessListener callback) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            final OnCompleteListener completeListener = new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // The complete listener runs whether fetchAndActivate succeeded or failed, so
                    // a previously activated value can still be used here.
                    String cacheResult = FirebaseRemoteConfig.getInstance().getString(AppConstants.getRemoteConfigKey());
                    if (!TextUtils.isEmpty(cacheResult) && !AppConfig.useLocalArchive) {
                        DebugLog.logDebug(StringDecoder.decode("", ""));
                        callback.onSuccess(cacheResult);
                    } else {
                        DebugLog.logDebug(StringDecoder.decode("", ""));
                        final Thread fetchThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String fetchResult = RemoteConfigFetcher.fetchConfig(context);
                                // Posting to the main looper brings the fetched result back from
                                // the worker thread before the callback is invoked.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(fetchResult);
                                    }
                                });
                            }
                        });
                        fetchThread.start();
                    }
                }
            };
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(completeListener);
        } catch (Throwable e1) {
            e1.printStackTrace();
            DebugLog.logDebug(StringDecoder.decode("", "") + e1.getMessage());
            // Even on failure the callback fires with "", which checkForUpdate then reports as an
            // error.
            callback.onSuccess("");
        }
    }

    public static String getSavedConfigJson(Context context) {
        return PrefStore.getString(context, StringDecoder.decode("", ""), "");
    }

    /**
     * The direct-download path builds a URL from the download base, the package name, the version
     * and the density bucket. It runs a DownloadRequest and extracts with downloaded set to true
     * on success.
     */
    private static void downloadArchive(final Context context, final int _currentVersion, final int version, final File archive, final String json, final UpdateCallback callback) {
        DebugLog.logDebug(StringDecoder.decode("", ""));
        Logger.logCountA(_currentVersion, version);
        DownloadTask downloadThread = new DownloadRequest();
        downloadThread.setDestination(archive);
        downloadThread.setUrl(AppConstants.getDownloadBaseUrl() + StringDecoder.decode("", "") + context.getPackageName() + StringDecoder.decode("", "") + version + StringDecoder.decode("", "") + FileUtils.getDensityBucket(context));
        downloadThread.setCallback(new DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                DebugLog.logDebug(StringDecoder.decode("", ""));
                applyArchive(context, _currentVersion, version, archive, json, callback, true);
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                DebugLog.logDebug(StringDecoder.decode("", "") + e.getMessage());
                String errorMsg = StringDecoder.decode("", "") + e.getMessage();
                Logger.logIndexDetails(_currentVersion, version, errorMsg);
                notifyError(callback, errorMsg);
            }
        });
        // The DownloadTask runs as the Runnable of a new thread, so the download happens off the
        // calling thread.
        Thread downloader = new Thread(downloadThread);
        downloader.start();
    }

    /**
     * A null callback is allowed; the notification is simply dropped.
     */
    public static void notifyError(UpdateCallback callback, String errMsg) {
        if (callback != null) {
            callback.onError(errMsg);
        }
    }

    public static void notifyResult(UpdateCallback callback, boolean ret) {
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    /**
     * When refreshNow is true the value is written with putStringCommit; otherwise putString is
     * used. cleanupOldVersions passes true after deleting directories.
     */
    public static void storeVersionInfo(Context context, String val, boolean refreshNow) {
        if (refreshNow) {
            PrefStore.putStringCommit(context, StringDecoder.decode("", ""), val);
        } else {
            PrefStore.putString(context, StringDecoder.decode("", ""), val);
        }
    }

    public static void storeConfigJson(Context context, String val) {
        PrefStore.putString(context, StringDecoder.decode("", ""), val);
    }

    /**
     * Deletes the version directories other than the newest one. This happens only when the saved
     * config version is positive, is above the recorded directory version, and its directory holds
     * every required file name. For example, with config 5 and recorded 3: if base/5 has all the
     * names, every other entry in base is deleted and the config is recorded as the directory
     * version.
     */
    public static void cleanupOldVersions(Context context) {
        if (context == null) {
            return;
        }

        boolean shouldDelete = false;
        String resourceInfo = getSavedConfigJson(context);
        DebugLog.logDebug(resourceInfo);
        int resourceVer = parseVersion(resourceInfo);
        String versionInfo = getSavedVersionInfo(context);
        DebugLog.logDebug(versionInfo);
        int dirVersion = parseVersion(versionInfo);
        if (resourceVer > 0 && dirVersion < resourceVer) {

            File baseDir = FileUtils.getOrCreateBaseDir(context);
            if (baseDir != null) {
                File[] dirFiles = baseDir.listFiles();
                if (dirFiles != null) {
                    // shouldDelete is set only by the matching directory. If that directory is
                    // missing, empty or cannot be listed, shouldDelete stays false and nothing is
                    // deleted.
                    for (File f : dirFiles) {
                        if (f != null) {
                            if (TextUtils.equals("" + resourceVer, f.getName())) {
                                File[] files = f.listFiles();
                                if (null != files && files.length > 0) {
                                    Map<String, String> checkedFiles = new HashMap<>();
                                    if (AppConfig.isAlternateMode()) {
                                        checkedFiles.put(StringDecoder.decode("", ""), "");
                                    } else {
                                        checkedFiles.put(StringDecoder.decode("", ""), "");
                                    }
                                    checkedFiles.put(StringDecoder.decode("", ""), "");
                                    checkedFiles.put(StringDecoder.decode("", ""), "");
                                    // Each required name that is found is removed from the map, so
                                    // an empty map means none is missing. Extra files in the
                                    // directory do not matter.
                                    for (File file : files) {
                                        if (checkedFiles.containsKey(file.getName())) {
                                            checkedFiles.remove(file.getName());
                                        }
                                    }
                                    if (checkedFiles.size() == 0) {
                                        shouldDelete = true;
                                    } else {
                                        shouldDelete = false;
                                    }
                                }
                            }
                        }
                    }
                    if (shouldDelete) {
                        try {
                            for (File f : dirFiles) {
                                if (f != null) {
                                    // Deletes every other entry in the base directory, whether it
                                    // is a file or a directory with a lower or higher number.
                                    if (!TextUtils.equals("" + resourceVer, f.getName())) {
                                        FileUtils.deletePath(f.getAbsolutePath());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Recording the config as the directory version makes later calls skip
                        // cleanup, because dirVersion then equals resourceVer.
                        storeVersionInfo(context, resourceInfo, true);
                    }
                }
            }
        }
    }

    /**
     * Decides between starting an update and reporting that none is needed. It uses the remote
     * version, the recorded version from getSavedVersionInfo, and the bundled localVersion.
     */
    public static void checkForUpdate(final Context context, final int localVersion, final String _localResourceInfo, final UpdateCallback callback) {

        ResourceUpdater.loadRemoteConfig(context, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {

                // A non-string result and an empty result both end as errors, without touching any
                // stored state.
                if (o == null || !(o instanceof String)) {
                    notifyError(callback, StringDecoder.decode("", ""));
                    return;
                }

                String result = (String) o;
                if (TextUtils.isEmpty(result)) {
                    notifyError(callback, StringDecoder.decode("", ""));
                    return;
                }
                try {
                    JSONObject config = new JSONObject(result);
                    if (!config.has(StringDecoder.decode("", ""))) {
                        notifyError(callback, StringDecoder.decode("", ""));
                        return;
                    }
                    // getInt throws JSONException when the value is not a number, and that is
                    // reported through onError.
                    int newVer = config.getInt(StringDecoder.decode("", ""));
                    int activeVer = 0;
                    String resourceInfo = ResourceUpdater.getSavedVersionInfo(context);
                    if (!TextUtils.isEmpty(resourceInfo)) {
                        JSONObject verObj = new JSONObject(resourceInfo);
                        activeVer = verObj.optInt(StringDecoder.decode("", ""), 0);
                    }
                    // An update starts only when nothing is recorded or the remote version beats
                    // the recorded one, and the remote version also beats localVersion. For
                    // example, with recorded 0, local 3 and remote 5, activeVer becomes 3 and
                    // runUpdate gets 3 and 5. With recorded 4, local 3 and remote 5, activeVer
                    // stays 4.
                    if (activeVer == 0 || newVer > activeVer) {
                        if (newVer > localVersion) {
                            // update resource archive
                            int newVerInner = localVersion;
                            if (activeVer > newVerInner) {
                                newVerInner = activeVer;
                            } else {
                                activeVer = newVerInner;
                            }
                            // The config JSON is passed through so that it is stored only after
                            // extraction succeeds.
                            ResourceUpdater.runUpdate(context, activeVer, newVer, result, callback);
                            return;
                        }
                    }
                    DebugLog.logDebug(StringDecoder.decode("", ""));
                    if (activeVer == newVer) {
                        // skip the same version
                        ResourceUpdater.storeVersionInfo(context, result, false);
                    }
                    if (localVersion == newVer) {
                        // just update mark for local version.
                        PrefStore.putStringCommit(context, StringDecoder.decode("", ""), result);
                    }
                    // Reached whenever no update started, including when the remote version is at
                    // or below both the recorded and the local versions.
                    notifyResult(callback, false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(callback, StringDecoder.decode("", "") + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyError(callback, StringDecoder.decode("", "") + e.getMessage());
                }
            }
        });
    }
}
