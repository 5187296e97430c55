/*
 * Counts steps in a long-lived Android foreground service, drawing on one of four sources: the
 * hardware step counter, the hardware step detector, the native Type1 counter, or accelerometer
 * samples fed through StepDetector. Sensor results and most broadcast actions become messages on
 * the WeakHandler, so saves, logging and status pushes run in queue order on its thread. Steps
 * reach the current DailyRecord through addSteps and updateStepRecord. updateStepRecord handles
 * the day rollover, saves to RecordDao on a ten-minute or hour-change rule unless forced, and
 * keeps a JSON snapshot in the "service" preferences. persistStepState then refreshes the
 * notification and passes the numbers to StepUtils.updateStepData. Settings arrive in start
 * intents or broadcasts and are copied into the same preferences, so a start without extras can
 * rebuild them.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Locale;

import pedometer.steptracker.calorieburner.stepcounter.algorithms.Type1;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.data.RecordDao;
import steptracker.stepcounter.pedometer.model.DailyRecord;
import bj.AnalyticsTracker;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.MetricsCalculator;
import steptracker.stepcounter.pedometer.utils.StepDetector;
import steptracker.stepcounter.pedometer.utils.StepSpeedTracker;
import app.util.StepUtils;
import app.config2.DateUtil;
import app.util.ServiceBinder;
import app.util.ServiceStateHelper;
import app.util.StepRateMonitor;
import app.widget.WeakHandler;

/**
 * Foreground service that counts steps from the hardware step sensors or the
 * software counter, keeps the daily records up to date and broadcasts the status.
 */
public class CounterService extends Service implements SensorEventListener, WeakHandler.Callback {
    // 0 => initial; 18 => STEP_DETECTOR; 19 => STEP_COUNTER; 1 => ACCELEROMETER
    private int sensorType = 0;
    /** True once the app's settings reached the service; until then its status asks for them. */
    public static boolean isConfigLoaded = false;

    /**
     * Message codes dispatched in handleMessage. scheduleCheck keeps at most one
     * HANDLER_DELAY_CHECK pending. HANDLER_DAILY_SAVE is queued with the step count of that moment
     * in arg1.
     */
    private static final String TAG = "CounterService";
    private static final int HANDLER_DELAY_CHECK = 256;
    private static final int HANDLER_HARD_SAVED = 257;
    private static final int HANDLER_DAILY_SAVE = 261;
    private static final int HANDLER_REREGSITER = 262;
    private static final int HANDLER_RESET_DATA = 263;
    private static final int HANDLER_CLOSE = 264;
    private static final int HANDLER_DAILY_PROCESS = 265;
    private static final int HANDLER_RELOAD_DATA = 272;
    private static final int HANDLER_SOFT_LOG = 273;
    private static final int HANDLER_HARD_LOG = 274;
    private static final int HANDLER_FREQ_CHECK = 275;
    /**
     * Created first in onCreate. Sensor results, delayed checks and log writes all pass through
     * it, and onDestroy clears its queue twice.
     */
    WeakHandler<CounterService> handler = null;

    /**
     * Today's total as last copied from stepRecord by initSteps or updateStepRecord; it is -1
     * until the first load.
     */
    int currentSteps = -1;
    /**
     * The total at the last RecordDao save. While it differs from currentSteps, updateStepRecord
     * keeps re-queuing a ten-second HANDLER_DAILY_SAVE check until a save catches up.
     */
    int savedSteps = -1;
    /**
     * The current day's record. It is replaced when initSteps loads stored data, when
     * updateStepRecord detects a new day, or by resetDay.
     */
    DailyRecord stepRecord = null;
    /**
     * Static, so it belongs to the class rather than one service instance. It is only taken when
     * the wake-lock preference for the active sensor path is on.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Set by initSteps. Before that, updateForeground only reschedules a check, and
     * addStepsInternal logs any nonzero steps that arrive.
     */
    private boolean initialized = false;

    /**
     * Mirrors the key_notification setting. It decides whether updateForeground posts this
     * service's own notification or binds NotificationKillerService, and whether onDestroy leaves
     * the notification visible.
     */
    boolean notificationEnabled = false;
    /**
     * Wall-clock time of the last RecordDao save, or 0. updateStepRecord compares it with now for
     * the ten-minute and hour-change save rule.
     */
    long lastSaveTime = 0;
    /**
     * Set whenever a record is saved. persistStepState passes it to StepUtils.updateStepData and
     * then clears it, so each save is reported once.
     */
    boolean needsSave = false;

    /**
     * Binding used to reach NotificationKillerService. onKillerConnected unbinds and nulls it when
     * the swap is done, and updateForeground creates a new one when needed.
     */
    BindConnection killerConnection = null;
    /**
     * Threshold handed to StepDetector. applySettings maps settings levels 1 to 5 onto 15, 10,
     * 6.66, 2.96 and 1.10, so this initial value equals level 4.
     */
    float sensitivity = 2.96f;
    /**
     * Zero-based level for the software counter, stored as the settings level minus one. For
     * example, settings level 2 gives 1, the initial value.
     */
    int sensitivityLevel = 1;

    /**
     * Read by onDestroy. True means the stop was unexpected and a broadcast announces it; false
     * clears the hardware baseline and cancels alarm 11 and job 12.
     */
    private boolean serviceRunning;// if the service should stay alive
    /**
     * Passed to StepDetector.setEmitRaw when getStepDetector creates the detector; this class
     * assigns it nowhere else.
     */
    private boolean initialSensorFlag = true;

    /**
     * Created lazily by getStepDetector; onSensorChanged reassigns it from that getter on each
     * event.
     */
    private StepDetector stepDetector = null;
    /**
     * Started by registerSensors only when no step hardware was found. While it is set, the
     * accelerometer listener is not registered and runSoftUpdateLoop polls it every second.
     */
    Type1 softCounter = null;

    /**
     * Registered in onCreate for the actions listed there. Most actions defer their work to the
     * handler so it runs in order with step updates; pause and set-steps act immediately.
     */
    BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (action != null) {
                switch (action) {
                    case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG":
                        // Settings from a broadcast are applied and also saved, which also marks
                        // isConfigLoaded.
                        applySettings(intent, true);
                        break;
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA":
                        // Requests a fresh status push; scheduleCheck ignores this if a check is
                        // already queued.
                        scheduleCheck(0);
                        break;
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_RESET_DATA": {
                        Message message = Message.obtain();
                        message.what = HANDLER_RESET_DATA;
                        // The date key arrives as a long extra and is narrowed to int for arg1. A
                        // missing extra gives 0, which resetDay ignores.
                        message.arg1 = (int) intent.getLongExtra("bundle_key_date", 0);
                        postDelayedMessage(message, 0L);
                        break;
                    }
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_PAUSE_STEP_COUNTER":
                        pauseCounting();
                        break;
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE":
                        // HANDLER_CLOSE refreshes the notification through StepUtils with today's
                        // steps and calories. onDestroy sends this action when the service stops
                        // while serviceRunning is still true.
                        sendDelayedMessage(HANDLER_CLOSE, 0);
                        break;
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SET_STEPS":
                        applyStepUpdate(intent);
                        break;
                    case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DATE_CHANGED":
                        // addSteps(0,0) lets updateStepRecord roll the record over to the new day;
                        // then the midnight alarm is armed again.
                        sendDelayedMessage(HANDLER_DAILY_PROCESS, 0);
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        // Queues a sensor re-registration 500 ms after the screen turns off, and
                        // takes a wake lock if the preference for the current path allows it.
                        scheduleDelayedCheck();
                        acquireWakeLock();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Stops the service on purpose, so it is not restarted
     */
    private void pauseCounting() {
        // Cleared before stopSelf so that onDestroy treats this stop as intended: no
        // unexpected-close broadcast is sent, and the alarms and alive-check job are cancelled.
        serviceRunning = false;
        stopSelf();
    }


    @Override
    public void onCreate() {
        // Order matters here: the handler must exist before anything posts to it, and stepRecord
        // needs a record before the queued HANDLER_RELOAD_DATA runs initSteps after onCreate
        // returns.
        super.onCreate();
        Log.d(TAG, "onCreate");
        handler = new WeakHandler<>(this);

        // An empty record for the current time keeps stepRecord usable until initSteps replaces it
        // with the stored one.
        stepRecord = new DailyRecord(CounterService.this, System.currentTimeMillis());
        // reload step data
        handler.sendEmptyMessage(HANDLER_RELOAD_DATA);

        // reset speed
        StepRateMonitor.reset();

        // Registration decides sensorType, so the analytics event and the model check below must
        // come after it.
        registerSensors(true);
        // The label separates the accelerometer path (software) from the hardware paths and
        // appends the numeric sensor type.
        AnalyticsTracker.sendEvent(this, "计步服务", "创建服务", "芯片: " + (sensorType == Sensor.TYPE_ACCELEROMETER ? "软件" : "硬件") + sensorType, null);
        checkModelChange(sensorType);

        // Holds the same action list the receiver's switch handles. It is registered as not
        // exported, so other apps cannot send these actions, while system broadcasts such as
        // ACTION_SCREEN_OFF still arrive.
        IntentFilter removeIntentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_RESET_DATA");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SET_STEPS");
        removeIntentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DATE_CHANGED");
        removeIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        ContextCompat.registerReceiver(this, configReceiver, removeIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Arms alarm 10 for the next midnight before the service is marked as meant to run.
        scheduleDailyJobs();
        serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        CrashLogger.getInstance().writeCrashLog(this, "onDestroy " + serviceRunning);
        // Pending messages are dropped first so no queued step or save runs after teardown; the
        // final save below is done directly.
        handler.removeCallbacksAndMessages(null);
        unregisterSensors();

        unregisterReceiver(configReceiver);
        configReceiver = null;

        // persist latest step information
        stepRecord = updateStepRecord(true, stepRecord, 0, 0);
        // The forced updateStepRecord call just above saves the day's record whatever the
        // ten-minute rule says. This forced push then refreshes the notification and hands the
        // final status to StepUtils.
        persistStepState(getStepCount(), getRecordedSteps(), getCalories(), getHistoryTotal(), true);
        if (notificationEnabled) {
            // With notifications on, stopForeground(false) leaves the last notification showing;
            // otherwise it is removed with the foreground state.
            stopForeground(false);
        } else {
            stopForeground(true);
        }


        AnalyticsTracker.sendEvent(this, "计步服务", "销毁服务", "应该存活" + serviceRunning, null);
        // serviceRunning still being true means something other than pauseCounting stopped the
        // service, so the app is told by broadcast. On an intended stop, the hardware baseline,
        // alarm 11 and job 12 are cleared instead.
        if (serviceRunning) {
            sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE"));
        } else {
            clearHardSaveTime();
            cancelSaveAlarm();
            cancelAliveCheck();
        }
        // Cleared again because the save and notification update above can queue new messages, for
        // example a delayed check when initSteps had not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this instance.
        return new ServiceBinder<>(this);
    }


    /**
     * Acquires the wake lock
     */
    private void acquireWakeLock() {
        // The hardware step counter and the other paths each have their own wake-lock preference;
        // when the relevant one is off, nothing is acquired.
        if (sensorType == Sensor.TYPE_STEP_COUNTER) {
            boolean hardWake = StepUtils.isHardWakelockEnabled(this);
            Log.d(TAG, "acquireWakeLock hard " + hardWake);
            if (!hardWake) {
                return;
            }
        } else {
            boolean softWake = StepUtils.isSoftWakelockEnabled(this);
            Log.d(TAG, "acquireWakeLock soft " + softWake);
            if (!softWake) {
                return;
            }
        }

        try {
            // A new partial wake lock, which keeps the CPU running while the screen is off, is
            // created only when none is held, so repeated screen-off events do not stack locks.
            if (wakeLock == null || !wakeLock.isHeld()) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                int wakeflags = PowerManager.PARTIAL_WAKE_LOCK;
                wakeLock = powerManager.newWakeLock(wakeflags, TAG + "Wake");
                // Acquired without a timeout; onDestroy is where it is released.
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int i = super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand");

        CrashLogger.getInstance().writeCrashLog(this, "onStart CounterService");
        // A start intent with extras supplies settings and saves them. Without extras, the stored
        // settings (or their defaults) are rebuilt by buildStatusIntent and applied without saving
        // again.
        if (!applySettings(intent, true)) {
            applySettings(buildStatusIntent(), false);
        }

        // Each start cancels and re-arms alarm 11 and job 12, takes the wake lock if enabled, and
        // queues an immediate status push.
        scheduleSaveAlarm();
        scheduleAliveCheck();
        acquireWakeLock();
        scheduleCheck(0);

        return i;
    }

    /**
     * Runs once NotificationKillerService is bound. This service first goes foreground with
     * notification id 1. If the notification setting is off, the bound service also goes
     * foreground with id 1 and then calls stopForeground(true).
     */
    private void onKillerConnected(IBinder service) {
        try {
            // set self as foreground
            startForeground(1, buildForegroundNotification());
            if (!notificationEnabled) {
                NotificationKillerService killerService = ((NotificationKillerService.LocalBinder) service).getService();
                if (killerService != null) {
                    // set persistent foreground as self
                    killerService.startForeground(1, buildForegroundNotification());
                    killerService.stopForeground(true);
                }
            }
            // The binding is only needed for this one swap, so it is released and the connection
            // dropped; updateForeground builds a new one next time.
            unbindService(killerConnection);
            killerConnection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the bound binder to onKillerConnected; a disconnect does nothing.
     */
    class BindConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            onKillerConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    }


    /**
     * Unlike scheduleCheck, this does not look for a pending copy, so each screen-off event queues
     * its own HANDLER_REREGSITER.
     */
    private void scheduleDelayedCheck() {
        // re-register sensors shortly after the screen goes off
        handler.sendEmptyMessageDelayed(HANDLER_REREGSITER, 500);
    }

    /**
     * Runs from HANDLER_RELOAD_DATA after onCreate. It loads today's record by date key or starts
     * an empty one. Only a found record sets lastSaveTime to now, which postpones the next
     * unforced RecordDao save by ten minutes or to the next hour change.
     */
    private void initSteps() {
        long now = System.currentTimeMillis();
        long dateKey = DateUtil.keyFromMillis(now);

        DailyRecord loadRecord = StepUtils.loadStepRecord(this, dateKey);
        if (loadRecord == null) {
            loadRecord = new DailyRecord(this, now);
        } else {
            lastSaveTime = now;
        }
        stepRecord = loadRecord;

        currentSteps = stepRecord.getSteps();
        CrashLogger.getInstance().writeCrashLog(this, "init steps " + currentSteps);
        // The check runs one second later. initialized is set right after queuing it, so by the
        // time the check runs, updateForeground publishes instead of bouncing it.
        scheduleCheck(1000);
        initialized = true;
    }

    private void scheduleDailyJobs() {
        ServiceStateHelper.cancelAlarmAndJob(this, 10);
        // The delay is the next midnight minus now; for example, at 22:30 it is about 5,400,000
        // ms.
        ServiceStateHelper.setAlarm(this, 10, DateUtil.nextMidnight() - System.currentTimeMillis());
    }

    /**
     * Job 12 is always cancelled first. It is rescheduled at the configured interval only if the
     * frequent-check preference for the current sensor path is on; the hardware counter has its
     * own preference, separate from the other paths.
     */
    private void scheduleAliveCheck() {
        ServiceStateHelper.cancelAlarmAndJob(this, 12);

        if (sensorType == Sensor.TYPE_STEP_COUNTER) {
            boolean hardFreq = StepUtils.isHardFreqCheckEnabled(this);
            Log.d(TAG, "delayCheckAliveFreq hard " + hardFreq);
            if (!hardFreq) {
                return;
            }
        } else {
            boolean softFreq = StepUtils.isSoftFreqCheckEnabled(this);
            Log.d(TAG, "delayCheckAliveFreq soft " + softFreq);
            if (!softFreq) {
                return;
            }
        }

        ServiceStateHelper.scheduleJob(this, 12, StepUtils.getFreqAliveCheckInterval(this));
    }

    private void cancelAliveCheck() {
        ServiceStateHelper.cancelAlarmAndJob(this, 12);
    }


    /**
     * Re-armed on every start at StepUtils.getAliveCheckInterval; only an intended stop cancels it
     * through cancelSaveAlarm.
     */
    private void scheduleSaveAlarm() {
        ServiceStateHelper.cancelAlarmAndJob(this, 11);
        ServiceStateHelper.setAlarm(this, 11, StepUtils.getAliveCheckInterval(this));
    }

    private void cancelSaveAlarm() {
        ServiceStateHelper.cancelAlarmAndJob(this, 11);
    }

    /**
     * Compares the stored model with Build.MODEL, ignoring case. When they differ, it stores the
     * new model and sends one analytics event with the sensor type.
     */
    private void checkModelChange(int sensorType) {
        SharedPreferences service = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        String modelName = service.getString("model", "");
        if (!modelName.equalsIgnoreCase(Build.MODEL)) {
            service.edit().putString("model", Build.MODEL).apply();
            AnalyticsTracker.sendEvent(this, "机型芯片", Build.MODEL, "sensor: " + sensorType, null);
        }
    }


    /**
     * Save Settings from the Bundle in Preference
     */
    private void saveSettings(Bundle bundle) {
        // Copies six settings into the "service" preferences so that buildStatusIntent can rebuild
        // them later. Keys missing from the bundle are written as 0 or false, the Bundle getter
        // defaults.
        if (bundle != null) {
            SharedPreferences saveSetting = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
            SharedPreferences.Editor editor = saveSetting.edit();
            editor.putFloat("key_step_stride", bundle.getFloat("key_step_stride"));
            editor.putFloat("key_step_duration", bundle.getFloat("key_step_duration"));
            editor.putFloat("key_weight", bundle.getFloat("key_weight"));
            editor.putBoolean("key_notification", bundle.getBoolean("key_notification"));
            editor.putInt("key_sensitivity_new", bundle.getInt("key_sensitivity_new"));
            editor.putInt("key_save_power", bundle.getInt("key_save_power"));
            editor.apply();
        }
    }

    /**
     * Get Settings Data from SharedPreference In an Intent Object
     */
    private Intent buildStatusIntent() {
        // Builds an extras-only intent for applySettings. Defaults cover keys never saved: stride
        // 70.549995, duration 1.0, weight 70, notification on, sensitivity 2, and the save-power
        // value from StepUtils.getSensorType.
        Intent intent = new Intent();
        SharedPreferences store = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        // Set Default Value If Preference Value is missing
        intent.putExtra("key_step_stride", store.getFloat("key_step_stride", 70.549995f));
        intent.putExtra(
                "key_step_duration", store.getFloat("key_step_duration", 1.0f));
        intent.putExtra("key_weight", store.getFloat("key_weight", 70.0f));
        intent.putExtra("key_notification", store.getBoolean("key_notification", true));

        intent.putExtra("key_sensitivity_new", store.getInt("key_sensitivity_new", 2));
        intent.putExtra("key_save_power", store.getInt("key_save_power", StepUtils.getSensorType(this)));
        return intent;
    }

    /**
     * Set Setting Data on Runtime when Settings are changed in Activity
     *
     * @param intent
     * @return boolean if update data is success or not
     */
    private boolean applySettings(Intent intent, boolean saveBundle) {
        // Returns false only when there is no intent or it carries no extras, and then changes
        // nothing. A bundle missing some keys still applies, reading 0 or false for them.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                float stepStride = bundle.getFloat("key_step_stride");
                float stepDuration = bundle.getFloat("key_step_duration");
                float bodyWeight = bundle.getFloat("key_weight");
                // Stride, duration and weight go to MetricsCalculator, and then the current record
                // is refreshed.
                MetricsCalculator.getInstance(this).setParams(stepStride, stepDuration, bodyWeight);
                if (stepRecord != null) {
                    stepRecord.refreshAll(this);
                }

                // The notification is rebuilt only when the switch actually flips. The forced
                // updateForeground then either reposts it or binds the killer service.
                final boolean notEnabled = notificationEnabled;
                notificationEnabled = bundle.getBoolean("key_notification");

                // update notification settings when switch changed
                if (notificationEnabled != notEnabled) {
                    AnalyticsTracker.sendEvent(this, "计步服务", "更新设置", "通知栏" + notificationEnabled, null);
                    updateForeground(true);
                }

                // Levels outside 1 to 5 fall through the switch and keep the current threshold.
                final int sensitivityLevel = bundle.getInt("key_sensitivity_new");
                float sensitivityValue = this.sensitivity;
                switch (sensitivityLevel) {
                    case 1:
                        sensitivityValue = 15;
                        break;
                    case 2:
                        sensitivityValue = 10;
                        break;
                    case 3:
                        sensitivityValue = 6.66f;
                        break;
                    case 4:
                        sensitivityValue = 2.96f;
                        break;
                    case 5:
                        sensitivityValue = 1.10f;
                        break;
                    default:
                }

                // With the software counter running, a level change restarts it at the level minus
                // one and zeroes lastSoftCount, so the next cumulative reading is measured from
                // zero. For example, settings level 3 stores 2.
                if (softCounter != null) {
                    if (this.sensitivityLevel != sensitivityLevel - 1) {
                        this.sensitivityLevel = sensitivityLevel - 1;
                        AnalyticsTracker.sendEvent(this, "计步服务", "更新设置", "算法1敏感度" + sensitivityLevel, null);
                        softCounter.stopCounting();
                        lastSoftCount = 0;
                        softCounter.startCounting(this.sensitivityLevel);
                    }
                } else {
                    // Without a software counter, the threshold only changes, and is only
                    // reported, when the mapped value differs from the current one.
                    if (sensitivityValue != this.sensitivity) {
                        this.sensitivity = sensitivityValue;
                        AnalyticsTracker.sendEvent(this, "计步服务", "更新设置", "算法0敏感度" + sensitivityLevel, null);
                    }
                }
                // Applied on every call. In the software-counter branch this.sensitivity is left
                // unchanged, so the detector keeps its earlier threshold.
                getStepDetector().setThreshold(this.sensitivity);

                final int savePower = bundle.getInt("key_save_power");
                if (savePower == 2) {
                }

                // Save Settings only if service is started and its already initialised
                // do not save when first time service started
                if (saveBundle) {
                    // Only saved calls set this, meaning settings delivered by a start intent or
                    // broadcast, not those rebuilt from preferences.
                    isConfigLoaded = true;
                    saveSettings(bundle);
                }
                return true;
            }
        }
        return false;
    }


    // Send data to fragment
    private int getStepCount() {
        // Status getters: getRecordedSteps returns stepRecord.getSeconds(), and getHistoryTotal
        // returns StepRateMonitor.rate. They fill the second and fourth arguments of
        // persistStepState.
        return stepRecord.getSteps();
    }

    private int getRecordedSteps() {
        return stepRecord.getSeconds();
    }

    private double getCalories() {
        return stepRecord.getCalories();
    }

    private double getHistoryTotal() {
        return StepRateMonitor.rate;
    }

    // data saver
    private void saveDayState(DailyRecord todayRecord) {
        // Stores one day as a date key plus JSON. updateStepRecord calls this for the old day on
        // rollover and then for the current record, so the last write is the day stepRecord ends
        // up holding.
        SharedPreferences store = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.putLong("step_date", todayRecord.dayKey);
        editor.putString("step_info", todayRecord.toJsonString());
        editor.apply();
    }

    /**
     * Set on a day rollover and consumed once by persistStepState, which then passes changed=true
     * to StepUtils.updateStepData.
     */
    private boolean isDateChanged() {
        SharedPreferences store = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        return store.getBoolean("step_date_changed", false);
    }

    private void setDateChanged(boolean changed) {
        SharedPreferences store = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.putBoolean("step_date_changed", changed);
        editor.apply();
    }

    /**
     * Adds new_step_count with its cost to the record and returns whichever record is current
     * afterwards; callers must store that back into stepRecord. recordSteps returns false when now
     * falls on another day.
     */
    private DailyRecord updateStepRecord(boolean boost, DailyRecord todayRecord, int new_step_count, int cost) {
        long now = System.currentTimeMillis();
        boolean sametime = todayRecord.recordSteps(this, now, new_step_count, cost);
        // An unforced update still saves when more than 600,000 ms have passed since lastSaveTime
        // or the hour changed. For example, a save at 10:58 and an update at 11:01 triggers a save
        // after only three minutes.
        Log.d(TAG, "save Step when " + todayRecord.getSteps() + " new " + new_step_count + " cost " + cost + " speed " + todayRecord.getSpeed());
        // save every 10min
        if (!boost && (lastSaveTime + 600000L < now ||
                DateUtil.hourOfDay(now) != DateUtil.hourOfDay(lastSaveTime))) {
            boost = true;
        }
        // On rollover, today's record is loaded from RecordDao or created, and savedSteps takes
        // its total before the new steps are added. The old record is then saved and snapshotted,
        // and the date-changed flag is set, so the delayed check below sees the new steps as
        // unsaved.
        if (!sametime) {// another day
            DailyRecord oldRecord = todayRecord;
            DailyRecord todayRecord_new = RecordDao.loadRecord(CounterService.this, DateUtil.keyFromMillis(now));
            if (todayRecord_new == null) {
                todayRecord_new = new DailyRecord(CounterService.this, now);
            }
            todayRecord = todayRecord_new;
            savedSteps = todayRecord_new.getSteps();
            todayRecord_new.recordSteps(CounterService.this, now, new_step_count, cost);

            // state save
            saveDayState(oldRecord);

            // record save
            RecordDao.saveRecord(CounterService.this, oldRecord);

            lastSaveTime = now;
            needsSave = true;
            setDateChanged(true);

            //new day need save new record
            if (boost) {
                // A forced call saves the new day's record right away as well.
                RecordDao.saveRecord(CounterService.this, todayRecord_new);
                lastSaveTime = now;
                needsSave = true;
                savedSteps = todayRecord_new.getSteps();
            }

            // remove old message and start a new
            handler.removeMessages(HANDLER_DAILY_SAVE);
        } else {
            // A same-day save drops any queued delayed save, so the check below can queue a fresh
            // one with the current count.
            if (boost) {
                RecordDao.saveRecord(CounterService.this, todayRecord);
                lastSaveTime = now;
                needsSave = true;
                savedSteps = todayRecord.getSteps();
                // remove old message and start a new
                handler.removeMessages(HANDLER_DAILY_SAVE);
            }
        }
        saveDayState(todayRecord);
        currentSteps = todayRecord.getSteps();

        // Queues at most one save check, 10 s out, while the total differs from the saved total.
        // When it fires, addSteps(0,0) re-enters this method, which saves only if the time rule
        // now holds.
        if (!handler.hasMessages(HANDLER_DAILY_SAVE) && savedSteps != currentSteps) {
            Message message = Message.obtain();
            message.what = HANDLER_DAILY_SAVE;
            message.arg1 = currentSteps;
            handler.sendMessageDelayed(message, 10000L);
            Log.d(TAG, "start delay check at " + currentSteps);
        }
        return todayRecord;
    }


    private Notification buildForegroundNotification() {
        return createNotification(this, getStepCount(), getCalories());
    }

    /**
     * Tapping the notification opens MainActivity, and the close button sends the
     * GUIDE_CLOSE_NOTIFICATION broadcast. The goal is passed as 0, so no progress is set.
     */
    public static Notification createNotification(final Context context, int stepCount, double calories) {
        // Pending intent to open app on click of notification
        Intent pending_intent = new Intent(context, MainActivity.class);
        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, pending_intent, PendingIntent.FLAG_IMMUTABLE);

        // Pending intent to close the notification on click of btn
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 2, new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION"), PendingIntent.FLAG_IMMUTABLE);

        return buildCounterNotification(context, "step_counter_channel", stepCount, 0, calories, clickIntent, closeIntent);
    }

    /**
     * The ongoing notification on the given channel: today's steps and kcal, the start/pause
     * button, below API 25 the close button, and the progress towards a goal above 0.
     */
    public static Notification buildCounterNotification(Context context, String channelId, int stepCount, int goal, double calories,
                                                        PendingIntent clickIntent, PendingIntent closeIntent) {
        // Pending intent to on/off step counting on click of btn
        PendingIntent toggleIntent = PendingIntent.getBroadcast(context, 1, new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_START_PAUSE"), PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_notification);
        // 设置图标
        remoteView.setImageViewResource(R.id.iv_steps, R.drawable.notification_step_counter);
        remoteView.setImageViewResource(R.id.iv_calories, R.drawable.calorie_counter);
        remoteView.setOnClickPendingIntent(R.id.iv_start_pause, toggleIntent);

        // On API 25 and up, the close button is not made visible and the notification is not
        // marked ongoing. Below 25, the close button is shown and the notification stays ongoing.
        boolean ongoing = true;
        // 关闭按钮
        if (Build.VERSION.SDK_INT < 25) {
            remoteView.setImageViewResource(R.id.iv_close, R.drawable.notification_close);
            remoteView.setOnClickPendingIntent(R.id.iv_close, closeIntent);
            remoteView.setViewVisibility(R.id.iv_close, View.VISIBLE);
        } else {
            ongoing = false;
        }

        // Set text on a TextView in the RemoteViews programmatically.
        remoteView.setTextViewText(R.id.tv_steps, String.valueOf(stepCount));
        // Rounded half-up to one decimal; for example, 12.36 kcal shows as 12.4 and 12.34 as 12.3.
        remoteView.setTextViewText(R.id.tv_calories, String.valueOf(new BigDecimal(calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        // Progress is capped at the goal, so 12,000 steps against a 10,000 goal shows a full bar.
        if (goal > 0) {
            remoteView.setProgressBar(R.id.pb_goal, goal, Math.min(stepCount, goal), false);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on first use with low importance and no badge. From Android O on,
        // the channel importance rather than setPriority governs how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.step_counter_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setCustomContentView(remoteView)
                .setContentIntent(clickIntent)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(ongoing)
                .build();
    }


    /** Adds a line to a log that is written out later. */
    public static void appendLog(StringBuilder builder, String text) {
        builder.append(text).append('\n');
    }

    /**
     * Handles HANDLER_CLOSE: passes today's steps and calories to StepUtils.updateNotification
     * with true as the final flag.
     */
    private void persistStepsOnClose() {
        StepUtils.updateNotification(this, getStepCount(), getCalories(), true);
    }

    /**
     * Elapsed-realtime stamps for throttling in updateForeground: notification updates at most
     * every 500 ms and killer-service binds at most every 5 s, unless forced.
     */
    private long lastNotifyTime = 0;
    private long lastForegroundTime = 0;

    /**
     * 状态栏更新
     *
     * @param force
     */
    private void updateForeground(boolean force) {
        // 没加载之前更新总计步数没有意义
        if (!initialized) {
            scheduleCheck(1000);
            return;
        }

        // Elapsed realtime keeps the throttle unaffected by wall-clock changes. A call inside the
        // 500 ms window is not lost; it becomes a delayed check 500 ms later that returns here
        // through addSteps.
        long now = SystemClock.elapsedRealtime();
        if (now >= lastForegroundTime + 500 || force) {
            lastForegroundTime = now;
            if (notificationEnabled) {
                startForeground(1, buildForegroundNotification());
            } else if (now >= lastNotifyTime + 5000 || force) {
                lastNotifyTime = now;
                // bind the killer service to take the notification away
                if (killerConnection == null) {
                    killerConnection = new BindConnection();
                }
                // Any earlier binding is released before binding again; unbinding a connection
                // that is not bound throws, which is caught here.
                try {
                    unbindService(killerConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent notifier = new Intent(this, NotificationKillerService.class);
                    bindService(notifier, killerConnection, BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            scheduleCheck(500);
        }
    }

    /**
     * Send the current step status and update the notification
     *
     * @param store      step count
     * @param totalSteps recorded seconds
     * @param totalHours calories
     * @param speedSteps speed
     */
    private void saveSteps(int store, int totalSteps, double totalHours, double speedSteps) {
        persistStepState(store, totalSteps, totalHours, speedSteps, false);
    }

    /**
     * Consumes the date-changed flag, refreshes the notification, and hands the status to
     * StepUtils.updateStepData with force, that flag and needsSave. needsSave is then cleared so
     * each save is reported once.
     */
    private void persistStepState(int stepCount, int stepRange, double stepHours,
                                  double totalSteps, boolean force) {
        boolean changed = false;
        if (isDateChanged()) {
            // change notification date as soon as date change
            changed = true;
            setDateChanged(false);
        }
        updateForeground(force);
        StepUtils.updateStepData(this,
                stepCount, stepRange, stepHours, totalSteps, force, changed, needsSave, false, null);
        needsSave = false;
    }


    /**
     * Handles ACTION_BROADCAST_SET_STEPS, which sets one hour of one day to a step value. All
     * three extras are required; a missing one reads -1 and the broadcast is ignored.
     */
    private void applyStepUpdate(Intent intent) {
        long targetDate = intent.getLongExtra("DATE", -1);
        long targetHour = intent.getLongExtra("HOUR", -1);
        long targetStep = intent.getLongExtra("STEP", -1);
        if (targetDate < 0 || targetHour < 0 || targetStep < 0) {
            return;
        }
        // For today, the live record is changed and a forced update saves and publishes it. For
        // another day, the stored record is loaded or created for that key and saved directly, and
        // the live status stays untouched.
        if (targetDate == stepRecord.dayKey) {
            stepRecord.recordHour(CounterService.this, (int) targetHour, (int) targetStep);
            addStepsInternal(0, 0, true);
        } else {
            DailyRecord record = RecordDao.loadRecord(CounterService.this, targetDate);
            if (record == null) {
                record = new DailyRecord(CounterService.this, -1, targetDate, null);
            }
            record.recordHour(CounterService.this, (int) targetHour, (int) targetStep);
            RecordDao.saveRecord(CounterService.this, record);
        }
        Toast.makeText(CounterService.this, String.format(Locale.ENGLISH, "set step %d at %d on %d", targetStep, targetHour, targetDate), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both entry points are synchronized on the service, so one record update finishes before
     * another begins.
     */
    private synchronized void addSteps(int newSteps, int cost) {
        addStepsInternal(newSteps, cost, false);
    }

    /**
     * Applies steps through updateStepRecord, then publishes steps, seconds, calories and the rate
     * StepRateMonitor returns after recording this batch. Steps that arrive before initSteps land
     * in the record made in onCreate, which initSteps then replaces; this is what the log line
     * reports.
     */
    private synchronized void addStepsInternal(int newSteps, int cost, boolean force) {
        if (!initialized && newSteps != 0) {
            Log.d(TAG, "lost " + newSteps + " steps when init");
            CrashLogger.getInstance().writeCrashLog(this, "lost " + newSteps + " steps when init");
        }

        stepRecord = updateStepRecord(force, stepRecord, newSteps, cost);
        int stepCount = stepRecord.getSteps();
        saveSteps(stepCount, stepRecord.getSeconds(), stepRecord.getCalories(), StepRateMonitor.recordAndGetRate(this, newSteps, cost));
    }

    /**
     * Software-counter bookkeeping. lastSoftCount is the counter's last cumulative reading,
     * softStepCount is the steps taken from it so far, and softStepBase is passed back to
     * getUpdateData. The time and distance totals accumulate its other outputs.
     */
    protected int lastSoftCount = 0;
    protected int softTimeTotal = 0;
    /**
     * Starts at 0, so the first batch's interval is measured from boot. Unless that interval works
     * out to at most 1500 ms per step, it is replaced by the cached speed times the steps.
     */
    private long lastSoftTime = 0;
    protected float softDistanceTotal = 0;
    private boolean softUpdated = false;

    int softStepBase = 0;
    int softStepCount = 0;

    /**
     * Results with no new steps and no total are dropped. Others are queued as HANDLER_HARD_SAVED,
     * so sensor callbacks never touch the record directly.
     */
    private void sendStepResult(StepDetector.StepResult stepResult) {
        if (stepResult.newSteps > 0 || stepResult.totalSteps > 0) {
            Message msg = Message.obtain(handler, HANDLER_HARD_SAVED, stepResult);
            msg.sendToTarget();
        }
    }


    /**
     * Tags a step window with the first matching problem category, tested in order, and only for
     * windows of more than 10 steps. For example, 20 steps with 3 incomplete gives 3 × 9 = 27 >
     * 20, so it is tagged unless an earlier test matched.
     */
    private void classifySoftStep(StepSpeedTracker.StepWindow stepWindow) {
        if (stepWindow != null) {
            String windowMsg = stepWindow.toString();
            String errorMsg = "";
            if (stepWindow.stepCount > 10) {
                if (stepWindow.amplitude < 1.5f || stepWindow.smallMoves > stepWindow.validMoves * 10) {
                    errorMsg = "动作过小过多";
                } else {
                    if (stepWindow.fastMoves > stepWindow.stepCount && stepWindow.fastMoves < stepWindow.stepCount * 2) {
                        errorMsg = "动作较快";
                    } else if (stepWindow.incompleteSteps * 9 > stepWindow.stepCount) {
                        errorMsg = "步子不完整";
                    } else if (stepWindow.irregularSteps * 9 > stepWindow.stepCount) {
                        errorMsg = "动作不规律";
                    } else if (stepWindow.overSensitivitySteps * 3 > stepWindow.stepCount) {
                        errorMsg = "超出敏感度";
                    } else if (stepWindow.fastSamples * 9 > stepWindow.stepCount) {
                        errorMsg = "采样过快";
                    } else {
                        errorMsg = "";
                    }
                }
                if (errorMsg.length() > 0) {
                    AnalyticsTracker.sendEvent(this, "SoftCounting", errorMsg, windowMsg, null);
                }
            }
            // Windows of 10 or fewer steps carry an empty tag but are still logged.
            if (stepWindow.stepCount > 0) {
                logSoftStep(errorMsg + "," + windowMsg);
            }
        }
    }

    /**
     * The timestamp is taken now, but the write happens later on the handler: soft lines go to the
     * crash log and hard lines to the data log, keeping file writes out of the sensor callback.
     */
    private void logSoftStep(String msg) {
        msg = CrashLogger.getInstance().getTimestamp() + ":" + msg;
        Message saveMsg = Message.obtain(handler, HANDLER_SOFT_LOG, msg);
        saveMsg.sendToTarget();
    }

    private void logHardStep(String msg) {
        msg = CrashLogger.getInstance().getTimestamp() + ":" + msg;
        Message saveMsg = Message.obtain(handler, HANDLER_HARD_LOG, msg);
        saveMsg.sendToTarget();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        StepDetector.StepResult stepResult;

        stepDetector = getStepDetector();
        // Events go to the raw-sample path when the detector reports its sensor as active, and
        // otherwise to the step-counter path.
        if (stepDetector.isSensorActive()) {
            stepResult = stepDetector.detectStep(sensor, event);
            if (stepResult != null) {
                // A raw-path result also flushes the detector's buffered samples into the data
                // log.
                logSoftStep("Soft Step:" + stepResult.newSteps);
                logHardStep(stepDetector.flushSamples());
            }

            // At most one finished speed window is taken and classified per sensor event.
            if (StepSpeedTracker.isPending()) {
                StepSpeedTracker.StepWindow poll = StepSpeedTracker.pollWindow();
                classifySoftStep(poll);
            }

        } else {
            stepResult = stepDetector.detectStepCounter(sensor, event);
            if (stepResult != null) {
                // The raw counter value is logged next to the detected steps for comparison.
                int realCount = stepDetector.getStepCount(event);
                logSoftStep("Hard Step:" + stepResult.newSteps + " real:" + realCount);
            }
        }

        if (stepResult != null) {
            sendStepResult(stepResult);
        }
    }

    /**
     * Setting the stored elapsed-time baseline to Long.MAX_VALUE makes the next saveHardStep fail
     * its realtime check. That reading adds no steps and only becomes the new baseline.
     */
    private void clearHardSaveTime() {
        SharedPreferences service = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        SharedPreferences.Editor edit = service.edit();
        edit.putLong("hard_save_time", Long.MAX_VALUE);
        edit.apply();
    }

    /**
     * Turns a cumulative hardware total into new steps by subtracting the total stored at the
     * previous reading. Elapsed realtime and wall-clock time are stored alongside each reading.
     */
    private void saveHardStep(StepDetector.StepResult stepResult) {
        SharedPreferences service = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
        SharedPreferences.Editor edit = service.edit();

        long realtime = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        long today = DateUtil.keyFromMillis(now);

        long lastRealTime = service.getLong("hard_save_time", 0);
        long lastTimeSave = service.getLong("hard_save_date_time", 0);
        int lastSaveSteps = service.getInt("hard_save_step", 0);
        float speed = service.getFloat("cache_save_speed", 750.0f);
        long lastSave = DateUtil.keyFromMillis(lastTimeSave);

        // Both the clock and the total must move forward. For example, a stored 5,000 and a
        // current 5,030 over 18,000 ms gives 30 steps at 600 ms each; after a reboot both values
        // restart lower, so that reading only resets the baseline.
        if (realtime > lastRealTime && stepResult.totalSteps > lastSaveSteps) {
            int new_step_count = stepResult.totalSteps - lastSaveSteps;
            int cost = (int) (realtime - lastRealTime);
            CrashLogger.getInstance().writeCrashLog(this, "step " + new_step_count + ", ms " + cost);
            // An interval of 100 to 1500 ms per step counts as valid and updates the cached speed
            // as a weighted average, with the old value weighted as five steps; for example, 750
            // cached and 10 steps in 6,000 ms gives (3,750 + 6,000) / 15 = 650. Otherwise the cost
            // is the cached speed times the steps, such as 750 × 10 = 7,500.
            boolean valid = cost >= 100 * new_step_count && cost <= 1500 * new_step_count;
            if (valid) {
                edit.putFloat("cache_save_speed", (speed * 5.0f + cost)
                        * 1.0f / (new_step_count + 5));
            } else {
                cost = (int) (speed * new_step_count);
            }
            // different day
            if (today != lastSave && stepRecord.dayKey != lastSave) {
                // Reached when the previous reading's day is neither today nor the live record's
                // day. A gap of 1 credits the steps to that earlier day's stored record at its own
                // time, -1 adds them live, and any other gap adds nothing.
                int daysBetween = DateUtil.daysBetweenKeys(lastSave, today);
                if (daysBetween == 1) {
                    DailyRecord older = RecordDao.loadRecord(CounterService.this, lastSave);
                    if (older == null) {
                        older = new DailyRecord(CounterService.this, lastTimeSave);
                    }
                    older.recordSteps(CounterService.this, lastTimeSave, new_step_count, cost);
                    RecordDao.saveRecord(CounterService.this, older);
                } else if (daysBetween == -1) {
                    addSteps(new_step_count, cost);
                }
            } else {
                addSteps(new_step_count, cost);
            }
        } else {
            addSteps(0, 0);
        }

        // More than 20 steps within the last 4 seconds triggers an analytics event.
        int stepsLast4Sec = StepRateMonitor.getRecentSteps(4);
        Log.d(TAG, "last 4 secs walk " + stepsLast4Sec + " steps");
        if (stepsLast4Sec > 20) {
            AnalyticsTracker.sendEvent(this, "StepCounting", stepsLast4Sec + " steps in 4s", "", null);
        }

        // The baseline is rewritten on every call, even when no steps were counted, so the next
        // reading is compared with this one.
        edit.putLong("hard_save_time", realtime);
        edit.putLong("hard_save_date_time", now);
        edit.putInt("hard_save_step", stepResult.totalSteps);
        edit.apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Tries sources in order: hardware step counter, then step detector (API 19 and up), then,
     * while sensorType is still 0, the software counter or else the accelerometer. Hardware
     * sensors register with a maximum report latency of 0, which asks for unbatched events. The
     * chosen sensorType is passed to the detector.
     */
    private void registerSensors(boolean firstLoad) {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        CrashLogger.getInstance().writeCrashLog(this, "Start register init " + firstLoad);
        if (Build.VERSION.SDK_INT >= 19) {
            final boolean hardwareCounter = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
            if (hardwareCounter) {
                // Use STEP_COUNTER for Total Step (Step since boot)
                sm.registerListener(this, sm
                                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                        SensorManager.SENSOR_DELAY_FASTEST, 0);
                sensorType = Sensor.TYPE_STEP_COUNTER;
                CrashLogger.getInstance().writeCrashLog(this, "Register COUNTER");
            } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)) {
                sm.registerListener(this, sm
                                .getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                        SensorManager.SENSOR_DELAY_FASTEST, 0);
                sensorType = Sensor.TYPE_STEP_DETECTOR;
                CrashLogger.getInstance().writeCrashLog(this, "Register DETECTOR");
            }
        }
        if (sensorType == 0) {
            // no step hardware: use the software counter if available, else the accelerometer
            if (StepUtils.isDeviceAllowed(this) && softCounter == null && Type1.isLoaded()) {
                // The software counter starts only if the device is allowed, none is running yet
                // and the native library is loaded; from then on runSoftUpdateLoop polls it.
                softCounter = new Type1();
                softCounter.startCounting(sensitivityLevel);
                runSoftUpdateLoop();
            }

            if (softCounter == null) {
                sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            // Both software choices set the accelerometer type, so checks such as acquireWakeLock
            // and scheduleAliveCheck treat them as the software path.
            sensorType = Sensor.TYPE_ACCELEROMETER;
        }
        getStepDetector().updateSensorState(sensorType);
    }

    /**
     * Stops and drops the software counter, then removes this listener from every sensor it was
     * registered for.
     */
    private void unregisterSensors() {
        if (softCounter != null) {
            softCounter.stopCounting();
            softCounter = null;
        }
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this);
    }


    /**
     * Queues a status refresh unless one is already pending, so bursts of calls collapse into one
     * and the earliest pending delay wins.
     */
    private void scheduleCheck(long delay) {
        if (!handler.hasMessages(HANDLER_DELAY_CHECK)) {
            handler.sendEmptyMessageDelayed(HANDLER_DELAY_CHECK, delay);
        }
    }

    private void sendDelayedMessage(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    private void postDelayedMessage(Message message, long delay) {
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Polls the native counter. result[0] is treated as a cumulative count, so new steps are the
     * difference from lastSoftCount (for example, 120 to 126 gives 6); result[1] adds to the time
     * total and a positive result[2] to the distance. Returns false when no counter is loaded.
     */
    protected boolean updateSoftSteps() {
        if (softCounter != null && Type1.isLoaded()) {
            softCounter.upInnerStatus();
            float[] result = softCounter.getUpdateData(softStepBase, softStepCount, 0);
            // A drop in the count gives no steps, and lastSoftCount still follows the new value,
            // so counting resumes from there.
            int newSteps = (int) result[0] - lastSoftCount;
            // step more than 0
            if (newSteps > 0) {
                softUpdated = true;
                softStepCount += newSteps;
            }
            if (result[2] > 0) {
                softDistanceTotal += result[2];
            }
            lastSoftCount = (int) result[0];
            softTimeTotal += (int) result[1];

            // Uses the same 100 to 1500 ms per-step rule and weighted cached speed as
            // saveHardStep, timed from the previous batch.
            if (softUpdated) {
                long cost = SystemClock.elapsedRealtime() - lastSoftTime;
                // lastSoftTime advances by the measured interval even when the cost is replaced by
                // the cached estimate.
                lastSoftTime += cost;
                SharedPreferences store = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
                float speed = store.getFloat("cache_save_speed", 750.0f);
                boolean valid = cost >= 100 * newSteps && cost <= 1500 * newSteps;
                if (valid) {
                    speed = (speed * 5.0f + cost)
                            * 1.0f / (newSteps + 5);
                    SharedPreferences.Editor edit = store.edit();
                    edit.putFloat("cache_save_speed", speed);
                    edit.apply();
                } else {
                    cost = (int) (speed * newSteps);
                }
                addSteps(newSteps, (int) cost);
                softUpdated = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Polls once, then keeps one HANDLER_FREQ_CHECK queued a second ahead, whose handling calls
     * this again. The result is a one-second loop that runs until onDestroy clears the handler.
     */
    private void runSoftUpdateLoop() {
        updateSoftSteps();
        if (!handler.hasMessages(HANDLER_FREQ_CHECK)) {
            handler.sendEmptyMessageDelayed(HANDLER_FREQ_CHECK, 1000);
        }
    }


    /**
     * Deferred work runs here on the handler's thread. Several codes end in addSteps(0,0), which
     * re-applies the save rules and republishes status without adding steps.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_RELOAD_DATA:
                initSteps();
                break;
            case HANDLER_DELAY_CHECK: {
                addSteps(0, 0);
            }
            break;
            case HANDLER_HARD_SAVED:
                if (msg.obj instanceof StepDetector.StepResult) {
                    StepDetector.StepResult stepResult = (StepDetector.StepResult) msg.obj;
                    // A negative total means the result carries its own step delta and cost;
                    // otherwise the total is a cumulative hardware count that saveHardStep turns
                    // into a delta.
                    if (stepResult.totalSteps < 0) {
                        addSteps(stepResult.newSteps, stepResult.cost);
                    } else {
                        saveHardStep(stepResult);
                    }
                }
                break;
            case HANDLER_DAILY_SAVE:
                addSteps(0, 0);
                break;
            case HANDLER_REREGSITER: {
                registerSensors(false);
            }
            break;
            case HANDLER_RESET_DATA:
                resetDay(msg.arg1);
                break;
            case HANDLER_CLOSE:
                persistStepsOnClose();
                break;
            case HANDLER_DAILY_PROCESS:
                addSteps(0, 0);
                scheduleDailyJobs();
                break;
            case HANDLER_SOFT_LOG:
                CrashLogger.getInstance().writeCrashLog(this, String.valueOf(msg.obj));
                break;
            case HANDLER_HARD_LOG:
                CrashLogger.getInstance().writeDataLog(this, String.valueOf(msg.obj));
                break;
            case HANDLER_FREQ_CHECK:
                runSoftUpdateLoop();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the live record with an empty one for the given key and force-saves it through
     * updateStepRecord. It then resets the rate monitor and publishes zeros. A key of 0 does
     * nothing.
     */
    private void resetDay(int dateKey) {
        if (dateKey != 0) {
            stepRecord = new DailyRecord(this, -1, dateKey, null);

            stepRecord = updateStepRecord(true, stepRecord, 0, 0);
            StepRateMonitor.reset();
            saveSteps(0, 0, 0, 0);
            CrashLogger.getInstance().writeCrashLog(this, "reset Step");
        }
    }


    /**
     * Creates the detector lazily with the current threshold, raw flag and sensor type. Later
     * changes reach it through setThreshold in applySettings and updateSensorState in
     * registerSensors.
     */
    public StepDetector getStepDetector() {
        if (stepDetector == null) {
            stepDetector = new StepDetector();
            stepDetector.setThreshold(sensitivity);
            stepDetector.setEmitRaw(initialSensorFlag);
            stepDetector.updateSensorState(sensorType);
        }
        return stepDetector;
    }
}
