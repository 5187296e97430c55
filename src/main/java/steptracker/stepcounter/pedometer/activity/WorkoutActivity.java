/*
 * Runs a workout screen. It rebuilds a SegmentTimer session from a cached record, from the session
 * SessionManager still holds, or from a day record picked by position. It then hands that session
 * to WorkOutService through a bind that retries every 500 ms while the session still has time
 * left. The session state, with its low 12 bits masked, decides which pages fill the container,
 * music and cover areas, and pause and resume requests lay a cover page over them. Page events,
 * local broadcasts, handler messages and activity results all end in a few shared methods that
 * read and write the session, the bound service, the single tracked dialog and the GPS prompt
 * state. initData must run before the layout is set, and the handler must exist before initData,
 * since initData posts to it and onDestroy clears it.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import utils.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.FragmentUtils;
import bj.LogHelper;
import app.util.AssetTextPicker;
import app.util.StepHelper;
import helper.PrefsHelper;
import app.util.ServiceBinder;
import helper.SessionManager;
import util.TitleHelper;
import app.util.LocalDataCleaner;

import app.dialog2.MessageDialog2;
import app.dialog2.NotificationDialog;
import dialog.WarmUpDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import pedometer.steptracker.calorieburner.stepcounter.R;

import fragment.CoverFragment;
import fragment.LockFragment;
import app.fragments.BaseStateFragment;
import app.fragments.MusicPlayerFragment;
import fragment.OverlayFragment;
import pi.PageFragment;
import fragment.PauseFragment;
import app.fragments.TodayProgressFragment;
import app.fragments.WarmupFragment;
import app.fragments.WarmupFragment2;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.service.WorkOutService;

import loader.FullLoader;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.timeline2.BaseTimer;
import app.timeline2.PathSpec;
import app.timeline2.SegmentTimer;
import app.timeline2.ThresholdTimer;
import app.timeline2.Throttle;
import app.timeline2.Timeline;
import app.widget.WidgetUpdater;

import app.broadcast.LocalBroadcaster;
import app.config2.DateUtil;
import config.DebugFlags;
import app.config2.FeatureFlags;
import si.IapManager;

/**
 * Every callback source ends in this one object: page events come through the two listener
 * interfaces, handler messages through handleMessage, local broadcasts through onReceive and
 * clicks through onClick, and all of them act on the same fields.
 */
public class WorkoutActivity extends BaseActivity implements View.OnClickListener,
        PageFragment.Listener,
        BaseStateFragment.EventListener,
        WeakHandler.Callback,
        WeakActionReceiver.ReceiverCallback {

    /**
     * Codes for messages posted to the handler and dispatched in handleMessage.
     * MSG_NOTIFY_UPDATE_WORKOUT drives the bind retry loop, MSG_UPDATE_WORKOUT_STATE drives the
     * pause retry loop, and MSG_UPDATE_COVER defers toggleCover to a later handler turn.
     */
    private static final int MSG_NOTIFY_UPDATE_WORKOUT = 3;
    private static final int MSG_START_SERVICE = 4;
    private static final int MSG_START_EXERCISE = 6;
    private static final int MSG_NOTIFY_UPDATE_GPS = 9;
    private static final int MSG_UPDATE_COVER = 10;
    private static final int MSG_TRY_SHOW_AD = 11;
    private static final int MSG_UPDATE_WORKOUT_STATE = 12;

    /**
     * Milliseconds after onCreate before the ad container is shown, unless the overlay page has
     * been added by then.
     */
    private static final int SHOW_AD_DELAY = 3000;
    /**
     * Milliseconds between retries of a pause toggle while no service is bound.
     */
    private static final int UPDATE_STATE_DELAY = 1000;

    /**
     * Event types read from page events in onFragmentEvent; a type not listed here is ignored
     * there, so pages must send these exact values.
     */
    private static final int EVENT_COUNT_DOWN = 256;
    private static final int EVENT_UPDATE_COVER_BG = 4096;
    private static final int EVENT_PAUSE = 4097;
    private static final int EVENT_RETURN = 4098;
    private static final int EVENT_FINISH = 4099;
    private static final int EVENT_TOGGLE_COVER = 4100;
    private static final int EVENT_TREADMILL_MODE = 4101;
    private static final int EVENT_TOGGLE_PAUSE = 4102;
    private static final int EVENT_UPDATE_WORKOUT_INFO = 4103;
    private static final int EVENT_SHOW_START_EXERCISE_DIALOG = 4104;

    /**
     * Intent extra keys: initData reads KEY_POS, KEY_CONTINUE and KEY_FROM_WARM_UP, and onDestroy
     * writes KEY_CONTINUE.
     */
    private static final String KEY_POS = "key_pos";
    private static final String KEY_CONTINUE = "key_continue";
    private static final String KEY_FROM_WARM_UP = "key_from_warm_up";
    private static final String KEY_TREADMILL = "key_treadmill";
    /**
     * Stored as "1" in the arguments of every page this activity creates, so initData can find and
     * remove such pages when the fragment manager brings them back from an earlier instance.
     */
    private static final String KEY_IN_WORKOUT = "in_workout";

    /**
     * Local broadcast actions, all added to actionFilter in onCreate. The GPS and warm-up actions
     * are handed to dialogs, which answer by sending them back to onReceive.
     */
    private static final String ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO";
    private static final String ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO";
    private static final String ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT";
    private static final String ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL";
    private static final String ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE";
    private static final String ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE";
    private static final String ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP";
    private static final String ACTION_LOCAL_BROADCAST_START_EXERCISE =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_START_EXERCISE";

    /**
     * The workout record being run, cloned from a day record in initData. Its metrics feed saving
     * and the share screen in finishWorkout, and it is handed to the service together with the
     * session.
     */
    private app.timeline2.Session currentWorkout = null;

    /**
     * Shown or hidden with the cover in toggleCoverFragment; its parent takes the background
     * chosen by EVENT_UPDATE_COVER_BG.
     */
    View lockBgView;
    ViewGroup lockBgParent;
    /**
     * Test button for spoken prompts, visible only when both DebugFlags.enabled and the testMode
     * feature flag are on.
     */
    TextView ivTestTts;

    /**
     * Set at the end of finishWorkout and never cleared, so later finishWorkout calls return at
     * once and onResume closes the activity.
     */
    private boolean finished = false;
    private boolean started = false;

    /**
     * The stateFlags value last sent to analytics in onPause, kept so an unchanged value is not
     * logged twice. stateFlags starts at 0, so the first check always differs from -1.
     */
    private int lastStateFlags = -1;

    /**
     * Music page for fl_music_area, and lock page for fl_cover while the state is 8192.
     * updateFragments sets coverFragment back to null when the stats page replaces it.
     */
    MusicPlayerFragment musicFragment;
    LockFragment coverFragment;

    /**
     * Pages owned by updateFragments and toggleCover: the stats page fills fl_container in the
     * default states, and the overlay and pause pages go into fl_cover.
     */
    WarmupFragment2 workoutFragment;
    TodayProgressFragment statsFragment;
    OverlayFragment overlayFragment;
    PauseFragment pauseFragment;

    /**
     * Whichever warm-up page updateFragments picked last, consulted by onBackPressed.
     */
    BaseStateFragment currentFragment;
    private WarmupFragment trainingFragment;
    private CoverFragment summaryFragment;

    /**
     * Built in onCreate and registered only between onStart and onStop, so broadcasts sent while
     * the activity is stopped do not reach onReceive.
     */
    IntentFilter actionFilter;
    WeakActionReceiver<WorkoutActivity> broadcastReceiver = null;

    /**
     * Created before initData because initData posts to it and onDestroy clears it even when
     * initData fails.
     */
    WeakHandler<WorkoutActivity> handler;

    /**
     * Null until onServiceConnected, and set back to null on disconnect, binding death or a failed
     * sync; every use checks for null.
     */
    WorkOutService workOutService = null;
    /**
     * The live bind connection: onDestroy unbinds it, and bindWorkOutService unbinds an older one
     * before binding again.
     */
    ServiceConnection serviceConnection = null;

    /**
     * True from bindService until one of the connection callbacks runs, so bindWorkOutService does
     * not start a second bind in between.
     */
    boolean binding = false;
    /**
     * The running session, shared with SessionManager in initData and with the service through
     * syncServiceSession; null until initData succeeds.
     */
    SegmentTimer session = null;

    /**
     * The one dialog tracked at a time. Before a new warm-up or GPS dialog is shown the old one is
     * dismissed, and updateFragments reads it so it does not cover a visible dialog.
     */
    WeakReference<androidx.appcompat.app.AlertDialog> dialogRef = null;
    /**
     * Set by finishWorkout; onDestroy then stops the service's workout instead of marking the
     * intent for continuing.
     */
    boolean workoutEnded = false;
    int pendingAction = 0;

    int lastMark = -1;
    private long lastElapsed = -1;

    /**
     * 保存状态
     */
    private Bundle savedState = null;
    private boolean treadmillMode = false;
    /**
     * Written by updateGpsState, showCancelDialog and the 12289 activity result; the transitions
     * are described in updateGpsState.
     */
    private int gpsPromptState = 0;
    /**
     * Bits recorded by setStateFlag for each bind step, reported in onPause when the session runs
     * without a bound service.
     */
    private int stateFlags;

    /**
     * Advances the session once its current run has used up its time. The Timeline from
     * selectRun(0L) is brought to now, and a remaining time of zero or less moves to the next
     * segment and rebuilds the pages. For example, a run with 1200 ms left stays put, while one at
     * -50 ms advances. Returns early when there is no session or no run.
     */
    private void updatePausedState(boolean checkFlag) {
        if (session == null) {
            return;
        }
        Timeline readOnly = session.selectRun(0L);
        if (readOnly == null) {
            return;
        }
        readOnly.update(SystemClock.elapsedRealtime());
        // paused holds the remaining milliseconds of the run, not a pause flag.
        long paused = readOnly.remainingMs();
        if (paused <= 0) {
            session.nextSegment(SystemClock.elapsedRealtime());
            updateFragments();
        }
    }

    /**
     * 暂停/恢复时调用
     */
    private void toggleWorkoutPause(boolean paused) {
        // Pauses or resumes the current part. Without a bound service the request is re-posted
        // after UPDATE_STATE_DELAY, replacing any queued one, so the newest value wins and the
        // retry repeats each second until the service is bound. A Throttle part is paused or
        // resumed directly, while any other part goes through the session's halted flag. In both
        // cases the service is told about the change afterwards.
        if (session == null) {
            return;
        }

        if (workOutService == null) {
            handler.removeMessages(MSG_UPDATE_WORKOUT_STATE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE_WORKOUT_STATE, paused), UPDATE_STATE_DELAY);
            return;
        }
        // This local session shadows the field, which is reached as this.session below.
        BaseTimer session = this.session.getCurrent();
        if (session instanceof Throttle) {
            Throttle pauseSession = (Throttle) session;
            if (paused) {
                pauseSession.pause();
            } else {
                pauseSession.resume();

                // On resume the run is selected again with now minus its elapsed time; for
                // example, now at 90000 ms with 30000 ms elapsed passes 60000.
                long now = SystemClock.elapsedRealtime();
                long session_offset = now - this.session.selectRun(0L).getElapsed();
                this.session.selectRun(session_offset);
            }
        } else {
            // halted(null) gives the current halted value for the comparison, so halted(paused) is
            // called only when it would change.
            if (this.session.halted(null) != paused) {
                this.session.halted(paused);
            }
        }
        workOutService.notifyStateChanged();
    }

    /**
     * No-op while the service is not bound.
     */
    private void pingService() {
        if (workOutService != null) {
            workOutService.ping();
        }
    }

    /**
     * Hands the session to the service, binding first when needed. The bind is asynchronous, so
     * the first call usually finds no service yet and posts MSG_NOTIFY_UPDATE_WORKOUT after 500
     * ms, whose handler calls this method again. The loop ends once onServiceConnected has set
     * workOutService, or once the session is running with no time left.
     */
    private void syncServiceSession() {
        // start is false only when the session is running with no time remaining; a session not
        // running yet, or one running with 5000 ms left, goes on to bind.
        boolean start = !this.session.isRunning() || this.session.isRunning() && this.session.getRemaining() > 0;
        if (start) {
            bindWorkOutService();
            if (workOutService != null) {
                try {
                    SegmentTimer service_session = workOutService.getSession();
                    // Compared by identity, so the service receives the session only when it holds
                    // a different object.
                    if (service_session != this.session) {
                        workOutService.setSession(this.currentWorkout, this.session);
                    }
                } catch (Exception e) {
                    // A failing service call records bit 5 in stateFlags and drops the reference,
                    // which falls through to the retry below.
                    LogHelper.getInstance().log(this, "service remote failed");
                    setStateFlag(5, false);
                    workOutService = null;
                }
            }
            // Replaces any queued retry so that only one is pending.
            if (workOutService == null) {
                handler.removeMessages(MSG_NOTIFY_UPDATE_WORKOUT);
                handler.sendEmptyMessageDelayed(MSG_NOTIFY_UPDATE_WORKOUT, 500);
            }
        }
    }

    /**
     * 开始运动
     */
    private void showStartExerciseDialog() {
        // Only shown while the current part is a Timeline. The dialog's two buttons answer
        // through the START_EXERCISE and CONTINUE_WARM_UP local broadcasts.
        if (session != null && session.getCurrent() instanceof Timeline) {
            // Tells the service about the state first; updateServiceState reaches it only when the
            // current part is not paused.
            updateServiceState(true);
            // A previously tracked dialog is dismissed and forgotten before the new one is shown.
            if (dialogRef != null) {
                androidx.appcompat.app.AlertDialog dialog = dialogRef.get();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialogRef = null;
                }
            }
            androidx.appcompat.app.AlertDialog dialog = new WarmUpDialog(this, false,
                    ACTION_LOCAL_BROADCAST_START_EXERCISE, false,
                    ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP);
            dialog.show();
            // Tracked so updateFragments sees it as showing and does not lay the cover over it.
            dialogRef = new WeakReference<>(dialog);
        }
    }

    /**
     * Opens the exit screen with request code 100, which onActivityResult answers. The session is
     * updated to now first so getRemaining is current. Both branches open the same screen, and
     * only a session with no time left adds key_type 1. Requires a non-null session.
     */
    private void openExitWorkout() {
        session.update(SystemClock.elapsedRealtime());
        Intent intent;
        if (session.getRemaining() > 0) {
            intent = new Intent(this, ExitWorkoutActivity.class);
        } else {
            intent = new Intent(this, ExitWorkoutActivity.class);
            intent.putExtra("key_type", 1);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Starts the service as well as binding to it, so it keeps running apart from this activity's
     * bind. It then syncs the session, pings the service and starts location updates. Keep-alive
     * is enabled only if it is not already on.
     */
    private void startWorkOutService() {
        startService(new Intent(this, WorkOutService.class));

        syncServiceSession();
        pingService();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        WorkOutService.startLocationUpdates(this, locationManager, null);

        if (!ActivityLauncher.isKeepAliveEnabled(this)) {
            ActivityLauncher.enableKeepAlive(this);
        }
    }

    /**
     * Starts a bind unless one is already bound or pending. Returns true when nothing new was
     * started and false after calling bindService; the service is usable only once
     * onServiceConnected runs later.
     */
    private boolean bindWorkOutService() {
        if (workOutService != null || binding) {
            return true;
        }

        // Records bit 1: a bind was attempted.
        setStateFlag(1, false);

        binding = true;

        // An older connection is released before a new one replaces it.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // clear is true here, so stateFlags becomes bit 2 alone (value 4), wiping the bits
                // of earlier attempts and failures.
                setStateFlag(2, true);

                binding = false;
                // Assumes the service's binder is a ServiceBinder; the cast throws otherwise.
                ServiceBinder binder = (ServiceBinder) service;
                workOutService = (WorkOutService) binder.getService();
                pingService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                setStateFlag(3, false);

                binding = false;
                workOutService = null;
                // Schedules a rebind through syncServiceSession, unless the connection has been
                // dropped or a retry is already queued.
                if (serviceConnection != null && !handler.hasMessages(MSG_NOTIFY_UPDATE_WORKOUT)) {
                    handler.sendEmptyMessage(MSG_NOTIFY_UPDATE_WORKOUT);
                }
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Records bit 4 and releases the dead connection, so the next bindWorkOutService
                // creates a fresh one without unbinding this one again.
                setStateFlag(4, false);

                binding = false;
                workOutService = null;
                if (serviceConnection != null) {
                    unbindService(serviceConnection);
                    serviceConnection = null;
                    if (!handler.hasMessages(MSG_NOTIFY_UPDATE_WORKOUT)) {
                        handler.sendEmptyMessage(MSG_NOTIFY_UPDATE_WORKOUT);
                    }
                }
            }
        };
        bindService(new Intent(this, WorkOutService.class), serviceConnection, BIND_AUTO_CREATE);
        return false;
    }

    /**
     * Must run after setContentView; adContainer is also looked up here.
     */
    private void findViews() {
        lockBgView = findViewById(R.id.v_lock_bg);
        lockBgParent = (ViewGroup) lockBgView.getParent();
        adContainer = (LinearLayout) findViewById(R.id.ad_layout);
        ivTestTts = (TextView) findViewById(R.id.iv_test_tts);
    }

    /**
     * Finishes with finish set to false, so the activity closes only when it is not paused.
     */
    private void requestFinish(boolean showResult) {
        finishWorkout(showResult, false);
    }

    /**
     * Ends the workout once. closeActivity is true when the activity is not paused or when finish
     * is set. finish also stops the service workout, and the service is told to show a result only
     * when showResult and finish are both true. The record is saved and the share screen opened
     * when showResult is false or the activity is closing, and only if the metrics exist with a
     * non-zero count or enabled set. For example, requestFinish(true) while paused saves nothing
     * and stays open, but still sets finished, so onResume later closes it.
     */
    private void finishWorkout(boolean showResult, boolean finish) {
        LogHelper.getInstance().log(this, "finishWorkout mFinished=" + finished + " isPause=" + paused + " showResult=" + showResult);

        if (finished) {
            return;
        }

        boolean closeActivity = !paused;
        if (finish) {
            SessionManager.setActivityVisible(true);
            closeActivity = true;
        }
        if (workOutService != null) {
            workOutService.endWorkout(showResult && finish);
            if (finish) {
                workOutService.stopWorkout();
            }
        }

        // The running and paused flags are cleared in preferences on every finish, even one that
        // leaves the activity open.
        PrefsHelper.saveRunningState(this, false);
        PrefsHelper.savePausedState(this, false);

        if (!showResult || closeActivity) {
            IapManager.getInstance(this).refresh(this);

            PathSpec stats = currentWorkout.getMetrics();
            if (stats != null && (stats.count != 0 || stats.enabled)) {
                StepHelper.saveDayAndNotify(this, currentWorkout);
                ShareActivity.launch(this, currentWorkout.getYear(),
                        currentWorkout.getWeek(),
                        currentWorkout.getDay(),
                        currentWorkout.getTime(),
                        showResult, true);
            }
        }
        // Set before finish() so that onDestroy stops the service workout rather than marking the
        // intent for continuing.
        workoutEnded = true;
        if (closeActivity) {
            finish();
        }
        finished = true;
    }

    /**
     * Builds an intent that resumes a workout with the given mark, limited to this app's package.
     * Only mark 1 changes initData's path: a restored session then starts through
     * MSG_START_EXERCISE instead of only reconnecting the service. FLAG_ACTIVITY_NEW_TASK is added
     * for non-activity contexts, which Android requires in order to start an activity.
     */
    public static Intent createContinueIntent(Context context, int mark) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent.putExtra(KEY_CONTINUE, mark);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Decides which session to run, and returns false after calling finish() when none is found.
     * Sources are tried in order: the cached values in preferences, the session SessionManager
     * still holds, then the day record at KEY_POS. On success it publishes the session, removes
     * stale pages and posts the start message.
     */
    private boolean initData() {
        Intent intent = getIntent();
        // Collects each decision into one log line, written before the outcome is acted on.
        StringBuilder sb = new StringBuilder();
        sb.append("WorkOut initData ");
        boolean missing = true;
        boolean restored = false;
        long[] cache = PrefsHelper.getWorkoutCache(this);
        sb.append(", found cache:").append(cache != null);
        SegmentTimer service_session = SessionManager.getInstance().getSession();
        sb.append(", exist session:").append(service_session != null);
        // Either a cache or a live session means an earlier workout may be continued.
        boolean needNotify = cache != null || service_session != null;
        int mark = 0;
        int pos = -1;
        boolean fromWarmUp = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pos = bundle.getInt(KEY_POS, -1);
                mark = bundle.getInt(KEY_CONTINUE, 0);
                fromWarmUp = bundle.getBoolean(KEY_FROM_WARM_UP, false);
                sb.append(", pos:").append(pos);
                sb.append(", mark:").append(mark);
                sb.append(", fromWarmUp:").append(fromWarmUp);
            }
        }
        if (needNotify) {
            long workoutId;
            if (cache != null) {
                // cache[0] is the workout id, and a live session whose base time differs from it
                // is discarded, so the cache wins. Example: cache id 1000 with session base 1000
                // keeps the session, while base 2000 drops it.
                workoutId = cache[0];
                if (service_session != null) {
                    sb.append(", cache match session:");
                    if (service_session.getBaseTime() != workoutId) {
                        service_session = null;
                    }
                    sb.append(service_session != null);
                }
            } else {
                // Reached only when there is no cache, so the live session's base time serves as
                // the id.
                workoutId = service_session.getBaseTime();
            }
            // An id with no stored session clears the cache and leaves missing true, which falls
            // through to the KEY_POS path.
            app.timeline2.Session workout = LocalDataCleaner.findSession(this, workoutId);
            sb.append(", found workOut:").append(workout != null);
            if (workout != null) {
                List<app.timeline2.Session> workouts = StepHelper.getDayRecords(this, workout.getYear());
                // Picks the record with the same week and day in that year, and works on a clone
                // stamped with the workout id.
                for (app.timeline2.Session r : workouts) {
                    if (r.getWeek() == workout.getWeek() && r.getDay() == workout.getDay()) {
                        currentWorkout = r.clone();
                        currentWorkout.setTime(workoutId);
                        missing = false;
                        restored = true;
                        break;
                    }
                }
                sb.append(", match workOut:").append(!missing);
                if (currentWorkout != null && !missing) {
                    // A matching live session is reused as is, with SessionManager's stats.
                    // Otherwise the session is rebuilt from the four cached values and a default
                    // Timeline, marked restored, and its stats are saved back to SessionManager.
                    if (service_session != null) {
                        currentWorkout.setMetrics(SessionManager.getInstance().getStats());
                        session = service_session;
                    } else {
                        currentWorkout.setMetrics(workout.getMetrics());
                        Timeline workoutSession = new Timeline(StepHelper.loadDefaultItems(this));
                        session = SegmentTimer.create(cache[0], cache[1], cache[2], cache[3], currentWorkout, workoutSession);
                        session.setSettings(StepHelper.getTypeFlags(this, 0));
                        session.setRestored(true);
                        // When the top-level timer itself is current, it is started at now.
                        if (session.getCurrent() == session) {
                            session.startCurrent(SystemClock.elapsedRealtime());
                        }
                        SessionManager.saveStats(currentWorkout.getMetrics());
                    }
                }
            } else {
                PrefsHelper.clearWorkoutCache(this);
                missing = true;
            }
        }

        // A fresh start: pos must be a valid index into today's records. The default -1, or an
        // index past the end, leaves missing true and closes the activity.
        if (missing && pos >= 0) {
            List<app.timeline2.Session> workouts = StepHelper.getCurrentDayRecords(this);
            if (pos < workouts.size()) {
                app.timeline2.Session src = workouts.get(pos);
                currentWorkout = src.clone();

                session = new SegmentTimer(currentWorkout);

                // Clears any leftover running and paused flags before a new workout.
                PrefsHelper.saveRunningState(this, false);
                PrefsHelper.savePausedState(this, false);

                Timeline session_time = new Timeline(StepHelper.loadDefaultItems(this));
                session.setSettings(StepHelper.getTypeFlags(this, 0));
                session.setupSegments(session_time);
                // A start that comes from the warm-up skips syncState.
                if (!fromWarmUp) {
                    session.syncState();
                }

                StepHelper.reportDayEvent(this, currentWorkout, "\u5f00\u59cb");
                missing = false;
            }
        }

        sb.append(", quitMark:").append(missing);
        LogHelper.getInstance().log(this, sb.toString());

        // Android runs onDestroy right after onCreate when finish() is called there, so no later
        // lifecycle method sees the views that were never created.
        if (missing) {
            finish();
            return false;
        }

        if (PrefsHelper.isNewUser(this)) {
            AnalyticsTracker.logEvent(this, "\u65b0\u7528\u6237", "\u8fd0\u52a8", StepHelper.dayKey(currentWorkout));
        }

        // Published so a later instance's initData can find and reuse this session.
        SessionManager.getInstance().setSession(session);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removes pages marked with KEY_IN_WORKOUT that the fragment manager restored, so the
        // fields below start from fresh instances.
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageFragment && "1".equals(((PageFragment) fragment).getExtra(KEY_IN_WORKOUT))) {
                ft.remove(fragment);
            }
        }
        // A new workout, or a continue with mark 1, posts MSG_START_EXERCISE, which starts the
        // session and then the service; a restored one only posts MSG_START_SERVICE.
        if (!restored || mark == 1) {
            handler.sendEmptyMessage(MSG_START_EXERCISE);
        } else {
            handler.sendEmptyMessage(MSG_START_SERVICE);
        }

        ft.commitAllowingStateLoss();
        updateFragments();

        StepHelper.cancelNotification(this, 6);

        // Records today as the last workout day and refreshes the widget.
        PrefsHelper.setLastWorkoutDay(this, DateUtil.today());
        if (currentWorkout != null) {
            WidgetUpdater.updateWidget(this);
        }
        return true;
    }

    /**
     * The ad container stays hidden until MSG_TRY_SHOW_AD fires.
     */
    private void setupViewListeners() {
        ivTestTts.setOnClickListener(this);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * False when there is no session or no current part.
     */
    private boolean isSessionPaused() {
        BaseTimer base = session != null ? session.getCurrent() : null;
        if (base != null) {
            return base.isPaused();
        }
        return false;
    }

    /**
     * Shown through the message id passed to checkLocationSettings. State 3 keeps updateGpsState
     * from requesting or prompting again. Either button, or cancelling, sets StepHelper.flagP;
     * after that, updateGpsState resets the state to 0 and returns early.
     */
    private void showCancelDialog() {
        gpsPromptState = 3;
        MessageDialog2 dialog = StepHelper.buildConfirmDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StepHelper.flagP = true;
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StepHelper.flagP = true;
            }
        }, null);
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Resumes a paused part and drops the cover, or starts a part that is not running yet; a part
     * that is running and not paused is left alone. Does nothing without a current part.
     */
    private void togglePauseResume() {
        BaseTimer base = session != null ? session.getCurrent() : null;
        if (base == null) {
            return;
        }
        if (base.isPaused()) {
            base.resume();
            toggleCover(false);
            // A prompt is logged or spoken on resume only while the first entry of type flags 2 is
            // false.
            boolean shown[] = StepHelper.getTypeFlags(this, 2);
            if (!shown[0]) {
                StepHelper.logOrNotify(this, AssetTextPicker.pickString(this, -1, 8), false, null);
            }
        } else if (!base.isRunning()) {
            // A Timeline starts the whole session with both clocks. Other parts set the
            // wall-clock start, mark the session started and notify the pages.
            if (base instanceof Timeline) {
                session.restart(SystemClock.elapsedRealtime(), System.currentTimeMillis());
            } else {
                session.setBaseTime(System.currentTimeMillis());
                session.updateBaseTime();
                base.reset(SystemClock.elapsedRealtime());
                // This activity's own receiver turns this broadcast into updateFragments, but only
                // while it is registered between onStart and onStop.
                LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO));
            }
        }
    }

    /**
     * Same extras and flag as createContinueIntent, without the package limit, started through
     * ActivityLauncher.
     */
    public static void launchContinue(Context context, int mark) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(WorkoutActivity.KEY_CONTINUE, mark);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Starts a new workout from today's record at pos; initData reads KEY_POS and
     * KEY_FROM_WARM_UP.
     */
    public static void launchWorkout(Context context, int pos, boolean treadmill, boolean fromWarmUp) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(WorkoutActivity.KEY_POS, pos);
        intent.putExtra(WorkoutActivity.KEY_TREADMILL, treadmill);
        intent.putExtra(WorkoutActivity.KEY_FROM_WARM_UP, fromWarmUp);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Reached from the START_EXERCISE broadcast; starts the current Timeline at now and tells the
     * service.
     */
    private void startExercise() {
        if (session != null && session.getCurrent() instanceof Timeline) {
            session.startCurrent(SystemClock.elapsedRealtime());
            if (workOutService != null) {
                workOutService.notifyStateChanged();
            }
        }
    }

    /**
     * Sends the new state to the service, then posts MSG_UPDATE_COVER with the same value, so
     * toggleCover runs on a later handler turn: true shows a cover page and false removes it.
     */
    private void updatePauseState(boolean resume) {
        updateServiceState(resume);
        handler.obtainMessage(MSG_UPDATE_COVER, resume).sendToTarget();
    }

    /**
     * Calls the service only when the current part's running state matches the request; stop is
     * true when the part is not paused. For example, resume true on a running part reports stop
     * true, while resume true on a paused part sends nothing.
     */
    private void updateServiceState(boolean resume) {
        boolean stop = !isSessionPaused();
        if (workOutService != null) {
            BaseTimer base = null;
            if (session != null) {
                base = session.getCurrent();
            }
            if (stop == resume) {
                workOutService.updatePauseState(base, stop);
            }
        }
    }

    /**
     * Puts in place the pages that match the session state. The low 12 bits are masked, so a state
     * of 0x8003 selects case 32768 and 0x2001 selects 8192; 0, 16384 and any other value take the
     * default branch with the stats and music pages. It ends by covering the screen when the
     * current part is paused and nothing else blocks the cover.
     */
    private void updateFragments() {
        if (session == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isDestroyed()) {
            return;
        }
        BaseTimer base = session.getCurrent();
        // 低 12 位不参与页面选择
        int status = session.getState() & ~0xfff;
        switch (status) {
            default:
                if (statsFragment == null) {
                    statsFragment = new TodayProgressFragment();
                    statsFragment.putExtra(KEY_IN_WORKOUT, "1");
                }
                if (musicFragment == null) {
                    musicFragment = new MusicPlayerFragment();
                    musicFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                FragmentTransaction ft = null;

                // Only state 0 places the music page; other default states pass fl_music_area to
                // attachFragmentById instead.
                if (status == 0) {
                    if (!musicFragment.isAdded()) {
                        // fragmentOrDefault starts a transaction only when needed, so ft stays
                        // null and nothing is committed when no change is made.
                        ft = FragmentUtils.fragmentOrDefault(fragmentManager, ft);
                        ft.replace(R.id.fl_music_area, musicFragment);
                    }
                } else {
                    ft = FragmentUtils.attachFragmentById(fragmentManager, ft, R.id.fl_music_area);
                }
                if (!statsFragment.isAdded()) {
                    statsFragment.setSession(session, true);
                    ft = FragmentUtils.fragmentOrDefault(fragmentManager, ft);
                    ft.replace(R.id.fl_container, statsFragment);
                    ft = FragmentUtils.attachFragmentById(fragmentManager, ft, R.id.fl_cover);
                    // Forgetting the lock page means the next 8192 state builds a new one for the
                    // current timer, and it lets the cover check at the end of this method run.
                    if (coverFragment != null) {
                        coverFragment = null;
                    }
                    // 128 is the window flag that keeps the screen on: it is set for any non-zero
                    // default state and cleared for state 0.
                    Window window = getWindow();
                    if (status != 0) {
                        window.addFlags(128);
                    } else {
                        window.clearFlags(128);
                    }
                }

                if (ft != null) {
                    ft.commitAllowingStateLoss();
                }

                // 16384 uses the same status bar colour as the lock page and the base background;
                // the other default states use the dark one.
                if (status != 16384) {
                    TitleHelper.setStatusBarColor(this, R.color.dark_232138);
                } else {
                    TitleHelper.setStatusBarColor(this, R.color.gray_483b65);
                }
                break;
            case 32768:
                if (workoutFragment == null) {
                    workoutFragment = new WarmupFragment2();
                    workoutFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                if (trainingFragment == null) {
                    trainingFragment = new WarmupFragment();
                    trainingFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                int color = R.color.dark_16131c;
                // Every third run, at index 2, 5, 8 and so on, shows the training page; other
                // indexes show the workout page.
                boolean showTraining = session.selectRun(0L).getIndex() % 3 == 2;
                if (showTraining) {
                    currentFragment = trainingFragment;
                    color = R.color.blue_1a5cab;
                } else {
                    currentFragment = workoutFragment;
                }
                TitleHelper.setStatusBarColor(this, color);
                // A page being added is loaded from the session before the replace; a page already
                // shown is only refreshed.
                if (!currentFragment.isAdded()) {
                    ft = fragmentManager.beginTransaction();
                    if (currentFragment instanceof WarmupFragment2) {
                        workoutFragment.loadWorkout(session, true);
                    } else if (currentFragment instanceof WarmupFragment) {
                        trainingFragment.setWarmupActionFrom(session);
                    }
                    ft.replace(R.id.fl_container, currentFragment);
                    ft.commitAllowingStateLoss();
                } else if (currentFragment instanceof WarmupFragment2) {
                    workoutFragment.onResumeRefresh(this);
                } else if (currentFragment instanceof WarmupFragment) {
                    trainingFragment.setWarmupActionFrom(session);
                }
                break;
            case 8192:
                if (coverFragment == null) {
                    coverFragment = new LockFragment();
                    // The current part is cast to ThresholdTimer, so state 8192 requires that
                    // type; the cover data is set only when the page is first created.
                    coverFragment.setCoverData((ThresholdTimer) base);
                    coverFragment.putExtra(KEY_IN_WORKOUT, "1");
                }
                if (!coverFragment.isAdded()) {
                    ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.fl_cover, coverFragment);
                    // Clears fl_container and forgets the other content pages, so they are rebuilt
                    // when the state changes back.
                    FragmentUtils.attachFragmentById(fragmentManager, ft, R.id.fl_container);
                    if (workoutFragment != null) {
                        workoutFragment = null;
                    }
                    if (trainingFragment != null) {
                        trainingFragment = null;
                    }
                    if (summaryFragment != null) {
                        summaryFragment = null;
                    }
                    if (statsFragment != null) {
                        statsFragment = null;
                    }
                    ft.commitAllowingStateLoss();
                } else {
                    coverFragment.refresh();
                }
                TitleHelper.setStatusBarColor(this, R.color.gray_483b65);
                break;
        }
        // A visible tracked dialog blocks the automatic cover.
        boolean showDialg = false;
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            if (dialog != null) {
                showDialg = dialog.isShowing();
            }
        }
        // Covers when the current part is paused while paused is false, no dialog is showing and
        // no lock page is held.
        if (!showDialg && base.isPaused() && !paused && coverFragment == null) {
            toggleCover(true);
        }
    }

    /**
     * Checks GPS only when the StepHelper setting is off and the session is not paused. A negative
     * service status while paused is false starts the prompt flow, unless flagP is already set; in
     * that case the state resets and the method returns before the indicator update. Otherwise the
     * stats page receives the check flag and the status, which stays 0 when GPS is unchecked or
     * the service is unbound.
     */
    private void updateGpsState() {
        boolean checkGps = !StepHelper.getBooleanSetting(this);
        if (session != null) {
            checkGps = checkGps && !session.isPaused();
        }
        int gpsStatus = 0;
        if (workOutService != null && checkGps) {
            gpsStatus = workOutService.getGpsStatus();
            if (gpsStatus < 0 && !paused) {
                if (StepHelper.flagP) {
                    gpsPromptState = 0;
                    return;
                }
                // Any tracked dialog is dismissed here, before the provider check, even if GPS
                // turns out to be on.
                if (dialogRef != null) {
                    androidx.appcompat.app.AlertDialog dialog = dialogRef.get();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialogRef = null;
                    }
                }
                LocationManager locationManager = (LocationManager)
                        getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The prompt state goes 0 to 1 when enabling is requested. A negative result
                    // from request 12289 sets 2, and the next update shows NotificationDialog and
                    // returns to 0. The cancel dialog sets 3. A non-negative service status resets
                    // the state to 0.
                    if (gpsPromptState == 0) {
                        gpsPromptState = 1;
                        StepHelper.checkLocationSettings(this, handler, MSG_NOTIFY_UPDATE_GPS);
                    } else if (gpsPromptState == 2) {
                        gpsPromptState = 0;
                        androidx.appcompat.app.AlertDialog dialog = new NotificationDialog(this, false,
                                ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE, true,
                                ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);
                        dialog.show();
                        dialogRef = new WeakReference<>(dialog);
                    }
                }
            } else {
                gpsPromptState = 0;
            }
        }
        if (statsFragment != null) {
            statsFragment.setIndicatorState(checkGps, gpsStatus);
        }
    }

    /**
     * Shows or hides the overlay cover and sets visibilities from cover and treadmillMode.
     * Example: cover true without treadmill shows the lock background and makes the music
     * container and ad INVISIBLE, while with treadmill both become GONE. cover false shows both
     * again, except the music container, which stays GONE in treadmill mode.
     */
    private void toggleCoverFragment(boolean cover) {
        int mode = cover ? View.VISIBLE : View.INVISIBLE;
        int prompt = treadmillMode ? View.GONE : cover ? View.INVISIBLE : View.VISIBLE;
        int ad = cover ? (treadmillMode ? View.GONE : View.INVISIBLE) : View.VISIBLE;
        if (musicFragment != null) {
            musicFragment.setContainerVisibility(prompt);
        }
        if (adContainer != null) {
            adContainer.setVisibility(ad);
        }

        if (overlayFragment == null) {
            overlayFragment = new OverlayFragment();
            overlayFragment.putExtra(KEY_IN_WORKOUT, "1");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (cover) {
            if (statsFragment != null) {
                // The stats page's progress anchor Y is passed to the overlay through setVolume.
                float volume = statsFragment.getProgressAnchorY();
                overlayFragment.setVolume(volume);
            }
            ft.replace(R.id.fl_cover, overlayFragment);
        } else {
            if (statsFragment != null) {
                statsFragment.applyPausedState(false, true);
            }
            FragmentUtils.attachFragmentById(fragmentManager, ft, R.id.fl_cover);
        }
        // Committed at once, so overlayFragment.isAdded is already current for MSG_TRY_SHOW_AD and
        // onBackPressed.
        ft.commitNowAllowingStateLoss();
        lockBgView.setVisibility(mode);
    }

    /**
     * Applies to the music container now; the ad container follows on the next
     * toggleCoverFragment.
     */
    private void setTreadmillMode(boolean treadmill) {
        treadmillMode = treadmill;
        int ad = treadmill ? View.GONE : View.VISIBLE;
        if (musicFragment != null) {
            musicFragment.setContainerVisibility(ad);
        }
    }

    /**
     * Puts a cover page into fl_cover, or clears it. A queued MSG_UPDATE_COVER is dropped first so
     * an older request cannot undo this one. The stats page gets the pause page and the workout
     * page gets the summary page; when both are added the summary page wins, being checked last.
     * With neither, the state decides: 32768 takes the summary page and anything else the pause
     * page.
     */
    private void toggleCover(boolean cover) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isDestroyed()) {
            return;
        }
        handler.removeMessages(MSG_UPDATE_COVER);

        if (pauseFragment == null) {
            pauseFragment = new PauseFragment();
            pauseFragment.putExtra(KEY_IN_WORKOUT, "1");
        }
        if (summaryFragment == null) {
            summaryFragment = new CoverFragment();
            summaryFragment.putExtra(KEY_IN_WORKOUT, "1");
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        PageFragment cover_fragment = null;
        if (statsFragment != null && statsFragment.isAdded()) {
            statsFragment.setMapMode(cover);
            if (cover) {
                float volume = statsFragment.getProgressAnchorY();
                pauseFragment.setVolume(volume);
                cover_fragment = pauseFragment;
            }
        }

        if (workoutFragment != null && workoutFragment.isAdded()) {
            workoutFragment.onResumeRefresh(this);
            if (cover) {
                summaryFragment.setSession(session);
                cover_fragment = summaryFragment;
            }
        }

        // The lock page is refreshed only when uncovering.
        if (coverFragment != null && coverFragment.isAdded() && !cover) {
            coverFragment.refresh();
        }

        if (cover) {
            if (cover_fragment == null) {
                if (session != null) {
                    int status = session.getState();
                    if ((status & ~0xfff) == 32768) {
                        summaryFragment.setSession(session);
                        cover_fragment = summaryFragment;
                    } else {
                        if (statsFragment != null) {
                            float volume = statsFragment.getProgressAnchorY();
                            pauseFragment.setVolume(volume);
                        }
                        cover_fragment = pauseFragment;
                    }
                }
            }
            if (cover_fragment != null) {
                ft.replace(R.id.fl_cover, cover_fragment);
            }
        } else {
            FragmentUtils.attachFragmentById(fragmentManager, ft, R.id.fl_cover);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Records bind progress for the onPause analytics event. With clear false the bit at position
     * is added; with clear true the value becomes that bit alone. Example from 0: an attempt (1)
     * gives 2, a connect (2, clear) gives 4, a later disconnect (3) gives 12 and a failed sync (5)
     * gives 44. A negative value stops all recording.
     */
    private void setStateFlag(int position, boolean clear) {
        int flags = stateFlags;
        if (flags < 0) {
            return;
        }
        if (clear) {
            flags = 1 << position;
        } else {
            flags |= (1 << position);
        }
        stateFlags = flags;
    }

    /** The warm-up and music pages report with their own event, handled as the other pages' one. */
    @Override
    public void onEvent(BaseStateFragment.Event event) {
        // The payload is passed on unchanged, so the casts in onFragmentEvent apply to these
        // events too.
        PageFragment.Event pageEvent = new PageFragment.Event();
        pageEvent.type = event.type;
        pageEvent.data = event.payload;
        onFragmentEvent(pageEvent);
    }

    /**
     * Dispatches page events by type. COUNT_DOWN and UPDATE_COVER_BG expect an Integer payload,
     * and the other events that read data expect a Boolean; any other type throws
     * ClassCastException, and a null payload fails when unboxed. Unknown types are ignored.
     */
    @Override
    public void onFragmentEvent(PageFragment.Event event) {
        switch (event.type) {
            case EVENT_COUNT_DOWN:
                int seconds = (Integer) event.data;
                // Only a countdown at or below zero tells the service; other ticks are dropped.
                if (seconds <= 0) {
                    if (workOutService != null) {
                        workOutService.notifyStateChanged();
                    }
                }
                return;
            case EVENT_FINISH:
                requestFinish(true);
                return;
            case EVENT_RETURN:
                openExitWorkout();
                return;
            case EVENT_PAUSE:
                updatePauseState((Boolean) event.data);
                return;
            case EVENT_UPDATE_COVER_BG:
                int id = (Integer) event.data;
                // The background is set for any id, but the status bar colour changes only for the
                // two known drawables.
                lockBgParent.setBackgroundResource(id);
                if (id == R.drawable.bg_count_down) {
                    id = R.color.gray_483b65;
                } else if (id == R.drawable.bg_workout) {
                    id = R.color.green_4bbc9d;
                } else {
                    return;
                }
                TitleHelper.setStatusBarColor(this, id);
                return;
            case EVENT_TOGGLE_COVER:
                toggleCoverFragment((Boolean) event.data);
                return;
            case EVENT_TREADMILL_MODE:
                setTreadmillMode((Boolean) event.data);
                return;
            case EVENT_TOGGLE_PAUSE:
                toggleWorkoutPause((Boolean) event.data);
                return;
            case EVENT_UPDATE_WORKOUT_INFO:
                updatePausedState((Boolean) event.data);
                return;
            case EVENT_SHOW_START_EXERCISE_DIALOG:
                showStartExerciseDialog();
                return;
        }
    }

    /**
     * Routes local broadcasts, which arrive only while the receiver is registered between onStart
     * and onStop.
     */
    @Override
    public void onReceive(Context ctx, String action, Intent intent) {
        if (ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO.equals(action)
                || ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT.equals(action)) {
            updateFragments();
            return;
        }
        if (ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO.equals(action)
                || ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE.equals(action)) {
            updateGpsState();
            return;
        }
        if (ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL.equals(action)) {
            FullLoader loader = FullLoader.getInstance(this);
            if (loader.canLoad()) {
                loader.load(this);
            }
            return;
        }
        if (ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE.equals(action)) {
            // Marks the GPS prompt as declined, so updateGpsState stops prompting.
            StepHelper.flagP = true;
            return;
        }
        // Continuing the warm-up resumes only while the current part is a Timeline.
        if (ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP.equals(action)) {
            if (session != null && session.getCurrent() instanceof Timeline) {
                updatePauseState(false);
            }
            return;
        }
        // Starting the exercise is a no-op unless the current part is a Timeline.
        if (ACTION_LOCAL_BROADCAST_START_EXERCISE.equals(action)) {
            startExercise();
        }
    }

    @Override
    protected int getBackgroundColorResId() {
        return R.color.gray_483b65;
    }

    @Override
    public String getPageTitle() {
        return "\u8bad\u7ec3\u754c\u9762";
    }

    /**
     * Runs posted messages; MSG_UPDATE_COVER and MSG_UPDATE_WORKOUT_STATE ignore any payload that
     * is not a Boolean.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NOTIFY_UPDATE_WORKOUT:
                syncServiceSession();
                break;
            case MSG_UPDATE_COVER:
                Object obj = msg.obj;
                if (obj instanceof Boolean) {
                    toggleCover((Boolean) obj);
                }
                break;
            case MSG_UPDATE_WORKOUT_STATE:
                obj = msg.obj;
                if (obj instanceof Boolean) {
                    toggleWorkoutPause((Boolean) obj);
                }
                break;
            case MSG_START_EXERCISE:
                // The session is started before startWorkOutService syncs it with the service.
                togglePauseResume();
                startWorkOutService();
                break;
            case MSG_START_SERVICE:
                startWorkOutService();
                break;
            case MSG_NOTIFY_UPDATE_GPS:
                showCancelDialog();
                break;
            case MSG_TRY_SHOW_AD:
                // Shown only when the overlay is not added, which toggleCoverFragment commits
                // immediately.
                if (adContainer != null) {
                    boolean visible = overlayFragment != null && overlayFragment.isAdded();
                    if (!visible) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Handles results from the exit screen (100), a resume request (101) and the GPS settings
     * request (12289); any other request goes to the superclass. Both 100 and 101 can end in
     * updatePauseState(false), which reports to the service and removes the cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                    // A running session with no time left finishes with a result, and anything
                    // else finishes without one. Both calls pass finish true, so the activity
                    // closes.
                    if (session.isRunning() && session.getRemaining() <= 0) {
                        finishWorkout(true, true);
                    } else {
                        finishWorkout(false, true);
                    }
                    return;
                } else if (!isSessionPaused()) {
                    return;
                }
                break;
            case 101:
                if (data == null || !data.getBooleanExtra("key_resume_workout", false)) {
                    return;
                }
                break;
            case 12289:
                // A negative mapped result sets state 2, so the next updateGpsState shows
                // NotificationDialog.
                int gps = StepHelper.mapActivityResult(requestCode, resultCode, data);
                if (gps < 0) {
                    gpsPromptState = 2;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        updatePauseState(false);
    }

    /**
     * A visible overlay swallows back. Otherwise the stats page, then the current warm-up page,
     * may handle it. If neither does, a part that is not paused opens the exit screen and a paused
     * one gets updatePauseState(false).
     */
    @Override
    public void onBackPressed() {
        boolean handled = overlayFragment != null && overlayFragment.isVisible();
        if (!handled) {
            if (statsFragment != null && statsFragment.isAdded()
                    && statsFragment.handleBack()) {
                return;
            } else if (currentFragment != null && currentFragment.isAdded()
                    && currentFragment.handleBack()) {
                return;
            } else if (!isSessionPaused()) {
                openExitWorkout();
            } else {
                updatePauseState(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Test button only; nothing plays without a bound service.
        if (v.getId() == R.id.iv_test_tts) {
            if (workOutService != null) {
                workOutService.playTestTts(4);
            }
        }
    }

    /**
     * Copies the saved state, creates the handler, then runs initData. When initData fails,
     * onCreate returns before the layout, receiver and filter exist. On success the layout is set
     * and the ad container is scheduled to appear after SHOW_AD_DELAY.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedState = new Bundle(savedInstanceState);
        }

        handler = new WeakHandler<>(this);

        boolean initOK = initData();
        if (!initOK) {
            return;
        }
        AssetTextPicker.clearUsedIds();
        setContentView(R.layout.activity_workout);
        findViews();
        setupViewListeners();

        handler.sendEmptyMessageDelayed(MSG_TRY_SHOW_AD, SHOW_AD_DELAY);
        broadcastReceiver = new WeakActionReceiver<>(this);

        actionFilter = new IntentFilter(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP);
        actionFilter.addAction(ACTION_LOCAL_BROADCAST_START_EXERCISE);
    }

    /**
     * Unregisters the receiver. It then either stops the service workout, when the workout ended,
     * or stores mark 2 under KEY_CONTINUE in this activity's intent. Finally it unbinds, drops
     * page references and removes every queued message, so no retry or cover update runs after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcaster.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (workoutEnded) {
            if (workOutService != null) {
                workOutService.stopWorkout();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra(KEY_CONTINUE, 2);
                setIntent(intent);
            }
        }

        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        musicFragment = null;
        coverFragment = null;
        workoutFragment = null;
        statsFragment = null;

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogHelper.getInstance().log(this, "WorkOut onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Reports an analytics event when the session has run more than 500 ms without a bound
     * service, sending stateFlags only if it differs from the last value sent. Example: a bind
     * attempted but never connected leaves stateFlags at 2, which is logged once.
     */
    @Override
    protected void onPause() {
        if (workOutService == null && session != null
                && session.isRunning()) {
            BaseTimer base = session.getCurrent();
            if (base != null && base.getElapsed() > 500) {
                int stateFlag = stateFlags;
                if (stateFlag != lastStateFlags) {
                    lastStateFlags = stateFlag;
                    AnalyticsTracker.logEvent(this, "\u5f02\u5e38\u7edf\u8ba1", "service\u72b6\u6001", String.valueOf(stateFlag));
                }
            }
        }
        super.onPause();
    }

    /**
     * An activity whose workout has finished closes as soon as it resumes. Otherwise the volume
     * keys control the music stream, the service is pinged, settings are reloaded into the
     * session, the pages are rebuilt, and a shown lock page is refreshed along with a service
     * notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (finished) {
            finish();
            return;
        }
        ivTestTts.setVisibility(DebugFlags.enabled && FeatureFlags.getInstance().testMode ? View.VISIBLE : View.INVISIBLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        pingService();

        if (session != null) {
            session.setSettings(StepHelper.getTypeFlags(this, 0));
            updateFragments();

            if (coverFragment != null && coverFragment.isAdded()) {
                coverFragment.refresh();
                if (workOutService != null) {
                    workOutService.notifyStateChanged();
                }
            }
        }
    }

    /**
     * Marks the activity visible in SessionManager and registers the receiver when onCreate built
     * it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SessionManager.setActivityVisible(true);
        if (broadcastReceiver != null && actionFilter != null) {
            LocalBroadcaster.getInstance(this).registerReceiver(broadcastReceiver, actionFilter);
        }

    }

    /**
     * Marks the activity hidden and unregisters the receiver. When the current part is not the
     * top-level timer, the service gets the state through updateServiceState(true), which reaches
     * it only when that part is not paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.setActivityVisible(false);

        if (session != null && session.getCurrent() != session) {
            updateServiceState(true);
        }

        if (broadcastReceiver != null) {
            LocalBroadcaster.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

}
