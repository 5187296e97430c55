/*
 * Runs a two-step first-launch guide: a gender step, then a height and weight step, with an
 * optional link that starts a drive backup restore instead. onCreate binds the views, registers a
 * local broadcast receiver for backup success and error, wires the click listeners and starts a
 * background scan for lost step data. Click handlers and showStep move between the steps by
 * toggling container visibility, and the handlers tell which step is active by checking whether
 * either gender container is visible. Every path that completes the guide ends in
 * finishOnboarding, and onDestroy reports how far the user got using maxStep and resultState.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import bj.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.DialogUtils;
import dj.EventTracker;
import app.math.MathUtils;

import ej.SyncSnack;
import steptracker.stepcounter.pedometer.widgets.HeightPickerDialog;
import steptracker.stepcounter.pedometer.widgets.WeightDialog;

import gi.SettingsChecker;

import app.backup.DriveBackupManager;
import app.backup.GoogleSignInHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.service.DriveSyncService;
import app.font.FontManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.widget.WeakActionReceiver;
import app.device.DeviceUtils;

public class ProfileActivity extends BaseActivity implements WeakActionReceiver.ReceiverCallback {

    /**
     * Result code set on a back press from the gender step when MainActivity was not launched by
     * its service, so the caller can tell a back-out apart from RESULT_OK.
     */
    public static int backResultCode = 100;
    private ViewGroup snackContainer;
    private NestedScrollView genderScrollView;
    private LinearLayout genderLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private LinearLayout otherLayout;
    private ImageView maleIcon;
    private ImageView maleCheck;
    private TextView maleText;
    private ImageView femaleIcon;
    private ImageView femaleCheck;
    private TextView femaleText;
    private LinearLayout profileLayout;
    private RelativeLayout heightLayout;
    private TextView heightValue;
    private RelativeLayout weightLayout;
    private TextView weightValue;
    private Button nextButton;
    private TextView titleView;
    private TextView skipView;
    private TextView descriptionView;
    private TextView restoreDataView;
    /**
     * Created in setupReceiver; deliverBackupError shows nothing while it is still null.
     */
    SyncSnack snackBar = null;

    /** 引导结果，用于统计 */
    private int resultState = 0;
    private final int GENDER_STEP = 1;
    private final int INFO_STEP = 2;
    /**
     * Only getPageName reads this, so the page name follows the step most recently passed to
     * showStep.
     */
    private int currentStep = GENDER_STEP;
    // 性别：0 男，1 女，2 其他，-1 未设置
    private int savedGender = -1;
    /**
     * Each gender click changes selectedGender, but savedGender only takes its value when Next is
     * pressed on the gender step. showStep redraws from savedGender, so a pick that was not
     * confirmed with Next is not highlighted again after changing steps.
     */
    private int selectedGender = -1;
    /**
     * 用户到达过的最大步骤
     */
    private int maxStep = GENDER_STEP;
    /**
     * Callback target for the backup success and error broadcasts; it is unregistered and set to
     * null in onDestroy.
     */
    WeakActionReceiver<ProfileActivity> broadcastReceiver;

    /**
     * Scans for lost step days on a new thread so the UI thread is not blocked. When at least one
     * day is lost, it logs the day count, then writes every preference key and value into a saved
     * log and logs how many entries went in.
     */
    private void uploadDataLostLog() {
        // Holds the application context weakly; the thread returns without work if it has been
        // cleared by the time it runs.
        final WeakReference<Context> contextRef = new WeakReference<>(getApplicationContext());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                int dataLostDays = gi.StepDataLoader.countLostDays(context);
                if (dataLostDays > 0) {
                    AnalyticsTracker.logEvent(context, "dataLost", "step_day", dataLostDays + "");
                    Map<String, ?> m = ActivityLauncher.getPreferences(context).getAll();

                    int confSize = 0;

                    StringBuilder log = new StringBuilder(4096);
                    log.append("conf:\n");
                    for (String key : m.keySet()) {
                        // Keys ending in this suffix are neither logged nor counted; with 5
                        // preferences of which 2 end in it, conf_size is reported as 3.
                        if (key.endsWith("_HSpEdit_TS")) {
                            continue;
                        }
                        confSize++;
                        log.append("k-v: ").append(key).append(":").append(m.get(key)).append("\n");
                    }

                    AnalyticsTracker.logEvent(context, "dataLost", "conf_size", confSize + "");
                    bj.LogHelper.getInstance().saveLog(context, log.toString());
                }
            }
        });
        thread.start();
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        skipView = findViewById(R.id.tv_skip);
        descriptionView = findViewById(R.id.description);

        genderScrollView = findViewById(R.id.ns_gender_layout);
        genderLayout = findViewById(R.id.gender_layout);
        maleLayout = findViewById(R.id.ll_male);
        femaleLayout = findViewById(R.id.ll_female);
        otherLayout = findViewById(R.id.ll_other);
        femaleIcon = findViewById(R.id.iv_female);
        femaleCheck = findViewById(R.id.iv_female_check);
        femaleText = findViewById(R.id.tv_female);
        maleIcon = findViewById(R.id.iv_male);
        maleCheck = findViewById(R.id.iv_male_check);
        maleText = findViewById(R.id.tv_male);
        // Exactly one of the two gender containers is made visible here, chosen by useGenderList;
        // the skip and next handlers depend on that visibility to know they are on the gender
        // step.
        if (ActivityLauncher.useGenderList(this)) {
            genderScrollView.setVisibility(View.VISIBLE);
        } else {
            genderLayout.setVisibility(View.VISIBLE);
        }

        profileLayout = findViewById(R.id.profile_layout);
        heightLayout = findViewById(R.id.height_layout);
        heightValue = findViewById(R.id.height_value);
        weightLayout = findViewById(R.id.weight_layout);
        weightValue = findViewById(R.id.weight_value);

        nextButton = findViewById(R.id.button);
        restoreDataView = findViewById(R.id.tv_restore_data);

        snackContainer = findViewById(R.id.ll_snack_container);
    }

    /**
     * GENDER_STEP gets the first title and any other value gets the second.
     */
    private String getGuideTitle(int step) {
        if (step == GENDER_STEP) {
            return "信息引导-设置性别";
        }
        return "信息引导-设置身高体重";
    }

    /**
     * Must run after bindViews, because SyncSnack is built on snackContainer.
     */
    private void setupReceiver() {

        snackBar = new SyncSnack(snackContainer);

        broadcastReceiver = new WeakActionReceiver<>(this);
        // 注册广播接收器，监听是否显示成功和错误的提示
        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        // Registered through LocalBroadcastManager, so only broadcasts sent through that same
        // manager in this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setupListeners() {
        // Shared by the female icon and row. The male icon and row each get their own listener
        // that selects 0, and the other row selects 2. A click only redraws and stores the gender
        // through selectGender; savedGender is left alone.
        View.OnClickListener genderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = 1;
                selectGender(selectedGender);
            }
        };

        femaleIcon.setOnClickListener(genderClickListener);
        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = 0;
                selectGender(selectedGender);
            }
        });

        femaleLayout.setOnClickListener(genderClickListener);
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = 0;
                selectGender(selectedGender);
            }
        });
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = 2;
                selectGender(selectedGender);
            }
        });

        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialogBuilder = DialogUtils.createBuilder(view.getContext())
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);

                dialogBuilder.title(R.string.height)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The dialog passed to the callback is the HeightPickerDialog
                                // built from this builder below, which is what makes the cast
                                // hold. Unit index 0 stores centimeters and any other index stores
                                // the feet-and-inches value.
                                HeightPickerDialog pickerDialog = (HeightPickerDialog) dialog;
                                int unit = pickerDialog.getUnitIndex();
                                float height = unit != 0 ? pickerDialog.getFeetInches() : pickerDialog.getCentimeters();
                                ActivityLauncher.setHeight(dialog.getContext(), height, unit, false);
                                // Re-running showStep refreshes the height and weight texts after
                                // the new value is stored.
                                showStep(INFO_STEP);

                            }
                        });
                new HeightPickerDialog(view.getContext(), dialogBuilder, true).show();
            }
        });
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialogBuilder = DialogUtils.createBuilder(view.getContext())
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);

                dialogBuilder.title(R.string.weight)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Same pattern as the height dialog: the cast holds because the
                                // dialog is the WeightDialog built from this builder, and the
                                // weight is stored together with the unit the dialog reports.
                                WeightDialog pickerDialog = (WeightDialog) dialog;
                                float weight = pickerDialog.getWeight();
                                int unit = pickerDialog.getUnit();

                                ActivityLauncher.setWeight(dialog.getContext(), weight, unit, false);
                                showStep(INFO_STEP);
                            }
                        });
                new WeightDialog(view.getContext(), dialogBuilder, true).show();
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the gender step, skipping clears an unconfirmed pick to -1 when no gender was
                // ever saved, then moves to the info step. On the info step, skipping marks the
                // guide finished and leaves without writing height or weight.
                if (genderScrollView.getVisibility() == View.VISIBLE || genderLayout.getVisibility() == View.VISIBLE) {
                    // 尚未输入性别
                    if (savedGender == -1) {
                        selectedGender = -1;
                    }
                    showStep(INFO_STEP);
                    EventTracker.Logger.instance.log(ProfileActivity.this, "new_gender_skip", "");
                } else {
                    // 尚未输入身高体重
                    ActivityLauncher.markGuideFinished(view.getContext());
                    finishOnboarding();


                    EventTracker.Logger.instance.log(ProfileActivity.this, "new_info_skip", "");
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = view.getContext();
                // On the gender step, Next commits selectedGender to savedGender and storage; if
                // nothing was picked, -1 is committed.
                if (genderScrollView.getVisibility() == View.VISIBLE || genderLayout.getVisibility() == View.VISIBLE) {
                    // 尚未输入性别
                    savedGender = selectedGender;
                    ActivityLauncher.setGender(view.getContext(), savedGender, false);
                    showStep(INFO_STEP);

                    EventTracker.Logger.instance.log(ProfileActivity.this, "new_gender_next", "");
                } else {
                    // 尚未输入身高体重
                    String genderValue = "男";
                    // Any stored gender other than 0, including 2 and -1, is reported with the
                    // second label.
                    if (ActivityLauncher.getGender(ctx) != 0) {
                        genderValue = "女";
                    }
                    resultState = 1;
                    float h = ActivityLauncher.getHeight(ctx);
                    float w = ActivityLauncher.getStoredWeight(ctx);
                    int u = ActivityLauncher.getUnit(ctx);
                    float defaultHeight = 170.0f;
                    float defaultWeight = 70.0f;
                    if (u != 0) {
                        // A non-zero unit has the 170 cm and 70 kg defaults converted through
                        // cmToInch and kgToLb, with height rounded to a whole number, so they can
                        // be compared against values stored in that unit.
                        defaultWeight = MathUtils.roundWeight(MathUtils.kgToLb(defaultWeight));
                        defaultHeight = Math.round(MathUtils.cmToInch(defaultHeight));
                    }
                    ActivityLauncher.markGuideFinished(ctx);
                    // The values are re-saved with the flag false only when the unit is the
                    // default unit and both values still equal the defaults. For example, unit 0
                    // as default with 170 and 70 untouched passes false, while a weight of 72
                    // passes true.
                    if (u == ActivityLauncher.getDefaultUnit(ctx) && h == defaultHeight && w == defaultWeight) {
                        ActivityLauncher.setWeight(ctx, w, u, false);
                        ActivityLauncher.setHeight(ctx, h, u, false);
                    } else {
                        ActivityLauncher.setWeight(ctx, w, u, true);
                        ActivityLauncher.setHeight(ctx, h, u, true);
                    }

                    AnalyticsTracker.logStat(ctx, "用户统计", "首次引导设置性别", genderValue, null);

                    finishOnboarding();
                    EventTracker.Logger.instance.log(ProfileActivity.this, "new_info_start", "");
                }
            }
        });

        // The restore link shows only when both checks pass; INVISIBLE keeps its space in the
        // layout.
        boolean showRestore = SettingsChecker.isRestoreEnabled(this) && DriveBackupManager.checkPlayServices(this);
        restoreDataView.setVisibility(showRestore ? View.VISIBLE : View.INVISIBLE);
        restoreDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Creates the helper with this activity; onActivityResult later fetches it with
                // getInstance(null) and handles a null result.
                GoogleSignInHelper.getInstance(ProfileActivity.this);
                Intent intent = new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
                intent.putExtra("from", "FROM_PROFILE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                AnalyticsTracker.logStat(context, "用户统计", "首次引导点击备份恢复", "", null);

                AnalyticsTracker.logEvent(context, "资料填写页", "恢复数据点击数", "");
                // Besides the broadcast, when MainActivity was launched by its service, the sync
                // service is started directly and MainActivity.driveSyncStarted is set.
                if (MainActivity.launchedByService) {
                    Intent backupIntent = new Intent(ProfileActivity.this, DriveSyncService.class);
                    backupIntent.putExtra("from", "FROM_PROFILE");
                    startService(backupIntent);
                    MainActivity.driveSyncStarted = true;
                }

            }
        });


    }

    /**
     * Common exit for skip on the info step, Start, a chosen backup account and restore success.
     * It clears the profile guide flag, stores the current time under the daily report key and
     * returns RESULT_OK.
     */
    private void finishOnboarding() {
        ActivityLauncher.setShowProfileGuide(this, false);
        ActivityLauncher.putLong(this, "key_last_show_daily_report_time", System.currentTimeMillis());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Started for a result, so the caller receives RESULT_OK from finishOnboarding or
     * backResultCode from a back press.
     */
    public static void start2(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void deliverBackupError(boolean upload, int source, boolean uiUpdate, String action) {
        if (snackBar != null) {
            snackBar.show(upload, source, uiUpdate, action);
        }
    }

    /**
     * Stores the gender immediately, then resets every option to its unselected look before
     * highlighting the chosen one. A value of -1 highlights nothing, and neither does 2 when the
     * icon layout is used. Every call, including the one from showStep, shows Next, dims the
     * restore link to half alpha and broadcasts a plan list update.
     */
    private void selectGender(int selectedGender) {
        ActivityLauncher.setGender(ProfileActivity.this, selectedGender, false);

        nextButton.setVisibility(View.VISIBLE);
        restoreDataView.setAlpha(0.5f);
        if (ActivityLauncher.useGenderList(this)) {
            maleLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            femaleLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            otherLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            View target = selectedGender == 0
                    ? maleLayout : (selectedGender == 1 ? femaleLayout : (selectedGender == 2 ? otherLayout : null));
            if (target != null) {
                target.setBackgroundResource(R.drawable.bg_gender_item_seleced);
            }
        } else {
            femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
            femaleCheck.setVisibility(View.INVISIBLE);
            femaleText.setAlpha(0.5f);
            femaleText.setTypeface(FontManager.getInstance().getRegular());
            maleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
            maleCheck.setVisibility(View.INVISIBLE);
            maleText.setAlpha(0.5f);
            maleText.setTypeface(FontManager.getInstance().getRegular());
            if (selectedGender == 0) {
                maleIcon.setBackgroundResource(R.drawable.shape_round_gender_male_on);
                maleCheck.setVisibility(View.VISIBLE);
                maleText.setAlpha(1f);
                maleText.setTypeface(FontManager.getInstance().getBold());
            } else if (selectedGender == 1) {
                femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_female_on);
                femaleCheck.setVisibility(View.VISIBLE);
                femaleText.setAlpha(1f);
                femaleText.setTypeface(FontManager.getInstance().getBold());
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
    }

    /**
     * Switches texts and container visibility for the step, records it in currentStep and maxStep,
     * redraws the saved gender and reloads the height and weight texts from storage.
     */
    private void showStep(int step) {
        if (step == GENDER_STEP) {
            EventTracker.Logger.instance.log(this, "new_gender", "");

            titleView.setText(getString(R.string.select_gender));
            descriptionView.setText(getString(R.string.gender_description));
            nextButton.setText(getString(R.string.next));

            if (ActivityLauncher.useGenderList(this)) {
                genderScrollView.setVisibility(View.VISIBLE);
            } else {
                genderLayout.setVisibility(View.VISIBLE);
            }
            profileLayout.setVisibility(View.GONE);
            restoreDataView.setVisibility(View.VISIBLE);
        } else {
            EventTracker.Logger.instance.log(this, "new_info", "");

            titleView.setText(getString(R.string.profile));
            descriptionView.setText(getString(R.string.profile_description));
            nextButton.setText(getString(R.string.start).toUpperCase());
            genderScrollView.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            restoreDataView.setVisibility(View.INVISIBLE);
        }
        // maxStep only grows, so onDestroy reports the furthest step reached even after going
        // back.
        currentStep = step;
        if (maxStep < step) {
            maxStep = step;
        }
        selectGender(savedGender);

        heightValue.setText(ActivityLauncher.getHeightText(this));
        String weight = ActivityLauncher.getWeightText(this);
        // For German, every '.' in the weight text becomes ',', so "70.5" is shown as "70,5".
        if ("de".equals(ActivityLauncher.getLanguage(this))) {
            weight = weight.replace(".", ",");
        }
        weightValue.setText(weight);
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
            int source = intent.getIntExtra("source", 0);
            // Only a success broadcast with source 10 ends the guide; success broadcasts from
            // other sources are ignored.
            if (source == 10) {
                resultState = 3;
                AnalyticsTracker.logStat(context, "用户统计", "首次引导备份恢复登陆成功", "", null);

                finishOnboarding();
            }
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
            int source = intent.getIntExtra("source", 0);
            // When the "auto" extra is absent, the error is delivered with uiUpdate true.
            boolean uiUpdate = intent.getBooleanExtra("auto", true);
            deliverBackupError(false, source, uiUpdate, "ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        }
    }

    @Override
    public String getPageName() {
        return getGuideTitle(currentStep);
    }

    @Override
    public boolean shouldShowBanner() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceUtils.log("ProfileActivity", "onActivityResult req " + requestCode + ", result " + resultCode);
        // The helper may be null here. When it claims the result and has a non-empty email, the
        // guide ends. Results it does not claim go to the superclass.
        GoogleSignInHelper googleDriveSyncHelper = GoogleSignInHelper.getInstance(null);
        boolean isGetResult = false;
        if (googleDriveSyncHelper != null) {
            isGetResult = googleDriveSyncHelper.onActivityResult(requestCode, resultCode, data);
            if (isGetResult && !TextUtils.isEmpty(googleDriveSyncHelper.getEmail())) {
                resultState = 2;
                AnalyticsTracker.logStat(ProfileActivity.this, "用户统计", "首次引导备份恢复选择用户成功", "", null);
                finishOnboarding();
            }
            DeviceUtils.log("ProfileActivity", "onActivityResult GoogleDriveSync, get " + isGetResult);
        }
        if (!isGetResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        bindViews();

        setupReceiver();
        setupListeners();
        uploadDataLostLog();
        EventTracker.Logger.instance.log(this, "new_gender", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after unregistering so that the check stops a second unregister.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        String resultStr = "退出";
        // resultState 0 means the user left, 1 means Start was pressed, 2 means a backup account
        // was chosen, and 3 means the restore succeeded. With maxStep 2 and resultState 1, the
        // label is "第2步点开始".
        switch (resultState) {
            case 1:
                resultStr = "点开始";
                break;
            case 2:
                resultStr = "点登陆";
                break;
            case 3:
                resultStr = "登陆成功";
                break;
        }

        AnalyticsTracker.logStat(ProfileActivity.this, "用户统计", "首次引导通过率", "第" + maxStep + "步" + resultStr, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both gender containers are GONE only after showStep(INFO_STEP), so back from the
            // info step returns to the gender step. Back from the gender step leaves the activity,
            // and when MainActivity was launched by its service it also finishes that activity
            // through its weak instance. Any Throwable is caught there so this activity still
            // finishes.
            if (genderScrollView.getVisibility() == View.GONE && genderLayout.getVisibility() == View.GONE) {
                showStep(GENDER_STEP);
            } else {
                if (!MainActivity.launchedByService) {
                    setResult(backResultCode);
                } else {
                    try {
                        MainActivity activity = (MainActivity) MainActivity.instance.get();
                        if (null != activity) {
                            activity.finish();
                        }
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
                finish();
            }
            // Returning true stops the default back handling for every back press, whichever
            // branch ran.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
