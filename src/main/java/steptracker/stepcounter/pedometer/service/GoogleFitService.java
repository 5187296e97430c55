/*
 * Uploads the locally recorded hourly step counts to Google Fit as one walking session per hour,
 * then reports the outcome as a local broadcast and stops itself. onCreate checks the network. It
 * then either broadcasts status 1 and stops, or goes through startConnect to syncFitData, which
 * does the work on a new thread. That thread reads the saved upload stamp, loads daily summaries
 * from the start of the stamp's day up to now, and starts one asynchronous session insert for each
 * hour that has steps and starts at or after the stamp. Success callbacks advance the stamp in
 * preferences, and the first failure sets aborted and posts a failure code. A whenAllComplete
 * listener posts success once every insert has finished without a failure. handleMessage turns
 * each posted code into a sync status, broadcasts it and calls stopSelf.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import utils.ActivityLauncher;
import bj.AnalyticsTracker;
import bj.LogHelper;
import ads.policy.NetworkChecker;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import app.config2.DateUtil;
import gi.StepDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pedometer.steptracker.calorieburner.stepcounter.R;

import config.DebugFlags;

import app.widget.WeakHandler;

import model.DailySummary;
import model.HourlyStats;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GoogleFitService extends Service implements WeakHandler.Callback {
    /**
     * Created in onCreate. The worker thread and the task callbacks post the msg codes below
     * through it, and handleMessage switches on those codes.
     */
    private WeakHandler<GoogleFitService> syncHandler;
    private GoogleSignInAccount account;
    /**
     * Created lazily by getPrefsEditor and reused for every write of the upload stamp.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Diagnostic trace for one run. It is reset in onCreate and startConnect, appended to by the
     * worker thread and the callbacks, and written to LogHelper in onCreate and onDestroy.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * handleMessage broadcasts status 0 for codes 1 and 3, and status -1 for codes 2, 4 and 5.
     */
    private final int msgSuccess = 1;
    private final int msgUploadFailed = 2;
    private final int msgNoNewData = 3;
    private final int msgConnectFailed = 4;
    private final int msgNotSignedIn = 5;
    /**
     * Guard for the upload loops. It only changes when a failure callback rereads
     * key_google_fit_authed; a false value stops the day loop and makes the hour loop post an
     * upload failure.
     */
    private boolean authorized = true;
    /**
     * Set by the first failed upload so that later failures post nothing more, and so the day loop
     * starts no further days. onCreate resets it for a new run.
     */
    private boolean aborted = false;

    /**
     * Returns the same editor on every call, so all stamp writes in a run go through one editor.
     */
    private SharedPreferences.Editor getPrefsEditor() {
        if (prefsEditor == null) {
            prefsEditor = ActivityLauncher.getPrefs(getApplicationContext()).edit();
        }
        return prefsEditor;
    }

    public GoogleFitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Paired with the setSessionState(false, false) call in onDestroy.
        AnalyticsTracker.setSessionState(false, true);
        super.onCreate();

        syncHandler = new WeakHandler<>(this);
        // Cleared so that a previous run's failure cannot block the loops of this run.
        aborted = false;

        log.setLength(0);
        String tzDisplay = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        log.append("GoogleFit onCreate tz: ").append(tzDisplay);
        LogHelper.instance().log(getApplicationContext(), log.toString());
        // Status 1 is broadcast only here, which keeps "no network" apart from -1 (failure) and 0
        // (uploaded, or nothing to upload).
        if (NetworkChecker.isNetworkConnected(this)) {
            startConnect();
        } else {
            log.setLength(0);
            log.append("fit:no net");
            sendSyncResult(1);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.setSessionState(false, false);
        log.append("，destroy");
        LogHelper.instance().log(getApplicationContext(), log.toString());
    }

    private void startConnect() {
        log.setLength(0);
        log.append("Fit: ");
        AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFit", "上传", "连接服务器", null);
        LogHelper.instance().log(getApplicationContext(), "GoogleFitService start connect ");
        account = GoogleSignIn.getLastSignedInAccount(this);
        // The authed flag is set to true and announced only on the first connect after it was
        // false; handleMessage sets it back to false when the account is not signed in, so the
        // announcement repeats after a sign-out.
        boolean uploaded = ActivityLauncher.getBoolean(getApplicationContext(), "key_google_fit_authed");
        if (!uploaded) {
            ActivityLauncher.putBoolean(getApplicationContext(), "key_google_fit_authed", true);
            Intent i = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
        }
        syncFitData();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every code ends with stopSelf below, so the first message handled ends the run.
        switch (msg.what) {
            case msgConnectFailed:
            // Both codes broadcast -1; only the analytics label differs.
            case msgUploadFailed:
                if (msg.what == msgUploadFailed) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFitService", "同步失败", "", null);
                } else {
                    AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFitService", "连接失败", "", null);
                }
                sendSyncResult(-1);
                break;
            // Besides reporting failure, this clears the authed flag and asks the settings list to
            // refresh so it can show the signed-out state.
            case msgNotSignedIn:
                AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFitService", "fit账户没有登录", "", null);
                sendSyncResult(-1);
                ActivityLauncher.putBoolean(getApplicationContext(), "key_google_fit_authed", false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                break;
            case msgSuccess:
                // The toast appears only when DebugFlags.enabled is set; the broadcast is sent
                // either way.
                if (DebugFlags.enabled) {
                    Toast.makeText(this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                }
                sendSyncResult(0);
                break;
            case msgNoNewData:
                sendSyncResult(0);
                break;
        }
        stopSelf();
    }

    /**
     * Returns at once. Loading the summaries and building the requests happen on a new thread,
     * while the task callbacks run later on the main thread.
     */
    private void syncFitData() {
        final GoogleSignInAccount fitAccount = GoogleSignIn.getLastSignedInAccount(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A one-element array so that the anonymous callbacks can update it. It holds
                    // the start of the latest uploaded hour, and 0 on the first run makes every
                    // loaded hour eligible.
                    final long[] stamp = {
                            ActivityLauncher.getLong(getApplicationContext(), "key_google_fit_stamp", 0L)
                    };

                    // Loading starts at midnight of the stamp's day, so the earlier hours of that
                    // day are loaded but then skipped by the start < stamp check. The hour equal
                    // to the stamp is sent again: with a stamp at 14:00, hours 0 to 13 are skipped
                    // and 14 onward are inserted.
                    long lastDate = DateUtil.startOfDayMillis(stamp[0]);

                    final long[] start = new long[1];
                    final long endTime = DateUtil.getCurrentTime();

                    DailySummary[] arrays = StepDataLoader.loadDailySummaries(getApplicationContext(), lastDate, endTime);
                    // Stays true until any failure callback clears it; the completion listener
                    // reads it to choose between success and failure.
                    final boolean[] result = new boolean[]{
                            true
                    };
                    final List<Task<Void>> tasks = new ArrayList<>();
                    int len = 0;
                    boolean uploadStarted = false;
                    log.append("，lastDate: ").append(lastDate);
                    if (arrays != null) {
                        len = arrays.length;
                        log.append("，arraySize: ").append(len);

                        // Walks the array from its last element back to its first. The authorized
                        // and aborted checks only take effect between days, once a failure
                        // callback has changed them.
                        for (int i = len - 1; i >= 0 && authorized && !aborted; i--) {
                            DailySummary ds = arrays[i];
                            if (ds == null) {
                                continue;
                            }
                            // Days with no steps in total are skipped without looking at their
                            // hours.
                            if (ds.getTotalSteps() == 0) {
                                continue;
                            }
                            long ts = DateUtil.toCalendar(ds.date).getTimeInMillis();
                            Map<Integer, HourlyStats> hourMap = ds.hourly;
                            for (int hour = 0; hour < 24; hour++) {
                                // If authorization is lost partway through a day, the hour loop
                                // posts a failure and breaks; the outer condition then ends the
                                // day loop as well.
                                if (!authorized) {
                                    if (syncHandler != null) {
                                        syncHandler.sendEmptyMessage(msgUploadFailed);
                                    }
                                    break;
                                }
                                HourlyStats stats = hourMap.get(hour);
                                if (stats == null || stats.steps == 0) {
                                    continue;
                                }
                                // Hour 9 gives ts + 32,400,000 ms. The largest product, 23 *
                                // 3,600,000 = 82,800,000, fits in an int.
                                start[0] = ts + hour * 3600 * 1000;
                                if (start[0] < stamp[0]) {
                                    continue;
                                }

                                // The identifier is the date value followed by the two-digit hour
                                // (hour 7 adds "07"), so each day and hour gets its own session
                                // identifier.
                                String str = String.format(Locale.getDefault(), "%d%02d", ds.date, hour);
                                Session session =
                                        new Session.Builder()
                                                .setActivity("walking")
                                                .setName("Pedometer walking")
                                                .setStartTime(start[0], TimeUnit.MILLISECONDS)
                                                .setDescription("Pedometer walking")
                                                .setIdentifier(str)
                                                .setEndTime(start[0] + stats.duration, TimeUnit.MILLISECONDS)
                                                .build();

                                // One data set per hour, holding a single cumulative step point
                                // that covers the same interval as the session.
                                DataSet df = DataSet.create(
                                        new DataSource.Builder()
                                                .setAppPackageName("pedometer.steptracker.calorieburner.stepcounter")
                                                .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                                                .setStreamName("Step")
                                                .setType(0)
                                                .build());

                                DataPoint dp = df.createDataPoint();
                                dp.setTimestamp(start[0], TimeUnit.MILLISECONDS);
                                dp.setTimeInterval(start[0], start[0] + stats.duration, TimeUnit.MILLISECONDS);
                                dp.getValue(Field.FIELD_STEPS).setInt(stats.steps);
                                df.add(dp);

                                SessionInsertRequest request =
                                        new SessionInsertRequest.Builder()
                                                .setSession(session)
                                                .addDataSet(df)
                                                .build();

                                // Checked only once an eligible hour exists. With no account and
                                // nothing to upload, the run reports no new data; otherwise it
                                // posts not-signed-in and returns before any completion listener
                                // is attached.
                                if (fitAccount == null) {
                                    if (syncHandler != null) {
                                        syncHandler.sendEmptyMessage(msgNotSignedIn);
                                    }
                                    return;
                                }
                                // A final copy is needed because start[0] is overwritten by the
                                // next hour before the callback runs.
                                final long hourStart = start[0];
                                // The upload is asynchronous. The loop does not wait; the final
                                // check below runs once every upload has completed.
                                Task<Void> task = Fitness.getSessionsClient(getApplicationContext(), fitAccount)
                                        .insertSession(request)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                // The stamp keeps the latest hour uploaded; callbacks
                                                // may complete in any order.
                                                stamp[0] = Math.max(stamp[0], hourStart);
                                                // Each success is saved at once, so progress made
                                                // before a later failure is kept for the next run.
                                                prefsEditor = getPrefsEditor();
                                                prefsEditor.putLong("key_google_fit_stamp", stamp[0]).apply();
                                            }
                                        });
                                task.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Every failure clears result, but only the first one
                                        // posts a message and logs.
                                        result[0] = false;
                                        if (!aborted) {
                                            aborted = true;
                                            // Rereading the flag lets a sign-out that
                                            // handleMessage has already recorded stop the loops
                                            // that are still running.
                                            authorized = ActivityLauncher.getBoolean(getApplicationContext(), "key_google_fit_authed");
                                            log.append("，upload failed :").append(e.getMessage());
                                            log.append("，data upload fail");
                                            String emsg = e.getMessage();
                                            // A message containing "4:" or " The user must be
                                            // signed in" counts as a sign-in problem and goes to
                                            // the not-signed-in path; any other failure reports an
                                            // upload failure.
                                            if (emsg != null && (emsg.contains("4:") || emsg.contains(" The user must be signed in"))) {
                                                if (syncHandler != null) {
                                                    syncHandler.sendEmptyMessage(msgNotSignedIn);
                                                }
                                            } else if (syncHandler != null) {
                                                syncHandler.sendEmptyMessage(msgUploadFailed);
                                            }
                                            AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFit", "同步", "失败: " + emsg, null);
                                        }
                                    }
                                });
                                tasks.add(task);
                                uploadStarted = true;
                            }
                        }
                    }
                    // No insert was started, for example because every hour is before the stamp or
                    // has zero steps, so the run reports status 0 through msgNoNewData.
                    if (!uploadStarted) {
                        log.append("，no new data");
                        if (syncHandler != null) {
                            syncHandler.sendEmptyMessage(msgNoNewData);
                        }
                    } else {
                        // Runs on the main thread after every upload started above has completed
                        // and its callbacks have run.
                        Tasks.whenAllComplete(tasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                            @Override
                            public void onComplete(Task<List<Task<?>>> done) {
                                // All inserts succeeded. The stamp is saved once more, although
                                // the success callbacks have already saved it.
                                if (result[0]) {
                                    prefsEditor = getPrefsEditor();
                                    prefsEditor.putLong("key_google_fit_stamp", stamp[0]).apply();
                                    long nlastDate = DateUtil.startOfDayMillis(stamp[0]);
                                    log.append("，data uploaded");
                                    log.append(", end at:").append(nlastDate);
                                    if (syncHandler != null) {
                                        syncHandler.sendEmptyMessage(msgSuccess);
                                    }
                                    AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFit", "同步", "成功", null);
                                } else if (syncHandler != null && !syncHandler.hasMessages(msgUploadFailed)) {
                                    syncHandler.sendEmptyMessage(msgUploadFailed);
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    // Any throwable on the worker thread, including one from loading or building
                    // requests, ends the run as an upload failure.
                    log.append("，upload with exception: ").append(throwable.getMessage());
                    throwable.printStackTrace();
                    AnalyticsTracker.logException(getApplicationContext(), "Exception-insertFitnessData", throwable, false);
                    AnalyticsTracker.trackEvent(getApplicationContext(), "GoogleFit", "同步", "失败-exception", null);
                    if (syncHandler != null) {
                        syncHandler.sendEmptyMessage(msgUploadFailed);
                    }
                }
            }
        }).start();

    }

    /**
     * The broadcast status is 0 for uploaded or no new data, -1 for a failure or a missing
     * sign-in, and 1 for no network.
     */
    private void sendSyncResult(int result) {
        Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.action.SYNC_RESULT");
        intent.putExtra("google_fit_sync_status", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
