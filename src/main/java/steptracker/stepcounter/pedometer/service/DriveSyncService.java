/*
 * Runs one cloud backup sync for step data in a started, unbound Android service. It downloads a
 * backup from Firebase Storage or from the Drive app data folder, merges it with local data, and
 * uploads the merged file back to Storage when the cloud copy needs updating. Each network step
 * runs on its own worker thread and reports by posting a message to the handler, whose
 * handleMessage starts the next step, so steps are chained through messages rather than direct
 * calls. Two bit sets shared across threads, pendingFlags and resultFlags, record which sources
 * are still wanted and which have finished, and they pick the route between steps. Routes end in
 * MSG_DONE, which may send a success or error broadcast based on the saved sync time and then
 * stops the service.
 */
package steptracker.stepcounter.pedometer.service;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import util.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.CrashReporter;
import util.FileHelper;
import bj.LogHelper;
import utils.NetworkUtils;

import com.google.android.gms.auth.GoogleAuthException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;

import app.device.DeviceUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import config.DebugFlags;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.backup.Callback;
import app.backup.CallbackRegistry;
import app.backup.DriveBackupManager;
import app.backup.GoogleSignInHelper;
import sync.SyncFiles;

import java.io.File;

import app.widget.WeakHandler;

import data.SyncData;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;

/**
 * Implements the handler callback so that messages posted by worker threads, task listeners and
 * sign-in callbacks are all processed in handleMessage; the MSG_ constants below are the codes it
 * handles.
 */
public class DriveSyncService extends Service implements WeakHandler.Callback {

    /**
     * Ends the sync: handleMessage picks the result broadcast, if any, and then stops the service.
     */
    private final int MSG_DONE = 0;

    /**
     * Codes 1 to 8, 11 and 13 to 17 only produce debug toasts, and they are sent only when
     * showToasts is set.
     */
    private final int MSG_MERGE_OK = 1;
    private final int MSG_MERGE_FAIL = 2;

    private final int MSG_DRIVE_DOWN_OK = 3;
    private final int MSG_DRIVE_DOWN_FAIL = 4;
    private final int MSG_DRIVE_NO_FILE = 5;

    private final int MSG_BACKUP_START = 6;
    private final int MSG_BACKUP_OK = 7;
    private final int MSG_BACKUP_FAIL = 8;

    /**
     * Codes 9, 10, 12 and 20 start the merge, upload, Drive download and Storage download steps;
     * each step starts a new thread.
     */
    private final int MSG_MERGE_DATA = 9;
    private final int MSG_BACKUP_UPLOAD = 10;
    private final int MSG_NO_UPLOAD = 11;
    private final int MSG_DOWN_DRIVE = 12;

    private final int MSG_STORAGE_OK = 13;
    private final int MSG_STORAGE_FAIL = 14;
    private final int MSG_STORAGE_EMPTY = 15;
    private final int MSG_STORAGE_PROGRESS = 16;
    private final int MSG_UPLOAD_PROGRESS = 17;
    /**
     * Codes 18 and 19 start interactive Storage sign-in and silent Drive sign-in through
     * loginListener.
     */
    private final int MSG_LOGIN_FLOW = 18;
    private final int MSG_REQUEST_LOGIN = 19;
    private final int MSG_DOWNLOAD_STORAGE = 20;

    /**
     * Sent as arg1 with MSG_DONE when a sign-in failure message matches the auth error text, so
     * that MSG_DONE skips the source-13 error broadcast for a run where nothing was downloaded.
     */
    private final int AUTH_ERROR_CODE = 101;

    /**
     * Copied from DebugFlags.enabled in onCreate; gates every debug toast and progress message.
     */
    private boolean showToasts = false;

    /**
     * Prepares shared state before any message is handled: the handler, the global syncing flag,
     * and loginListener, which is the sign-in helper instance or null when none exists. A null
     * loginListener makes later auth failures clear the saved email instead of starting sign-in.
     * lastSyncTime is captured here so that MSG_DONE can tell whether this run saved a new sync
     * time.
     */
    @Override
    public void onCreate(){
        DeviceUtils.log(tag, "onCreate");
        AnalyticsTracker.setTracking(false, true);
        super.onCreate();

        handler = new WeakHandler<>(this);
        showToasts = DebugFlags.enabled;
        ActivityLauncher.isSyncing = true;

        GoogleSignInHelper manager = GoogleSignInHelper.getInstance(null);
        loginListener = manager;
        if (manager != null) {
            manager.setSilentMode(false);
        }
        lastSyncTime = ActivityLauncher.getLastSyncTime(this);
        ActivityLauncher.registerSync(this);

        LogHelper.get().log(this, "sync onCreate");
    }

    /**
     * Releases the global sync state, clears the sign-in helper instance and hands mergedData,
     * which is null when no merge succeeded, to unregisterSync.
     */
    @Override
    public void onDestroy(){
        DeviceUtils.log(tag, "onDestroy");
        super.onDestroy();

        ActivityLauncher.isSyncing = false;
        GoogleSignInHelper.clearInstance();
        ActivityLauncher.unregisterSync(this, mergedData);
        AnalyticsTracker.setTracking(false, false);
        LogHelper.get().log(this, "sync onDestroy");
        // For a profile-page start, stores "1" when either download finished (resultFlags bit 0x01
        // or 0x02); for example 0x06 & 0x03 is 2, giving "1", while 0x04 or 0x08 alone give "0".
        if("FROM_PROFILE".equals(source)){
            boolean update = (resultFlags & 0x03) != 0;
            ActivityLauncher.putStringSafe(this, "new_gender_restore", update ? "1" : "0");
        }
    }

    /**
     * Only the first start command chooses the route, because source stays non-null afterwards;
     * later start commands in the same service life only return the default result. A missing or
     * empty "from" extra becomes the empty string, and only "FROM_LOST" begins with Drive; every
     * other source begins with Storage.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);
        if(source == null){
            source = intent != null ? intent.getStringExtra("from") : null;
            if(TextUtils.isEmpty(source)) source = "";
            if("FROM_LOST".equals(source)){
                handler.sendEmptyMessage(MSG_DOWN_DRIVE);
            }else{
                handler.sendEmptyMessage(MSG_DOWNLOAD_STORAGE);
            }
        }
        return ret;
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    String tag = DriveSyncService.class.getSimpleName();

    /**
     * Guards downFromDrive against a second concurrent run; set before the worker starts and
     * cleared on each exit of the worker.
     */
    boolean downloading = false;

    /**
     * Downloads the newest file from the Drive app data folder to a local file and routes to
     * merge, sign-in or finish. The worker reports through three locals: success, needLogin for a
     * missing email or an auth failure, and remote, which is false only when the listing worked
     * but held no files.
     */
    public void downFromDrive(){
        DeviceUtils.log(tag, "downFromDrive downloading " + downloading);
        if (downloading) return;
        if(showToasts) Toast.makeText(this, "开始从Drive下载数据 ", Toast.LENGTH_SHORT).show();
        downloading = true;

        // Read on the calling thread; the worker compares it with the credential's account name.
        accountEmail = ActivityLauncher.getSavedEmail(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needLogin = false;
                boolean success = true;
                boolean remote = true;

                try {
                    boolean hasNet = NetworkUtils.isNetworkAvailable(DriveSyncService.this);
                    DeviceUtils.log(tag, "downFromDrive network " + hasNet);

                    if (hasNet) {
                        // An empty saved email means no account was chosen, so the download is
                        // skipped and sign-in is requested below.
                        if(!accountEmail.equals("")) {
                            DeviceUtils.log(tag, "downFromDrive start downloading");
                            try {
                                // Uses the last Google sign-in account, which may be null;
                                // createCredential then receives a null account.
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(DriveSyncService.this);
                                Account acc = account != null ? account.getAccount() : null;
                                GoogleAccountCredential credential = createCredential(acc);
                                String name = credential.getSelectedAccountName();

                                DeviceUtils.log(tag, "downFromDrive check credential got " + name);
                                LogHelper.get().log(DriveSyncService.this, "downFromDrive name: " + name);
                                // The credential must belong to the saved account; the mismatch
                                // exception extends GoogleAuthIOException, so it lands in the auth
                                // catch below and is handled as a need to sign in.
                                if(!accountEmail.equals(name)) {
                                    throw new CredentialMismatchException("credential mismatch");
                                }

                                Drive service = DriveBackupManager.createDriveService(credential);
                                Drive.Files.List list = service.files().list();
                                // Limits the query to files whose parent is the app data folder.
                                list.setQ("'appdata' in parents");

                                // Pages through the listing and keeps the file with the greatest
                                // modified time; a null page ends the loop with has set to false,
                                // which counts as a listing failure rather than an empty folder.
                                com.google.api.services.drive.model.File latest = null;
                                boolean has = true;
                                do {
                                    FileList result = list.execute();
                                    if (result != null) {
                                        for (com.google.api.services.drive.model.File item : result.getItems()) {
                                            if(latest == null) latest = item;
                                            // For the first item latest equals item, so this
                                            // compare is false; afterwards only a strictly newer
                                            // file replaces latest, and ties keep the earlier one.
                                            if(latest.getModifiedDate().getValue() < item.getModifiedDate().getValue()) {
                                                latest = item;
                                            }
                                        }

                                        // The loop goes on while the next page token is non-empty;
                                        // a null or empty token ends it.
                                        list.setPageToken(result.getNextPageToken());
                                    }else{
                                        has = false;
                                    }
                                } while(has && list.getPageToken() != null && list.getPageToken().length() > 0);

                                if(latest != null) {
                                    // Fetches the file body through the Drive service's own
                                    // request factory, using the file's download URL.
                                    HttpResponse resp = service.getRequestFactory()
                                            .buildGetRequest(new GenericUrl(latest.getDownloadUrl()))
                                            .execute();
                                    String localPath = DriveBackupManager.saveStreamToFile(DriveSyncService.this, resp.getContent());
                                    // An empty path from saveStreamToFile means the save failed;
                                    // success depends only on the path being non-empty, and the
                                    // existence check feeds the log.
                                    if(localPath.length() > 0) {
                                        File local = new File(localPath);
                                        if(local.exists()) {
                                            LogHelper.get().log(DriveSyncService.this, "Drive down success:" + local.length());
                                        }
                                        if (showToasts) handler.sendEmptyMessage(MSG_DRIVE_DOWN_OK);
                                        success = true;
                                    }else {
                                        success = false;
                                        LogHelper.get().log(DriveSyncService.this, "Drive down fail");
                                        if (showToasts) handler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);
                                    }
                                }else if(!has) {
                                    // has is false only when a listing page came back null.
                                    success = false;
                                    LogHelper.get().log(DriveSyncService.this, "Drive down file list fail");
                                    if (showToasts) handler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);
                                }else{
                                    // An empty folder is not a failure: success stays true and
                                    // remote becomes false, so the code below decides whether a
                                    // merge is still needed.
                                    if (showToasts) handler.sendEmptyMessage(MSG_DRIVE_NO_FILE);
                                    remote = false;
                                }
                            } catch (GoogleAuthIOException e) {
                                // Without a listener nobody can sign in again, so the saved email
                                // is cleared and the error reported; with a listener, needLogin
                                // leads to MSG_REQUEST_LOGIN below.
                                success = false;
                                needLogin = true;
                                if (loginListener == null) {
                                    LogHelper.get().log(DriveSyncService.this, "Drive auth fail");

                                    if(showToasts) handler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);
                                    ActivityLauncher.clearSavedEmail(DriveSyncService.this,  "");
                                    accountEmail = "";
                                    CrashReporter.get().report(DriveSyncService.this, e);
                                }
                            }
                        }else{
                            needLogin = true;
                        }

                        DeviceUtils.log(tag, "downFromDrive need login " + needLogin + ", hasListener " + (loginListener != null));
                        // With a listener, sign-in is requested and the worker returns at once;
                        // the Drive callback sends MSG_DOWN_DRIVE on success. Without a listener,
                        // a needed login falls through as a failure and ends in MSG_DONE.
                        if (needLogin && loginListener != null) {
                            handler.sendEmptyMessage(MSG_REQUEST_LOGIN);
                            downloading = false;
                            return;
                        }else if(!needLogin) {
                            // The failure event is tracked only when the failure was not a need to
                            // sign in.
                            if (!success) {
                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "下载文件Drive", "下载失败", null);
                            }
                        }
                    }else{
                        // No network counts as a failure and ends with MSG_DONE without touching
                        // the saved sync time.
                        success = false;
                    }

                    DeviceUtils.log(tag, "downFromDrive success " + success);
                    if(success){
                        // Marks Drive as finished (bit 0x02), also when the folder had no file.
                        resultFlags |= 2;
                        if(remote){
                            // If Storage has not finished, bit 0x01 in pendingFlags tells
                            // mergeData to fetch Storage afterwards. For example, a FROM_LOST run
                            // with a Drive file reaches here with resultFlags 0x02, so
                            // pendingFlags gains 0x01.
                            if((resultFlags & 1) == 0) pendingFlags |= 1;
                            handler.sendEmptyMessage(MSG_MERGE_DATA);
                            LogHelper.get().log(DriveSyncService.this, "drive down complete");
                        }else {
                            // No Drive file: when pendingFlags has 0x04, set because Storage also
                            // had no backup, the merge still runs so that local data gets
                            // uploaded; otherwise a no-data broadcast is sent and the sync ends.
                            if((pendingFlags & 0x04) != 0){
                                handler.sendEmptyMessage(MSG_MERGE_DATA);
                                LogHelper.get().log(DriveSyncService.this, "firebase no data，here no data");
                            }else {
                                LocalBroadcastManager.getInstance(DriveSyncService.this).sendBroadcast(
                                        new Intent("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA")
                                );
                                handler.sendEmptyMessage(MSG_DONE);
                                LogHelper.get().log(DriveSyncService.this, "data lost, no data，finish");
                            }
                        }
                    }else{
                        // A failed download with network and a listener saves -1 as the sync time,
                        // which MSG_DONE reports as the source-15 error broadcast.
                        if(hasNet && loginListener != null){
                            ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                        }
                        handler.sendEmptyMessage(MSG_DONE);
                    }
                } catch (Throwable e) {
                    // Any throwable, including runtime errors from the Drive client, ends the sync
                    // with a -1 sync time, tracking events and a crash report.
                    DeviceUtils.log(tag, "downFromDrive exception " + e);

                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "下载文件Drive", "下载错误", null);
                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步错误", "下载文件Drive错误", e.getMessage(), null);
                    ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                    CrashReporter.get().report(DriveSyncService.this, e);
                    LogHelper.get().log(DriveSyncService.this, "Drive down exception:" + e);
                    handler.sendEmptyMessage(MSG_DONE);
                }
                downloading = false;
            }
        });
        thread.start();
    }

    /**
     * Downloads the user's backup object from Firebase Storage into the cloud temp path when the
     * Firebase user's email equals the saved email. The worker only starts the task and returns;
     * the task's listeners post the next step.
     */
    public void downFromStorage(){
        DeviceUtils.log(tag, "downFromStorage");
        if(showToasts) Toast.makeText(this, "开始从Storage下载数据 ", Toast.LENGTH_SHORT).show();
        accountEmail = ActivityLauncher.getSavedEmail(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so that the catch tracks the login-state event only
                // when the network was up.
                boolean hasNet = false;
                String loginState = "";
                try {
                    hasNet = NetworkUtils.isNetworkAvailable(DriveSyncService.this);
                    DeviceUtils.log(tag, "downFromStorage network " + hasNet);

                    if (hasNet) {
                        AnalyticsTracker.trackEvent(DriveSyncService.this, "同步检测", "准备开始同步", "", null);
                        // loginState is used only as a tracking label.
                        loginState = GoogleSignInHelper.checkPlayServices(DriveSyncService.this);

                        FirebaseUser acc = FirebaseAuth.getInstance().getCurrentUser();
                        // A null user or a different email is treated as not signed in, which
                        // leads to sign-in or finish below.
                        if(acc != null && accountEmail.equals(acc.getEmail())) {
                            LogHelper.get().log(DriveSyncService.this, "firebase email:" + accountEmail);
                            DeviceUtils.log(tag, "downFromStorage start download");
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            // The path holds the Firebase uid, so each user reads and writes a
                            // separate backup; backupToGoogle uploads to the same path.
                            StorageReference reference = storage.getReference().
                                    child("/backup/" + acc.getUid() + "/backup.data");
                            String localTmp = SyncFiles.getCloudTempPath(DriveSyncService.this);
                            // The download writes into the cloud temp file, which mergeData loads
                            // and then deletes.
                            StorageTask task = reference.getFile(new File(localTmp));

                            AnalyticsTracker.trackEvent(DriveSyncService.this, "同步检测", "进入同步流程", loginState, null);
                            AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载开始", null);

                            // Progress is always logged and reaches a toast only when showToasts
                            // is set; the text is "transferred/total", such as "2048/8192".
                            task.addOnProgressListener(
                                    new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                                            long processed = snapshot.getBytesTransferred();
                                            long total = snapshot.getTotalByteCount();
                                            DeviceUtils.log(tag, "downFromStorage process " + processed + "/" + total);
                                            if (showToasts) {
                                                Message msg = Message.obtain();
                                                msg.what = MSG_STORAGE_PROGRESS;
                                                msg.obj = "" + processed + "/" + total;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                            );

                            task.addOnSuccessListener(
                                    new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot state) {
                                            if (state != null) {
                                                long total = state.getTotalByteCount();
                                                LogHelper.get().log(DriveSyncService.this, "downFromStorage down success: " + total);
                                            }
                                            DeviceUtils.log(tag, "downFromStorage down success");
                                            // Marks Storage finished before merging, so firebase
                                            // in mergeData is false and the merge routes to upload
                                            // or finish.
                                            resultFlags |= 0x01;
                                            handler.sendEmptyMessage(MSG_MERGE_DATA);
                                            if (showToasts) handler.sendEmptyMessage(MSG_STORAGE_OK);
                                        }
                                    }
                            );

                            task.addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            DeviceUtils.log(tag, "downFromStorage down fail " + e);
                                            // reported marks failures already handled in the
                                            // switch; all others fall through to the generic
                                            // failure block below.
                                            boolean reported = false;
                                            if (e instanceof StorageException) {
                                                int code = ((StorageException) e).getErrorCode();
                                                switch (code) {
                                                    // no backup in storage
                                                    case -13012:
                                                    case -13011:
                                                    case -13010:
                                                        // These codes mean no backup exists, so Storage is
                                                        // still marked finished. If Drive has not run, it is
                                                        // tried next with 0x04 in pendingFlags so the result
                                                        // will be uploaded; for example a default run gets
                                                        // resultFlags 0x01 and pendingFlags 0x04. If Drive
                                                        // already ran and requested an upload, the merge
                                                        // runs; otherwise the sync ends.
                                                        reported = true;
                                                        resultFlags |= 0x01;
                                                        if ((resultFlags & 0x02) == 0) {
                                                            handler.sendEmptyMessage(DriveSyncService.this.MSG_DOWN_DRIVE);
                                                            pendingFlags |= 0x04;
                                                            LogHelper.get().log(DriveSyncService.this, "storage no data,download drive");
                                                        } else if((pendingFlags & 0x04) != 0){
                                                            LogHelper.get().log(DriveSyncService.this, "from drive merge，need upload");
                                                            handler.sendEmptyMessage(DriveSyncService.this.MSG_MERGE_DATA);
                                                        }else {
                                                            handler.sendEmptyMessage(MSG_DONE);
                                                        }
                                                        if (showToasts) handler.sendEmptyMessage(MSG_STORAGE_EMPTY);
                                                        break;
                                                    // authorization failed
                                                    case -13021:
                                                    // Authorization failures: without a listener the
                                                    // saved email is cleared and reported stays false,
                                                    // so the generic block ends the sync; with a
                                                    // listener the sign-in flow takes over.
                                                    case -13020:
                                                        DeviceUtils.log(tag, "downFromStorage fail has listener " + (loginListener != null));
                                                        if(loginListener == null){
                                                            ActivityLauncher.clearSavedEmail(DriveSyncService.this,  "");
                                                            accountEmail = "";
                                                        }else{
                                                            reported = true;
                                                            handler.sendEmptyMessage(MSG_LOGIN_FLOW);
                                                        }
                                                        break;
                                                }
                                            }
                                            // Generic failure: saving -1 as the sync time makes
                                            // MSG_DONE send the source-15 error broadcast.
                                            if(!reported) {
                                                if (showToasts) handler.sendEmptyMessage(MSG_STORAGE_FAIL);

                                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载失败", null);
                                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步错误", "下载文件Storage失败", e.getMessage(), null);
                                                ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                                                CrashReporter.get().report(DriveSyncService.this, e);
                                                LogHelper.get().log(DriveSyncService.this, "Storage down fail:" + e);
                                                handler.sendEmptyMessage(MSG_DONE);
                                            }
                                        }
                                    }
                            );

                            // Returns without MSG_DONE; the listeners above finish this step.
                            return;
                        }else{
                            DeviceUtils.log(tag, "downFromStorage has listener " + (loginListener != null));
                            // Not signed in: a listener allows interactive sign-in, whose callback
                            // restarts this download on success.
                            if(loginListener != null){
                                Log.e("mainx ", "onResult:进入登陆流程 ");
                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步检测", "进入登陆流程", loginState, null);
                                handler.sendEmptyMessage(MSG_LOGIN_FLOW);
                                return;
                            }else {
                                // Without a listener the worker falls through to MSG_DONE.
                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步检测", "自动备份未登录", loginState, null);
                            }
                        }
                    }
                    // Reached without network, or when not signed in and no listener exists.
                    handler.sendEmptyMessage(MSG_DONE);
                } catch (Throwable e) {
                    if(hasNet) {
                        AnalyticsTracker.trackEvent(DriveSyncService.this, "同步检测", loginState + "异常", e.getMessage(), null);
                    }
                    DeviceUtils.log(tag, "downFromStorage exception " + e);

                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载错误", null);
                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步错误", "下载文件Storage错误", e.getMessage(), null);
                    ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                    CrashReporter.get().report(DriveSyncService.this, e);
                    LogHelper.get().log(DriveSyncService.this, "Storage down exception:" + e);
                    handler.sendEmptyMessage(MSG_DONE);
                }
            }
        });
        thread.start();
    }

    /**
     * Merges the downloaded cloud data with local data, writes the result to the local sync file,
     * restores it into the app when local data must change, and then chooses between uploading,
     * fetching Storage or finishing.
     */
    private synchronized void mergeData(){
        DeviceUtils.log(tag, "mergeData");
        if(showToasts) Toast.makeText(this, "开始自动合并", Toast.LENGTH_SHORT).show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.log(tag, "mergeData start");
                String localPath = SyncFiles.getLocalPath(DriveSyncService.this);
                final File localFile = new File(localPath);
                // Removes any earlier local sync file so the existence check below reflects only
                // this merge's save.
                if (localFile.exists()) localFile.delete();

                // The cloud side is read from the cloud temp path that downFromStorage writes.
                SyncData cloudData = SyncData.load(DriveSyncService.this, SyncFiles.getCloudTempPath(DriveSyncService.this));
                SyncData localData = SyncData.loadLocal(DriveSyncService.this);
                // huboff is true when an upload was requested (pendingFlags 0x04) and has not
                // happened (resultFlags lacks 0x04); it is passed to merge and also forces
                // loadLocal, so the merged data is saved and uploaded. Example: Storage empty,
                // then a Drive file: pendingFlags 0x04 and resultFlags 0x03 give huboff true.
                boolean huboff = (pendingFlags & 0x04) != 0 && (resultFlags & 0x04) == 0;
                SyncFiles.MergeResult result = SyncFiles.merge(cloudData, localData, huboff);

                SyncData mergedData = result.data;
                // loadLocal means the cloud copy needs updating, as the log below calls it;
                // updateLocal means the app's own data must change.
                boolean loadLocal = huboff | result.cloudUpdate;
                boolean updateLocal = result.localUpdate;
                // Kept on the service so onDestroy can pass it to unregisterSync; reset to null if
                // the merge fails.
                DriveSyncService.this.mergedData = mergedData;

                // The merged data is saved only when some side changes; otherwise no local file
                // exists and nothing is restored or uploaded.
                if(loadLocal || updateLocal) {
                    mergedData.save(DriveSyncService.this, localPath);
                }
                boolean success = true;
                File localFile2 = new File(localPath);
                // If the save produced a file and local data must change, the file is restored
                // into the app; a failed restore removes sync.touch and copies the merged file to
                // sync.log in the sync log directory.
                if (localFile2.exists()){
                    if(updateLocal) {
                        // restore
                        if (!SyncData.restoreFromFile(DriveSyncService.this, localPath)) {
                            success = false;
                            LogHelper.get().log(DriveSyncService.this, "local update error");
                            String directory = LogHelper.getSyncDir(DriveSyncService.this);
                            File file = new File(directory, "/sync.touch");
                            if(file.exists()) file.delete();

                            FileHelper.copy(localFile2, new File(directory + "/sync.log"));
                        } else {
                            LogHelper.get().log(DriveSyncService.this, "local update success");
                            if (showToasts) handler.sendEmptyMessage(MSG_MERGE_OK);
                        }
                    }
                }else if (loadLocal || updateLocal) {
                    // A save that was needed but left no file counts as a merge failure.
                    success = false;
                }
                // The cloud temp file is removed in every case, so a later Storage pass starts
                // from a fresh download.
                File cloudTmp = new File(SyncFiles.getCloudTempPath(DriveSyncService.this));
                if (cloudTmp.exists()) cloudTmp.delete();

                DeviceUtils.log(tag, "mergeData import " + success + ", cloud should update " + loadLocal);
                // firebase is true when Storage was requested (pendingFlags 0x01, set after a
                // Drive download) but has not finished; such runs go on to Storage instead of
                // uploading or ending. Example: FROM_LOST with a Drive file gives pendingFlags
                // 0x01 and resultFlags 0x02, so firebase is true.
                boolean firebase = (pendingFlags & 0x01) != 0 && (resultFlags & 0x01) == 0;
                if (success && loadLocal) {
                    if (firebase) {
                        // Setting 0x04 makes the merge after Storage treat the upload as
                        // requested, so the combined data is uploaded once both sources are
                        // merged.
                        pendingFlags |= 0x04;
                        handler.sendEmptyMessage(MSG_DOWNLOAD_STORAGE);
                        LogHelper.get().log(DriveSyncService.this, "firebase download");
                    } else {
                        // Every requested source is done, so the merged file at the local path is
                        // uploaded.
                        handler.sendEmptyMessage(MSG_BACKUP_UPLOAD);
                    }
                } else {
                    // Nothing to upload, or the merge failed; both branches still visit Storage
                    // when firebase is true.
                    if (showToasts) handler.sendEmptyMessage(success ? MSG_NO_UPLOAD : MSG_MERGE_FAIL);

                    if(success) {
                        AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "合并数据", "无需上传", null);
                        LogHelper.get().log(DriveSyncService.this, "noneed upload");
                        // A successful merge with nothing to upload counts as a completed sync and
                        // stores the current time.
                        ActivityLauncher.saveSyncTime(DriveSyncService.this, System.currentTimeMillis());
                        handler.sendEmptyMessage(firebase ? MSG_DOWNLOAD_STORAGE : MSG_DONE);
                    }else {
                        // The tracking text lists which sides needed updating, with both parts
                        // present when both flags are set.
                        String trackingError = "合并失败" +
                                (updateLocal ? "本地需要更新" : "") +
                                ", " +
                                (loadLocal ? "drive需要更新" : "");
                        AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "合并数据", trackingError, null);
                        LogHelper.get().log(DriveSyncService.this, "merge fail " + updateLocal + loadLocal);
                        ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                        // A failed merge stores -1 and drops the merged data, so onDestroy passes
                        // null to unregisterSync.
                        DriveSyncService.this.mergedData = null;
                        handler.sendEmptyMessage(firebase ? MSG_DOWNLOAD_STORAGE : MSG_DONE);
                    }
                }
                // Per-source tracking for settings and profile starts; it runs after the next step
                // has already been posted.
                if(success) {
                    if ("FROM_SETTING".equals(source)) {
                        AnalyticsTracker.trackEventSimple(DriveSyncService.this, "设置页备份恢复", "完成恢复数", "");
                    }
                }else {
                    if ("FROM_PROFILE".equals(source)) {
                        String trackingError = (!updateLocal ? "" : "本地需要更新") +
                                ", " + (!loadLocal ? "" : "drive需要更新");
                        AnalyticsTracker.trackEventSimple(DriveSyncService.this, "资料填写页", "恢复失败原因", trackingError);
                        AnalyticsTracker.trackEventSimple(DriveSyncService.this, "资料填写页", "恢复失败数", "");
                    }else if ("FROM_SETTING".equals(source)) {
                        AnalyticsTracker.trackEventSimple(DriveSyncService.this, "设置页备份恢复", "恢复失败数", "");
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Uploads the local sync file to the user's Storage path when the Firebase email matches the
     * saved email; the completion listener deletes the file, marks the upload done and ends the
     * sync.
     */
    private synchronized void backupToGoogle(){
        DeviceUtils.log(tag, "backupToGoogle");
        if(showToasts) Toast.makeText(this, "开始上传自动备份至Storage", Toast.LENGTH_SHORT).show();
        // Reloaded here because earlier steps may have cleared the field.
        accountEmail = ActivityLauncher.getSavedEmail(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    boolean hasNet = NetworkUtils.isNetworkAvailable(DriveSyncService.this);
                    if(hasNet) {
                        DeviceUtils.log(tag, "backupToGoogle has net");
                        FirebaseUser acc = FirebaseAuth.getInstance().getCurrentUser();
                        if(acc != null && accountEmail.equals(acc.getEmail())) {
                            DeviceUtils.log(tag, "backupToGoogle start");
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            StorageReference reference = storage.getReference().
                                    child("/backup/" + acc.getUid() + "/backup.data");
                            // Uploads the file mergeData saved; this step is posted only after a
                            // successful merge that set loadLocal, which saved that file.
                            StorageTask task = reference.putFile(Uri.fromFile(new File(SyncFiles.getLocalPath(DriveSyncService.this))));

                            if(showToasts) handler.sendEmptyMessage(MSG_BACKUP_START);

                            task.addOnProgressListener(
                                    new OnProgressListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onProgress(UploadTask.TaskSnapshot snapshot) {
                                            long processed = snapshot.getBytesTransferred();
                                            long total = snapshot.getTotalByteCount();
                                            DeviceUtils.log(tag, "backupToGoogle progress " + processed + "/" + total);
                                            if (showToasts) {
                                                Message msg = Message.obtain();
                                                msg.what = MSG_UPLOAD_PROGRESS;
                                                msg.obj = "" + processed + "/" + total;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                            );

                            // On completion, whether or not it succeeded, the local file is
                            // deleted and resultFlags gains 0x04, so a later huboff check sees the
                            // upload as done.
                            task.addOnCompleteListener(
                                    new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                                            DeviceUtils.log(tag, "backupToGoogle complete ");
                                            File localFile = new File(SyncFiles.getLocalPath(DriveSyncService.this));
                                            if (localFile.exists()) localFile.delete();

                                            resultFlags |= 0x04;
                                            // Success stores the current time, which MSG_DONE
                                            // turns into the success broadcast when it differs
                                            // from lastSyncTime; failure stores -1 and clears
                                            // accountEmail for this run.
                                            if (task.isSuccessful()) {
                                                ActivityLauncher.saveSyncTime(DriveSyncService.this, System.currentTimeMillis());
                                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "上传文件", "上传成功", null);
                                                LogHelper.get().log(DriveSyncService.this, "upload success");
                                                if("FROM_PROFILE".equals(source)){
                                                    AnalyticsTracker.trackEventSimple(DriveSyncService.this, "资料填写页", "完成备份恢复数", "");
                                                }
                                                if (showToasts) handler.sendEmptyMessage(MSG_BACKUP_OK);
                                            } else {
                                                Exception e = task.getException();
                                                ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                                                AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "上传文件", "上传失败", null);
                                                if(e != null) AnalyticsTracker.trackEvent(DriveSyncService.this, "同步错误", "上传文件失败", e.getMessage(), null);
                                                LogHelper.get().log(DriveSyncService.this, "upload fail " + e);
                                                if (showToasts) handler.sendEmptyMessage(MSG_BACKUP_FAIL);
                                                CrashReporter.get().report(DriveSyncService.this, e);
                                                accountEmail = "";
                                            }
                                            handler.sendEmptyMessage(MSG_DONE);
                                        }
                                    }
                            );

                            // The completion listener posts MSG_DONE, so the worker returns here.
                            return;
                        }else {
                            // A missing or mismatched Firebase user clears the saved email; the
                            // sync then ends without changing the sync time.
                            AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "上传文件", "上传失败", null);
                            LogHelper.get().log(DriveSyncService.this, "upload fail,account no match");
                            ActivityLauncher.clearSavedEmail(DriveSyncService.this, "");
                            accountEmail = "";
                        }
                    }else{
                        LogHelper.get().log(DriveSyncService.this, "backup no net");
                    }
                    handler.sendEmptyMessage(MSG_DONE);
                }catch (Throwable e){
                    // Any throwable ends the sync with a -1 sync time, tracking events and a crash
                    // report.
                    DeviceUtils.log(tag, "backupToGoogle except " + e);
                    ActivityLauncher.saveSyncTime(DriveSyncService.this, -1);
                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步", "上传文件", "上传错误", null);
                    AnalyticsTracker.trackEvent(DriveSyncService.this, "同步错误", "上传文件错误", e.getMessage(), null);
                    LogHelper.get().log(DriveSyncService.this, "upload exception:" + e);
                    CrashReporter.get().report(DriveSyncService.this, e);
                    handler.sendEmptyMessage(MSG_DONE);
                }
            }
        });
        thread.start();
    }

    /**
     * Handles messages in the order they arrive: step codes start a worker, sign-in codes hand a
     * callback to loginListener, MSG_DONE sends the outcome and stops the service, and the rest
     * only set a toast text.
     */
    @Override
    public void handleMessage(Message msg) {
        DeviceUtils.log(tag, "processMsg " + msg.what);
        String toast = null;
        boolean end = false;
        switch (msg.what){
            case MSG_MERGE_DATA:
                mergeData();
                break;
            case MSG_BACKUP_UPLOAD:
                backupToGoogle();
                break;
            case MSG_DOWN_DRIVE:
                downFromDrive();
                break;
            case MSG_DOWNLOAD_STORAGE:
                downFromStorage();
                break;
            // Interactive sign-in for Storage; the storage callback is created once and reused.
            case MSG_LOGIN_FLOW:
                if(loginListener != null){
                    loginListener.signInWithCallback(getStorageCallback());
                }
                break;
            case MSG_REQUEST_LOGIN:
                if(loginListener != null){
                    // Bit 0x10 is set by the Drive callback, so a second silent Drive sign-in in
                    // the same run first stores the force-login preference.
                    if((resultFlags & 0x10) != 0){
                        ActivityLauncher.putBoolean(DriveSyncService.this,
                                "key_google_force_login", true);
                    }
                    loginListener.signInSilentlyWithCallback(getDriveCallback());
                }
                break;
            // Picks one broadcast by comparing the saved sync time now with lastSyncTime from
            // onCreate. Example: lastSyncTime 0 and a positive time saved in this run give success
            // source 14; now -1 gives error 15; otherwise no network gives error 11; an unchanged
            // time with neither download finished gives error 13 unless arg1 is AUTH_ERROR_CODE.
            case MSG_DONE:
                CrashReporter.get().recordStack(DriveSyncService.this, "AutoBackup stop");
                long now = ActivityLauncher.getLastSyncTime(this);
                Intent intent = null;
                if(now > 0 && now != lastSyncTime){
                    intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
                    intent.putExtra("source", 14);
                    // auto is true when GoogleSignInHelper has no instance, the same lookup
                    // onCreate uses for loginListener.
                    intent.putExtra("auto", GoogleSignInHelper.getInstance(null) == null);

                    // The call with a null value reads the stored data version and the call with 1
                    // stores it, so the trigger event is tracked only on the first successful
                    // sync.
                    int version = ActivityLauncher.prefInt(this, "data_version_synced", null, 0);
                    if(version == 0){
                        ActivityLauncher.prefInt(this, "data_version_synced", 1, 0);
                        AnalyticsTracker.trackTrigger(this, "trigger");
                    }
                }else if(now < 0){
                    intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", 15);
                    intent.putExtra("auto", GoogleSignInHelper.getInstance(null) == null);
                }else if(!NetworkUtils.isNetworkAvailable(this)){
                    intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", 11);
                    intent.putExtra("auto", GoogleSignInHelper.getInstance(null) == null);
                }else if(now == lastSyncTime){
                    // When a download finished but the saved time did not change, no broadcast is
                    // sent.
                    if((resultFlags & 0x02) == 0 && (resultFlags & 0x01) == 0 && msg.arg1 != AUTH_ERROR_CODE){
                        intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                        intent.putExtra("source", 13);
                        intent.putExtra("auto", GoogleSignInHelper.getInstance(null) == null);
                    }
                }
                if(intent != null) LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // Stopping the service ends the run; onDestroy then resets the shared sync state.
                end = true;
                break;
            case MSG_MERGE_OK: toast = "合并成功"; break;
            case MSG_MERGE_FAIL: toast = "合并失败"; break;
            case MSG_DRIVE_DOWN_OK: toast = "从googledrive下载数据成功"; break;
            case MSG_DRIVE_DOWN_FAIL: toast = "从googledrive下载数据失败"; break;
            case MSG_DRIVE_NO_FILE: toast = "googledrive无文件"; break;
            case MSG_BACKUP_START: toast = "开始上传自动备份至googledrive"; break;
            case MSG_BACKUP_OK: toast = "自动备份上传至googledrive成功"; break;
            case MSG_BACKUP_FAIL: toast = "自动备份上传至googledrive失败"; break;
            case MSG_NO_UPLOAD: toast = "无需上传"; break;

            case MSG_STORAGE_OK: toast = "从Storage下载数据成功"; break;
            case MSG_STORAGE_FAIL: toast = "从Storage下载数据失败"; break;
            case MSG_STORAGE_EMPTY: toast = "从Storage下载数据空"; break;
            case MSG_STORAGE_PROGRESS: toast = "从Storage下载数据" + msg.obj; break;
            case MSG_UPLOAD_PROGRESS: toast = "向Storage上传数据" + msg.obj; break;
        }
        // Toast text is set only for the debug codes, which are sent only when showToasts is on.
        if(toast != null) Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        if(end) stopSelf();
    }

    /**
     * Created lazily and kept, so each interactive Storage sign-in in this run reports to the same
     * callback.
     */
    Callback storageCallback = null;
    Callback getStorageCallback(){
        if(storageCallback == null){
            // Bit 0x08 records that a Storage sign-in returned. Success restarts the Storage
            // download; failure ends the sync, passing AUTH_ERROR_CODE when the message text holds
            // both the Storage auth marker and "12501", so no source-13 error broadcast follows.
            storageCallback = new Callback(){
                @Override
                public void onResult(boolean success, Object msg, int code){
                    DeviceUtils.log(tag, "downFromStorage onResult " + success);
                    resultFlags |= 0x08;
                    if(success){
                        if("FROM_GUIDE".equals(source)){
                            AnalyticsTracker.trackEventSimple(DriveSyncService.this, "数据备份引导", "成功登陆备份", "");
                        }
                        handler.sendEmptyMessage(MSG_DOWNLOAD_STORAGE);
                    }else{
                        if("FROM_GUIDE".equals(source)){
                            AnalyticsTracker.trackEventSimple(DriveSyncService.this, "数据备份引导", "出错原因统计", String.valueOf(msg));
                        }
                        if (msg != null) {
                            String str = (String)msg;
                            if(str.contains("Storage授权出错") && str.contains("12501")){
                                Message.obtain(handler, MSG_DONE, AUTH_ERROR_CODE, 0).sendToTarget();
                            }else{
                                handler.sendEmptyMessage(MSG_DONE);
                            }
                        }
                    }
                }
            };
        }
        return storageCallback;
    }

    /**
     * Created lazily and kept, like the storage callback, for silent Drive sign-in.
     */
    Callback driveCallback = null;
    Callback getDriveCallback(){
        if(driveCallback == null){
            // Bit 0x10 records that a Drive sign-in returned; success reruns downFromDrive, and a
            // failure whose text holds the Drive auth marker and "12501" ends with
            // AUTH_ERROR_CODE, any other failure text with a plain MSG_DONE.
            driveCallback = new Callback(){
                @Override
                public void onResult(boolean success, Object msg, int code){
                    DeviceUtils.log(tag, "downFromDrive result " + success);
                    resultFlags |= 0x10;
                    if(success){
                        handler.sendEmptyMessage(MSG_DOWN_DRIVE);
                    }else{
                        if (msg != null) {
                            String str = (String)msg;
                            if(str.contains("Drive授权出错") && str.contains("12501")){
                                Message.obtain(handler, MSG_DONE, AUTH_ERROR_CODE, 0).sendToTarget();
                                return;
                            }
                            handler.sendEmptyMessage(MSG_DONE);
                        }
                    }

                }
            };
        }
        return driveCallback;
    }

    /**
     * Builds the Drive credential for the given account through the sign-in helper; downFromDrive
     * accepts it only if its account name equals the saved email.
     */
    private GoogleAccountCredential createCredential(Account account) {
        return GoogleSignInHelper.ensureCredential(this, null, account);
    }

    /**
     * Sign-in helper captured in onCreate; when null, auth failures clear the saved email and the
     * sync ends instead of prompting for sign-in.
     */
    CallbackRegistry loginListener = null;

    /**
     * Saved sync time at service start; MSG_DONE compares the current saved time with it to see
     * whether this run changed it.
     */
    private long lastSyncTime = 0;

    /**
     * Saved account email, reloaded by each step and compared with the Drive credential name or
     * the Firebase user email; cleared on some auth failures.
     */
    String accountEmail = "";

    /**
     * Result of the last successful merge, or null; handed to unregisterSync in onDestroy.
     */
    SyncData mergedData = null;

    /**
     * The start intent's "from" extra, read once; being null until the first start command is what
     * makes later start commands do nothing. It picks the first source and the tracking events.
     */
    String source = null;

    // bits: 1 storage, 2 drive, 4 upload
    int pendingFlags = 0;
    // bits: 1 storage done, 2 drive done, 4 uploaded, 0x08 storage login, 0x10 drive login
    int resultFlags = 0;

    /**
     * Created in onCreate; every step change, sign-in result and toast goes through it.
     */
    WeakHandler<DriveSyncService> handler = null;

    /**
     * A GoogleAuthIOException subtype, so a credential for the wrong account follows the same
     * sign-in path as an auth failure in downFromDrive.
     */
    static class CredentialMismatchException extends GoogleAuthIOException{
        public CredentialMismatchException(String message){
            // The parent type is built from a GoogleAuthException, so the message is wrapped in
            // one.
            super(new GoogleAuthException(message, null));
        }
    }

}
