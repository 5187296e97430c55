/*
 * Runs a debug screen whose single click switch fires test actions: injecting steps for a chosen
 * date and hour by broadcast, opening dialogs, pages, notifications and alarms, writing test
 * settings, and crashing the app. Purchases go from queryPurchases into the purchases set.
 * consumePurchase then sends one consume request, and its PurchaseCallback posts a task back to
 * the UI thread that updates the set and the consume button. Background work reports back through
 * uiHandler messages that handleMessage turns into toasts or a finish. onStop saves several typed
 * numbers as int settings, onDestroy clears static flags, and the back key refreshes the step list
 * before the page closes.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ui.SnackHelper;
import ui.StepGoalSettingDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import utils.ActivityLauncher;
import app.util.DialogUtils;
import util.FileHelper;
import app.util.ServiceStateHelper;
import bj.RateHelper;
import app.util.ShortcutHelper;

import app.device.DeviceUtils;

import com.android.billingclient.api.Purchase;

import dj.EventTracker;
import helper.ValueChecker;

import guide.GuideContent;

import ej.ActivityPermissionDialog;
import ej.BackupGuideDialog;
import ej.EditStepsTip;
import dialog.FixIssueDialog;
import ej.PermissionRationaleDialog;
import app.dialog2.UpdatePromptDialog;
import ej.StorageDialog;
import ej.NotifySettingsDialog;
import dialog.WaterReminderGuideDialog;

import ads.policy.DateUtil;
import gi.StepListManager;

import backup.RemoteDataCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import oi.NewFeatureFragment;
import feature.ThanksDialog;

import pi.PageFragment;

import app.broadcast.LocalBroadcaster;

import billing3.BillingManager;

import prefs.PrefsReader;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.LowRateInstructionActivity;
import steptracker.stepcounter.pedometer.NewRecordActivity;
import steptracker.stepcounter.pedometer.ProfileActivity;
import steptracker.stepcounter.pedometer.activity.DebugActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DebugDailyAllExerciseActivity;
import steptracker.stepcounter.pedometer.dailyworkout.widget.ReminderDialog;
import steptracker.stepcounter.pedometer.external.achievement.activity.DebugShowAchievementActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.service.NotificationService;

import ni.FeedbackQueryListener;
import ni.FeedbackQueryDialog;
import feedback.RateDialog;

import text.TextHighlighter;

import goal.StepGoalManager;

import app.widget.WeakHandler;

import data.SyncData;

import config.DebugFlags;

/**
 * Implements WeakHandler.Callback so background work can report through uiHandler messages, and
 * PageFragment.Listener only to log fragment events.
 */
public class DebugAddStepActivity extends BaseActivity implements View.OnClickListener, WeakHandler.Callback, PageFragment.Listener {

    DatePicker datePicker;
    EditText hourInput;
    EditText stepsInput;
    Button addButton;
    Button syncFailedButton;
    Button reportButton;
    Button extraButton;
    /**
     * Package-visible because ConsumeSuccessTask hides it when no purchases remain and enables it
     * again after a consume.
     */
    Button consumeButton;

    /**
     * Its messages land in handleMessage: 100 comes from the backup restore thread and 101 from
     * remote data removal, and it is also handed to the step list refresh that the back key
     * starts.
     */
    private WeakHandler<DebugAddStepActivity> uiHandler;
    /**
     * Created by the back key and dismissed by message 1000; while it is showing, further back
     * presses start no new refresh.
     */
    ProgressDialog progressDialog;

    private EditText jpTimeoutInput;
    private EditText jpIntervalInput;
    private EditText splashAnimTimeInput;
    private EditText splashAnimIntervalInput;

    private EditText stepGoalLoadSecInput;
    private EditText waterLocationAbInput;
    private EditText waterLocationOldUserInput;
    /**
     * True while the water-guide overlay is attached to the window; the overlay's got-it click
     * sets it back to false.
     */
    private boolean waterGuideShowing;
    /**
     * Built on the first positive answer in the feedback query dialog and reused for later
     * answers.
     */
    private RateDialog feedbackDialog;

    /**
     * Obtained lazily by queryPurchases and released in onDestroy; consumePurchase does nothing
     * while it is still null, so a query has to come first.
     */
    BillingManager billingManager = null;
    /**
     * Holds purchases that have at least one product id; it is rebuilt on each successful query
     * and shrunk by ConsumeSuccessTask, and its emptiness decides whether the consume button is
     * visible.
     */
    Set<Purchase> purchases = new HashSet<>();

    /**
     * Static so other screens can read it: the report button sets it, and onDestroy clears it
     * again.
     */
    public static boolean forcedReport;
    /**
     * Set by the rate-layout button just before the feedback page opens, and cleared in onDestroy.
     */
    public static boolean showRateDebug;
    /** Read by other screens; nothing on this page sets them, so they keep these values. */
    public static boolean noAdCooldown;
    public static boolean skipChecks;
    public static boolean forceShowRows;
    public static boolean forcePermissionCard;
    public static boolean enabled;
    public static app.systembars.SysBarConfig debugSysBarConfig = app.systembars.SysBarConfigDefaults.INSTANCE.defaultConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White window background; the water-guide overlay swaps it for a dark color, and the
        // overlay's got-it button restores it.
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
        setContentView(R.layout.activity_debug_add_step);
        // The handler exists before any click can post to it. bindViews must run before
        // setupListeners, which dereferences the bound buttons.
        uiHandler = new WeakHandler<>(this);
        bindViews();
        setupListeners();
    }

    /**
     * Reads the date picker and both inputs, stores the debug date, then sends the three values as
     * extras of an explicit in-app broadcast.
     */
    private void broadcastSetSteps() {
        // DatePicker months count from 0, hence the +1. year*10000 + month*100 + day packs the
        // date into yyyyMMdd digits, so month index 0 becomes 01 in the middle two digits.
        final long date = datePicker.getYear() * 10000 + (datePicker.getMonth() + 1) * 100 + datePicker.getDayOfMonth();
        // Hour defaults to 12 and must stay under 24: an entry of 24 or more, or text that is not
        // a number, resets the field to 12.
        final long hour = parseInputOrDefault(hourInput, 12, 24);
        // Steps have no upper bound because the limit is -1; only unparsable text falls back to
        // 500.
        final long stepValue = parseInputOrDefault(stepsInput, 500, -1);

        Log.d("AddStep", "date " + date + " hour " + hour + " step " + stepValue);
        //broadcast
        {
            // The debug date is stored before the broadcast goes out.
            ActivityLauncher.setDebugDate(this, date);
            Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SET_STEPS");
            intent.putExtra("DATE", date);
            intent.putExtra("HOUR", hour);
            intent.putExtra("STEP", stepValue);
            // setPackage limits delivery to receivers inside this application package.
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
            sendBroadcast(intent);
        }
    }

    /** The debug settings page's add-steps button: the same as the button with this id here. */
    public void addSteps(int viewId) {
        View view = findViewById(viewId);
        // An id with no view on this page is ignored.
        if (view != null) {
            onClick(view);
        }
    }

    /** The debug settings page's clear button: today's steps start again from zero. */
    public void clearSteps() {
        ActivityLauncher.resetTodayData(this);
    }

    /**
     * Sends one consume request per call, for the first purchase the set's iteration yields; the
     * loop breaks right after that request.
     */
    private void consumePurchase() {
        if (billingManager != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // Only ConsumeSuccessTask enables the button again, so no new request can be
                // started from it while this one waits for a result.
                consumeButton.setEnabled(false);
                List<String> products = purchase.getProducts();
                // A purchase without a product id ends the call before any request is sent.
                if (products == null || products.size() == 0) {
                    return;
                }
                String productId = products.get(0);
                // The callback carries this activity, the product id and the purchase, so the
                // UI-thread tasks can later update the set and the button.
                billingManager.consumePurchase(this, purchase, new PurchaseCallback(this, productId, purchase));
                Toast.makeText(this, "请求消耗" + productId, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Only looks up views; the step goal and water inputs are found in setupListeners instead.
     */
    private void bindViews() {
        datePicker = findViewById(R.id.dp_date);
        hourInput = findViewById(R.id.et_hour);
        stepsInput = findViewById(R.id.et_steps);
        addButton = findViewById(R.id.btn_add);
        syncFailedButton = findViewById(R.id.btn_show_sync_failed);
        reportButton = findViewById(R.id.btn_show_report);
        consumeButton = findViewById(R.id.btn_consume_purchase);
        jpTimeoutInput = (EditText) findViewById(R.id.et_jp_timeout);
        jpIntervalInput = (EditText) findViewById(R.id.et_jp_interval);
        splashAnimTimeInput = (EditText) findViewById(R.id.etSplashAnimTime);
        splashAnimIntervalInput = (EditText) findViewById(R.id.etSplashAnimInterval);
    }

    /**
     * Registers this activity as click listener for the listed buttons, then fills the debug
     * switch and inputs from stored int settings.
     */
    private void setupListeners() {
        addButton.setOnClickListener(this);
        syncFailedButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        if (extraButton != null) {
            extraButton.setOnClickListener(this);
            extraButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_daily_reminder).setOnClickListener(this);
        findViewById(R.id.btn_daily_notify).setOnClickListener(this);
        findViewById(R.id.btn_daily_invite_dialog).setOnClickListener(this);
        findViewById(R.id.btn_daily_allExercise).setOnClickListener(this);
        findViewById(R.id.btn_daily_modify_complteTime).setOnClickListener(this);
        findViewById(R.id.btn_daily_once).setOnClickListener(this);
        findViewById(R.id.btn_daily_first).setOnClickListener(this);
        findViewById(R.id.btn_daily_later).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_new_record).setOnClickListener(this);
        SwitchCompat stepgoalSwitch = (SwitchCompat) findViewById(R.id.switch_stepgoal);
        // Checked only when the int returned for debug_switch_stepgoal is 1; toggling passes 1 or
        // 0 back under the same key.
        stepgoalSwitch.setChecked(1 == ActivityLauncher.intPref(this, "debug_switch_stepgoal", null, 0));
        stepgoalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivityLauncher.intPref(buttonView.getContext(), "debug_switch_stepgoal", isChecked ? 1 : 0, 0);
            }
        });
        stepGoalLoadSecInput = (EditText) findViewById(R.id.et_stepgoal_load_sec);
        int editStepgoalLoadSec = ActivityLauncher.intPref(this, "editStepgoalLoadSec", null, 0);
        // Zero and below leave the field empty, so an unset value shows as blank rather than 0.
        if (editStepgoalLoadSec > 0) {
            stepGoalLoadSecInput.setText(String.valueOf(editStepgoalLoadSec));
        }
        waterLocationAbInput = (EditText) findViewById(R.id.et_water_location_ab);
        // Read with -2 as the fallback. The field is filled only when ValueChecker accepts the
        // number, and onStop writes -2 back when the field is left empty.
        int ab = ActivityLauncher.intPref(this, "debug_editWaterLocationAb", null, -2);
        if (ValueChecker.isValid(ab)) {
            waterLocationAbInput.setText(String.valueOf(ab));
        }
        waterLocationOldUserInput = (EditText) findViewById(R.id.et_water_location_old_user_switch);
        int edit = ActivityLauncher.intPref(this, "debug_editWaterLocation_old_user_switch", null, -1);
        // Only 0 and 1 are shown; any other stored number, the -1 fallback included, leaves the
        // field blank.
        if (edit == 0 || edit == 1) {
            waterLocationOldUserInput.setText(String.valueOf(edit));
        }
        Button btn_water = (Button) findViewById(R.id.btn_add_water_show_count);
        // The label shows the current showed_waterguide count; tapping the same button refreshes
        // it after logging.
        btn_water.setText("手动增加引导机会:"+ActivityLauncher.intPref(this, "showed_waterguide", null, 0));
    }

    /**
     * Parses the input; on a parse error, or when the value reaches maxInputValue
     * (a negative maxInputValue means no limit), the input is reset to defaultValue.
     */
    private long parseInputOrDefault(EditText input, long defaultValue, long maxInputValue) {
        try {
            String hourStr = input.getText().toString();
            // Empty or non-numeric text, or a number too large for a long, throws
            // NumberFormatException and lands in the catch.
            long hour = Long.parseLong(hourStr);
            // The limit is exclusive: with a maximum of 24, 23 passes and 24 is replaced. Values
            // below the limit, negative ones included, pass through unchanged.
            if (maxInputValue >= 0 && hour >= maxInputValue) {
                input.setText(String.valueOf(defaultValue));
                hour = defaultValue;
            }
            return hour;
        } catch (Exception e) {
            // The field is rewritten too, so the user sees the value that was actually used.
            Toast.makeText(this, "错误，输入已重置", Toast.LENGTH_SHORT).show();
            input.setText(String.valueOf(defaultValue));
            return defaultValue;
        }
    }

    /**
     * Each billing callback moves its UI work into runOnUiThread, so the callbacks may arrive on
     * any thread.
     */
    private void queryPurchases() {
        Toast.makeText(this, "查询购买状态中", Toast.LENGTH_SHORT).show();
        if (billingManager == null) {
            // The manager is kept after the first query and reused by consumePurchase.
            billingManager = BillingManager.getInstance();
        }
        billingManager.queryPurchases(this, new billing1.PurchaseCallback() {
            @Override
            public void onQueryFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询失败" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPurchasesLoaded(ArrayList<Purchase> purchaseList) {
                // The set is rebuilt from this result alone; purchases from an earlier query do
                // not survive.
                purchases.clear();
                final StringBuilder text = new StringBuilder("[");
                for (Purchase purchase : purchaseList) {
                    List<String> products = purchase.getProducts();
                    // Purchases without a product id are left out of both the text and the set.
                    if (products != null && products.size() > 0) {
                        text.append(products.get(0)).append(",");
                        purchases.add(purchase);
                    }
                }
                int length = text.length();
                // Drops the trailing comma: products a and b give "[a,b]", and no products give
                // "[]".
                if (length > 1) {
                    text.setLength(length - 1);
                }
                text.append("]");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility follows the rebuilt set: any purchase shows the consume
                        // button, and none hides it.
                        int size = purchases.size();
                        if (size > 0) {
                            Toast.makeText(DebugAddStepActivity.this, "已购买" + text.toString(), Toast.LENGTH_SHORT).show();
                            consumeButton.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(DebugAddStepActivity.this, "未付费", Toast.LENGTH_SHORT).show();
                            consumeButton.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onConnectionFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询init失败" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showDailyReminderDialog() {
        ReminderDialog dialog = new ReminderDialog(this);
        dialog.setMessage("");
        dialog.show();
        // The callback is cleared only after show, so the dialog runs without one.
        dialog.setCallback(null);
    }

    private void notifyDaily() {
        NotificationService.showDailyExerciseNotification(this);
    }

    /**
     * Fills the title, description and action views on this page with a randomly chosen guide
     * text; type 1, 2 and 3 choose the once, first and later kinds.
     */
    private void showDailyTestDialog(int type) {
        // Returns before touching any view when the current language hides the daily module.
        if (ActivityLauncher.isDailyHiddenLanguage(this)) {
            Toast.makeText(this, "当前是被屏蔽语言，会隐藏daily模块，不用测", Toast.LENGTH_SHORT).show();
            return;
        }

        TextView title = findViewById(R.id.tv_title1);
        TextView des = findViewById(R.id.tv_desc1);
        TextView goitView = findViewById(R.id.tv_action1);
        goitView.setText(R.string.got_it);

        GuideContent content = null;
        Random random = new Random();
        // nextInt(7) yields an item index from 0 to 6.
        int item = random.nextInt(7);
        Log.i("debugAddStep-", "随机值:  - " + item);
        if (1 == type){
            content = new GuideContent(GuideContent.TYPE_ONCE, item);
        } else if (2 == type){
            content = new GuideContent(GuideContent.TYPE_FIRST, item);
        } else if (3 == type){
            content = new GuideContent(GuideContent.TYPE_LATER, item);
        }

        // Title and description are read only after prepare(this) has run on the content.
        content.prepare(this);
        title.setText(content.title);
        des.setText(content.description);
    }

    @Override
    public void onFragmentEvent(PageFragment.Event event) {
        // Only logs the event value; fragment events change nothing on this page.
        Log.d("debugAct", "onFragmentInteraction: " + event.value);
    }

    @Override
    public String getPageTitle() {
        return "DebugAddStepActivity";
    }

    @Override
    public boolean shouldShowBanner() {
        // This debug page never shows a banner.
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1000 closes the back-key progress dialog and finishes the page. 100 toasts
        // msg.obj as text, and 101 toasts the backup removal result. Other codes are ignored.
        switch (msg.what) {
            case 1000:
                // Checked so that finish still runs when the dialog is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                break;
            case 100:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(this, "Backup REMOVED " + msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_add:
                broadcastSetSteps();
                break;
            case R.id.btn_fixissue:
                FixIssueDialog fixIssueDialog = new FixIssueDialog(this, "");
                fixIssueDialog.show();
                break;
            case R.id.btn_load_online_data:
                // Reads backup.data from the app's backup directory. The restore runs on a new
                // thread and reports through uiHandler, so its toast appears on the UI thread.
                final File backupFile = new File(FileHelper.getBackupDir(this), "backup.data");
                if (backupFile.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SyncData.restoreFromFile(DebugAddStepActivity.this, backupFile.getAbsolutePath());
                            uiHandler.obtainMessage(100, "update done").sendToTarget();
                        }
                    }).start();
                } else {
                    Toast.makeText(this, "File " + backupFile.getAbsolutePath() + " not exist", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_show_sync_failed:
                Toast.makeText(this, R.string.sync_failed, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_show_commob:
                // The consecutive-days and new-record broadcasts are sent only when
                // DebugFlags.enabled is set, and the work reminder is shown only then.
                if (DebugFlags.enabled) {
                    Intent broadcastIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS");
                    sendBroadcast(broadcastIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                }
                break;
            case R.id.btn_workReminder:
                if (DebugFlags.enabled) {
                    ActivityLauncher.showDailyExerciseReminder(this);
                }
                break;
            case R.id.btn_show_report:
                // The flag is raised before both alarms are scheduled, each 1000 ms ahead.
                forcedReport = true;
                ServiceStateHelper.setAlarm(this, 15, 1000L);
                ServiceStateHelper.setAlarm(this, 27, 1000L);
                break;
            case R.id.btn_show_newrecord:
                if (DebugFlags.enabled) {
                    Intent broadcastIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_NEW_RECORD");
                    sendBroadcast(broadcastIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                }
                break;
            case R.id.btn_show_reminder:
                ActivityLauncher.showReminder(this);
                break;
            case R.id.btn_show_alarm_water:
                ActivityLauncher.sendBroadcastAction(this, "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
                break;
            case R.id.btn_show_rate:
                RateHelper.showRate(this, "debug");
                break;
            case R.id.btn_add_shortcut:
                ShortcutHelper.Companion.requestPinShortcut(this);
                break;
            case R.id.btn_new_feature:
                NewFeatureFragment dialog = new NewFeatureFragment();
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.btn_new_feature_thanks:
                ThanksDialog thanksDialog = new ThanksDialog();
                thanksDialog.show(this, false);
                break;
            case R.id.btn_gp_update:
                final Dialog d = new UpdatePromptDialog(this);
                d.show();
                break;
            case R.id.btn_test_crash:
                // Throws on purpose to crash the app; the throw ends the case, so no break
                // follows.
                throw new RuntimeException("this is test crash.");
            case R.id.btn_do_crash:
                DialogUtils.showCrashDialog(this, "崩溃");
                break;
            case R.id.btn_no_crash:
                DialogUtils.showCrashDialog(this, "不崩溃");
                break;
            case R.id.btn_show_trial:
                TitleLessContainerActivity.startContainerOnly(this, 5);
                break;
            case R.id.btn_show_trial2:
                TitleLessContainerActivity.startDialogContainer(this, 7);
                break;
            case R.id.btn_show_backup_guide:
                Dialog dialog1 = new BackupGuideDialog(this);
                dialog1.show();
                break;
            case R.id.btn_show_water_reminder_guide:
                Dialog dialog2 = new WaterReminderGuideDialog(this);
                dialog2.show();
                break;
            case R.id.btn_clear_pay:
                // Sets the stored pay state to false; the purchases set is left as it is.
                ActivityLauncher.setPayState(this, false);
                break;
            case R.id.btn_query_purchase:
                queryPurchases();
                break;
            case R.id.btn_consume_purchase:
                // Only the OK button calls consumePurchase; cancel just closes the dialog.
                DialogUtils.createBuilder(this).title("For Test Only")
                        .content("Consume Purchase, show ads again and no money back")
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                consumePurchase();
                            }
                        })
                        .negativeText(android.R.string.cancel)
                        .show();
                break;
            case R.id.btn_near_goal:
                ActivityLauncher.showNearGoal(this);
                break;
            case R.id.btn_switch_uv:
                // ^= true flips the static flag, and the assignment yields the new value, which
                // the toast shows.
                boolean uvSwitch = DebugFlags.uvSwitch ^= true;
                Toast.makeText(this, String.valueOf(uvSwitch), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_remove_firebase_data:
                // Passes uiHandler and code 101, so the result comes back as the "Backup REMOVED"
                // toast in handleMessage.
                RemoteDataCleaner.removeData(this, uiHandler, 101);
                break;
            case R.id.btn_gen_test:
                ActivityLauncher.generateTestData(this);
                break;
            case R.id.btn_daily_invite_dialog:
                // finish only schedules the close, so the local broadcast after it is still sent
                // during this call.
                finish();
                LocalBroadcaster.getInstance(this).send(new Intent("pedometer.steptracker.calorieburner.stepcounter.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG"));
                break;
            case R.id.btn_daily_allExercise:
                intent = new Intent(this, DebugDailyAllExerciseActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_daily_reminder:
                showDailyReminderDialog();
                break;
            case R.id.btn_daily_notify:
                notifyDaily();
                break;
            case R.id.btn_daily_once:
                showDailyTestDialog(1);
                break;
            case R.id.btn_daily_first:
                showDailyTestDialog(2);
                break;
            case R.id.btn_daily_later:
                showDailyTestDialog(3);
                break;
            case R.id.btn_excercise_complete:
                ActivityLauncher.markExerciseComplete(this);
                break;
            case R.id.btn_daily_modify_complteTime:
                Calendar calendar = Calendar.getInstance();
                // Stores a completion time one hour before now, in milliseconds; Calendar handles
                // a step back across midnight.
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                long time = calendar.getTimeInMillis();
                ActivityLauncher.putLongPref(this, "key_daily_complete_time", time);
                Toast.makeText(this, "success，上次锻炼完成时间为：" + DateUtil.formatDate(time), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_clear_goal:
                ActivityLauncher.putIntPref(this, "key_plan_goal", 0, 0);
                Toast.makeText(this, "已清除Plan目标", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_edit_steps_killed:
                // Both edit-steps tips anchor to the tapped button and differ only in the killed
                // flag.
                new EditStepsTip.Builder().anchor(v).killed(true).build(this).show();
                break;
            case R.id.btn_edit_steps_first:
                new EditStepsTip.Builder().anchor(v).killed(false).build(this).show();
                break;
            case R.id.btn_alarm_settting:
                new NotifySettingsDialog(this).show();
                break;
            case R.id.btn_activity_per:
                new PermissionRationaleDialog(this, "", "").show();
                break;
            case R.id.btn_activity_per_gotoset:
                new ActivityPermissionDialog(this, "", "").show();
                break;
            case R.id.btn_new_record:
                intent = new Intent(this, NewRecordActivity.class);
                ActivityLauncher.launchIntent(this, intent);
                break;
            case R.id.btn_feedback:

                Dialog feedBackdialog = new FeedbackQueryDialog(this, new FeedbackQueryListener() {
                    @Override
                    public void onNegative() {
                        MyFeedbackActivity.launch(DebugAddStepActivity.this, "");
                    }

                    @Override
                    public void onPositive() {
                        // The rate dialog is built once and reused; a positive answer while it is
                        // already showing does nothing.
                        if (feedbackDialog == null) {
                            feedbackDialog = new RateDialog(DebugAddStepActivity.this, null);
                        }
                        if (!feedbackDialog.isShowing()) {
                            feedbackDialog.setMode(RateDialog.MODE_RATE_LAYOUT);
                            feedbackDialog.show();
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                feedBackdialog.show();
                break;
            case R.id.btn_showRateLayout:
                showRateDebug = true;
                MyFeedbackActivity.launch(this, "debug");
                break;
            case R.id.btn_achievement_debug:
                intent = new Intent(this, DebugShowAchievementActivity.class);
                ActivityLauncher.launchIntent(this, intent);
                break;
            case R.id.btn_set_version_86:
                ActivityLauncher.intPref(this, "key_first_version", 86, -1);
                break;
            case R.id.btn_snack_save_success:
                SnackHelper.INSTANCE.showSaveSuccess(this);
                break;
            case R.id.btn_check_test_value:
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                // The toast shows the value already stored before this fetch, and "Not Got" when
                // none is stored.
                String commonBannerSwitch = PrefsReader.getString(this, "key_common_banner_switch", "Not Got");
                Toast.makeText(this, commonBannerSwitch, Toast.LENGTH_SHORT).show();

                // A minimum fetch interval of 0 lets every tap fetch again instead of using the
                // cached config. The fetch is not awaited, so its result can show only on a later
                // tap.
                remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L)
                        .setFetchTimeoutInSeconds(60L).build());
                remoteConfig.fetchAndActivate();
                break;
            case R.id.btn_show_tts_debug:
                intent = new Intent(this, DebugActivity.class);
                ActivityLauncher.launchIntent(this, intent);
                break;
            case R.id.btn_show_profile_guide:
                ProfileActivity.start2(this, 0);
                break;
            case R.id.btn_show_memory_low:
                new StorageDialog(this).show();
                break;
            case R.id.btn_lowRate: {
                LowRateInstructionActivity.start(this, "debug", 0);
                break;
            }
            case R.id.btn_smh_movehere: {
                // Guards against stacking a second overlay; return leaves onClick at once.
                if (waterGuideShowing) {
                    return;
                }
                final View view = LayoutInflater.from(this).inflate(R.layout.layout_water_guide, null);
                TextView title = view.findViewById(R.id.tv_title);
                TextView desc = view.findViewById(R.id.tv_desc);
                TextView gotit = view.findViewById(R.id.tv_gotit);
                Resources resources = getResources();
                title.setText(resources.getString(R.string.x_moved_here, resources.getString(R.string.water)));
                // The text holds a "%s" marker on its second line, and the same marker is passed
                // to TextHighlighter together with the drawable and 16.
                desc.setText(TextHighlighter.highlight(this,
                        resources.getString(R.string.easily_track_water) + "\n%s "
                                + resources.getString(R.string.let_us_drink_water),
                        ContextCompat.getDrawable(this, R.drawable.ic_perfect), "%s",
                        16));
                gotit.setText(resources.getString(R.string.got_it));
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The overlay is added over the existing content and the background turns dark.
                // The flag set next blocks another add until got-it is tapped.
                getWindow().addContentView(view, lp);
                getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.color_2e2f30));
                waterGuideShowing = true;

                gotit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewParent parent = view.getParent();
                        // Removes the overlay only while it still has a ViewGroup parent, then
                        // clears the flag and restores the white background.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                            waterGuideShowing = false;
                            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(DebugAddStepActivity.this, R.color.white));
                        }
                    }
                });
            }
                break;
            case R.id.btn_step_goal_setting:
                // The goal manager is prepared before the dialog is created and shown.
                StepGoalManager.getInstance().prepare(this);
                final StepGoalSettingDialog stepGoalSettingDialog = new StepGoalSettingDialog();
                stepGoalSettingDialog.showDialog(getSupportFragmentManager());
                break;

            case R.id.btn_add_water_show_count:
                // The label is read again after logging, so it reflects whatever count the event
                // left in showed_waterguide.
                EventTracker.INSTANCE.logWaterGuide(this);
                Button btn_water = (Button) findViewById(R.id.btn_add_water_show_count);
                btn_water.setText("手动增加引导机会:"+ActivityLauncher.intPref(this, "showed_waterguide", null, 0));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and drops the manager, so a later page has to query again
        // before it can consume.
        if (billingManager != null) {
            billingManager.endConnection();
            billingManager = null;
        }
        // These static flags outlive this activity, so they are reset here.
        forcedReport = false;
        showRateDebug = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly. It shows a progress dialog, starts a step list refresh with
        // uiHandler and returns true; the page closes when message 1000 reaches handleMessage. A
        // press while the dialog is showing starts nothing new.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Updating...");
                progressDialog.show();
                DeviceUtils.logDebug("InitStepList", "from debug back");
                StepListManager.getInstance(this).refreshStepList(this, uiHandler);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The four splash settings are saved only when DebugFlags.enabled is set. One try covers
        // them all, so a bad number skips its own field and every field after it, while empty
        // fields are left unwritten.
        if (DebugFlags.enabled){
            try {
                if (!TextUtils.isEmpty(jpTimeoutInput.getText())){
                    ActivityLauncher.intPref(this, "spalsh_timeout", Integer.parseInt(jpTimeoutInput.getText().toString()), 0);
                }
                if (!TextUtils.isEmpty(jpIntervalInput.getText())){
                    // The interval is typed in minutes and stored in milliseconds: 5 becomes 5 *
                    // 60 * 1000 = 300000.
                    ActivityLauncher.intPref(this, "spalsh_interval", Integer.parseInt(jpIntervalInput.getText().toString()) * 60 * 1000, 0);
                }
                if (!TextUtils.isEmpty(splashAnimTimeInput.getText())){
                    ActivityLauncher.intPref(this, "splashAnimTime", Integer.parseInt(splashAnimTimeInput.getText().toString()), 0);
                }
                if (!TextUtils.isEmpty(splashAnimIntervalInput.getText())){
                    ActivityLauncher.intPref(this, "splashAnimInterval", Integer.parseInt(splashAnimIntervalInput.getText().toString()), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each of the last three inputs is written on every stop. Empty or unparsable text,
        // including a number beyond int range, stores the fallback used when reading: 0, -2 or -1.
        if (null != stepGoalLoadSecInput) {
            String editStepgoalLoadSec = stepGoalLoadSecInput.getText().toString();
            int value = 0;
            if (!TextUtils.isEmpty(editStepgoalLoadSec)) {
                try {
                    value = Integer.parseInt(editStepgoalLoadSec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityLauncher.intPref(this, "editStepgoalLoadSec", value, 0);
        }
        if (null != waterLocationAbInput) {
            String editWaterLocationAb = waterLocationAbInput.getText().toString();
            int value = -2;
            if (!TextUtils.isEmpty(editWaterLocationAb)) {
                try {
                    value = Integer.parseInt(editWaterLocationAb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityLauncher.intPref(this, "debug_editWaterLocationAb", value, -2);
        }
        if (null != waterLocationOldUserInput) {
            String editWaterLocationOldUserSwitch = waterLocationOldUserInput.getText().toString();
            int value = -1;
            if (!TextUtils.isEmpty(editWaterLocationOldUserSwitch)) {
                try {
                    value = Integer.parseInt(editWaterLocationOldUserSwitch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityLauncher.intPref(this, "debug_editWaterLocation_old_user_switch", value, -1);
        }
    }

}
