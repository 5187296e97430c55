/*
 * Builds and drives the settings list screen. buildItems reads current preferences through
 * Navigator and related helpers into a list of SettingRow objects, which SettingAdapter shows in a
 * RecyclerView. onItemClick routes each tap by the row's SettingType to a popup, dialog, activity
 * or broadcast that saves the new value and updates the row. Other screens reach it through local
 * and global broadcasts that either rebuild the whole list through refresh or ask for a scroll to
 * one row, whose target jumpTo keeps in a static field. The Drive row shares a loading flag with
 * MainActivity, and its spin animation keeps its start time across list rebuilds.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.PrivacyPolicyActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.StepLengthActivity;
import steptracker.stepcounter.pedometer.adapter.SettingAdapter;
import config.BuildFlags;
import steptracker.stepcounter.pedometer.model.SettingRow;
import app.config2.DateUtil;
import steptracker.stepcounter.pedometer.time.drive.BackupAvailability;
import steptracker.stepcounter.pedometer.utils.AdUtils;
import steptracker.stepcounter.pedometer.utils.AppSetup;
import steptracker.stepcounter.pedometer.utils.CalorieCalculator;
import steptracker.stepcounter.pedometer.utils.DialogUtils;
import app.util.EventLogger;
import steptracker.stepcounter.pedometer.utils.Navigator;
import steptracker.stepcounter.pedometer.utils.PermissionUtils;
import steptracker.stepcounter.pedometer.utils.PermissionUtils2;
import steptracker.stepcounter.pedometer.view.RippleView;
import steptracker.stepcounter.pedometer.widgets.SensitivityDialog;
import steptracker.stepcounter.pedometer.widgets.WeekDialog;
import steptracker.stepcounter.pedometer.widgets.WeightDialog;

// Setting screen
public class SettingFragment extends BasePagerFragment implements SettingAdapter.OnItemClickListener {

    // cross-fragment target
    private static SettingType pendingScroll = SettingType.MAX;
    /**
     * Stores the target in the static field before broadcasting, so the scroll still happens if no
     * view is alive: onCreateView calls scheduleScroll and consumes the pending target when the
     * view is next created. If the fragment is showing, its LocalReceiver picks up this action and
     * schedules the scroll at once.
     */
    public static void jumpTo(Context context, SettingType type) {
        SettingFragment.pendingScroll = type;

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING"));
    }

    /**
     * items is the one list shared with the adapter. buildItems clears and refills it in place, so
     * the adapter must be notified after every rebuild.
     */
    SettingAdapter adapter;
    List<SettingRow> items;

    /**
     * Option labels for popup rows, built once in initViews so buildItems can reuse them on each
     * rebuild. driveLabels holds the single log-out entry offered to a signed-in user.
     */
    String[] genderLabels;
    String[] unitLabels;
    String[] driveLabels;
    String[] goalLabels;

    /**
     * The full names feed the first-day-of-week row and dialog, and the short names feed the
     * reminder days text. Both are indexed by the day value that Navigator stores or the week
     * dialog reports.
     */
    String[] weekdayNamesFull;
    String[] weekdayNamesShort;

    RecyclerView recyclerView;
    LocalReceiver localReceiver;
    ConfigReceiver configReceiver;
    /**
     * Keeps a second scroll runnable from being posted while one is queued; the runnable clears
     * it. versionDialogShown keeps a second debug dialog from opening until the first is
     * dismissed.
     */
    private boolean scrollScheduled = false;
    private boolean versionDialogShown = false;

    // reads the loading flag when v is null, otherwise stores v
    private boolean syncingFlag(Boolean v) {

        // Casts the host to MainActivity, so this works only while the fragment is attached to
        // that activity. The flag is kept on the activity rather than in this fragment.
        MainActivity activity = (MainActivity) getActivity();
        return v == null ? activity.driveLoading : (activity.driveLoading = v);
    }

    /**
     * One shared rotation, created in initViews and attached to the Drive row while a sync or
     * sign-in is in progress.
     */
    private Animation spinAnimation = null;

    /**
     * Animation-clock time when the current spin began, or -1 when none is running. Reusing it on
     * each rebuild keeps the spinner's angle continuous instead of restarting from 0 degrees.
     */
    private long syncStartTime = -1;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound and the list is built before the receivers are registered, so a
        // broadcast that arrives at once finds items and adapter ready.
        View root = inflater.inflate(R.layout.frag_setting, null);
        bindViews(root);
        initViews(getActivity());
        registerReceivers();

        // Consumes any target that jumpTo set before this view existed.
        scheduleScroll();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceivers in onCreateView, so each view lifetime creates and removes
        // its own pair of receivers.
        unregisterReceivers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 512 is the request code that the FEEDBACK tap uses when it asks for storage
            // permission. Either outcome goes on to send feedback.
            case 512: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.sendFeedback(getActivity(), "");
                } else {
                    PermissionUtils.sendFeedback(getActivity(), "");
                }
                break;
            }
        }
    }

    void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.setting_list);
         
    }

    void initViews(Context context) {

        // Turns one full circle about the view's centre every 2500 ms at constant speed and
        // repeats forever. fillAfter keeps the last frame applied.
        spinAnimation  = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                spinAnimation.setDuration(2500);
                spinAnimation.setInterpolator(new LinearInterpolator());
                spinAnimation.setRepeatCount(Animation.INFINITE);
                spinAnimation.setFillAfter(true);

        genderLabels = new String[]{
                getString(R.string.male),
                getString(R.string.female)
        };

        unitLabels = new String[]{
                getString(R.string.unit_kg) + " / " + getString(R.string.unit_cm),
                getString(R.string.unit_lbs) + " / " + getString(R.string.unit_feet)
               
               };

        driveLabels = new String[]{
                getString(R.string.drive_log_out)
        };

         weekdayNamesFull = getResources()
                .getStringArray(R.array.week_name_full);

        weekdayNamesShort = getResources()
                .getStringArray(R.array.week_name);

        // Forty goal options from 1000 to 40000 in steps of 1000. Index i holds (i + 1) * 1000, so
        // index 0 is 1000 and index 39 is 40000.
        goalLabels = new String[40];
        for (int i = 0, l = goalLabels.length; i < l; i++) {
            goalLabels[i] = String.valueOf((i + 1) * 1000);
        }

        // The adapter gets the same list object that later rebuilds refill.
        items = new ArrayList<>();
        buildItems(items);
        adapter = new SettingAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void refresh() {
        // May be called from receivers at any time. It does nothing until initViews has run, or
        // while no activity is attached.
        if (getActivity() == null || items == null || adapter == null) return;

        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    // 构建 设置页面 列表
    void buildItems(List<SettingRow> items) {
        // Rows appear in the order they are added. Each row's settingId is the ordinal of its
        // SettingType, which is how onItemClick and indexOfItem find it again. Rows given no
        // settingId carry only a title or nothing at all.
        FragmentActivity activity = getActivity();
        // Cleared in place because the adapter holds this same list.
        items.clear();
        
        int i;
        int w;

         // Profile
        SettingRow row1 = new SettingRow();
        row1.setType(5);
        row1.setTitle(getString(R.string.profile));
        items.add(row1);

       

        // The stored index selects straight into genderLabels, so it is expected to be 0 or 1.
        int genderIndex = Navigator.getGender(activity);

        // 性别
        SettingRow row2 = new SettingRow();
        row2.setType(10);
        row2.setTitle(getString(R.string.gender));
        row2.setOptions(genderLabels);
        row2.setSelection(genderIndex);
        row2.setSettingId(SettingType.GENDER.ordinal());
        row2.setDescription(getString(R.string.gender_desc));
        items.add(row2);

        // 步长
        SettingRow row3 = new SettingRow();
        row3.setType(6);
        row3.setTitle(getString(R.string.step_length_ins_title));
        row3.setValue(Navigator.getStepLengthText(activity));
        row3.setSettingId(SettingType.STEP_LENGTH.ordinal());
        row3.setDescription(getString(R.string.height_desc));
        items.add(row3);

        // 体重
        SettingRow row4 = new SettingRow();
        row4.setType(6);
        row4.setTitle(getString(R.string.weight));
        row4.setValue(Navigator.getWeightText(activity));
        row4.setSettingId(SettingType.WEIGHT.ordinal());
        row4.setDescription(getString(R.string.weight_desc));
        items.add(row4);

        // The unit index selects into unitLabels: 0 for the kg/cm pair and 1 for the lbs/feet
        // pair.
        int unitTypeValue = Navigator.getUnitType(activity);
        // 单位类型  metrics
        SettingRow row5 = new SettingRow();
        row5.setType(10);
        row5.setTitle(getString(R.string.unit_type));
        row5.setOptions(unitLabels);
        row5.setSelection(unitTypeValue);
        row5.setSettingId(SettingType.UNIT_TYPE.ordinal());
        items.add(row5);

        SettingRow row6 = new SettingRow();
        row6.setType(7);

        items.add(row6);

        SettingRow row7 = new SettingRow();
        row7.setType(5);
        row7.setTitle(getString(R.string.pedometer_preferences));
        items.add(row7);

        // 如何修复
        if (PermissionUtils2.needsFixGuide(activity, true)) {
            // Added only when PermissionUtils2 reports that the guide is needed. The row stays
            // highlighted until the user first opens it, which the FIX_ISSUE tap records.
            SettingRow row8 = new SettingRow();
            row8.setType(0);
            row8.setTitle(Navigator.styleTitle(getString(R.string.how_to_fix_issue)));
            row8.setSettingId(SettingType.FIX_ISSUE.ordinal());
            row8.setHighlighted(!Navigator.isFixIssueVisited(activity));
            items.add(row8);
        }

       // Drive

            if (BackupAvailability.isAvailable(activity)) {

                

               // The Drive row appears only when backup is available. A non-empty stored account
               // name marks the user as signed in and shows a drop-down arrow icon. Later checks,
               // here and in onItemClick, use that icon value, not the name, to tell the two
               // states apart.
               SettingRow rowDrive = new SettingRow();

                rowDrive.setType(14);
                rowDrive.setTitle(getString(R.string.backup_restore));

                String accountName = Navigator.getStringPref(activity, "key_google_drive_account_name");
            
                if (accountName.length() > 0)
                {
                    rowDrive.setRightIcon(R.drawable.vector_ic_drop_down_arrow);
                }
                else
                {
                    rowDrive.setRightIcon(0);
                    rowDrive.setDescription("");
                    rowDrive.setAnimation(null);
                }


                if (rowDrive.getRightIcon() != 0) { // Logged user 
                    // While neither the Navigator syncing flag nor the loading flag is set, the
                    // description shows the last sync time. Otherwise it shows a progress label
                    // with the spinner.
                    if (!Navigator.driveSyncing && !syncingFlag(null)) {
                        // The stored time chooses the text. A positive value is a timestamp, 0
                        // means never synced and gives an empty description, and a negative value
                        // gives the sync-failed message.
                        long lastSync = Navigator.getLongPref(activity, "key_last_sync_time", 0L);
                        // Clearing the start time here means the next sync begins a fresh
                        // rotation.
                        syncStartTime = -1;
                        if (lastSync > 0) {
                            Calendar calLast = Calendar.getInstance();
                            calLast.setTimeInMillis(lastSync);
                            Calendar calNow = Calendar.getInstance();
                            // The year is added only when the last sync falls in a different
                            // calendar year from now. For example, a sync last December read in
                            // January shows the year, while a sync earlier this year does not.
                            SimpleDateFormat dateFormat = (calNow.get(Calendar.YEAR) != calLast.get(Calendar.YEAR))
                                    ? DateUtil.getDateFormatWithYear(activity)
                                    : DateUtil.getDateFormat(activity);
                            SimpleDateFormat dateTime = DateUtil.getTimeFormat(activity);
                            Date lastSyncTime = calLast.getTime();
                            String x = String.format(Locale.getDefault(), "%s %s %s",
                                    getString(R.string.drive_last_sync),
                                    dateFormat.format(lastSyncTime),
                                    dateTime.format(lastSyncTime));
                            rowDrive.setDescription(x);
                        } else if (lastSync == 0) {
                            rowDrive.setDescription("");
                        } else {
                            rowDrive.setDescription(getString(R.string.drive_sync_failed));
                        }

                        rowDrive.setAnimation(null);
                    } else {
                        String state = getString(R.string.drive_syncing_data);
                        // When both flags are set, the loading label wins over the syncing label.
                        if (syncingFlag(null)) {
                            state = getString(R.string.drive_loading);
                        }
                        rowDrive.setDescription(Navigator.textWithIcon(activity, state, R.drawable.vector_ic_drive_syncing));

                        // Only the first rebuild during a sync stamps the start time; later
                        // rebuilds reuse it.
                        if (syncStartTime < 0)
                            syncStartTime = AnimationUtils.currentAnimationTimeMillis();

                        spinAnimation.setStartTime(syncStartTime);
                        rowDrive.setAnimation(spinAnimation);
                    }

                } else {
                     // Signed-out users see a red dot until the Drive feature has been used once,
                     // which the BACKUP_GOOGLE_DRIVE tap records.
                     if (Navigator.isFlagOn(activity, "key_google_drive_used"))
                        rowDrive.setBadge(0);
                     else
                        rowDrive.setBadge(R.drawable.shape_red_dot);
                }

                  rowDrive.setSettingId(SettingType.BACKUP_GOOGLE_DRIVE.ordinal());
                 items.add(rowDrive);

            
            }

           

        int goalValue = Navigator.getGoal(activity);


        // Maps the goal back to a label index. For example, a goal of 8000 gives 8000 / 1000 - 1 =
        // 7, the position of the "8000" label. Integer division drops any remainder, so 8500 also
        // gives 7.
        i = goalValue / 1000;
        i--;

        SettingRow row9 = new SettingRow();
        row9.setType(10);
        row9.setTitle(getString(R.string.goal_ins_title));
        row9.setOptions(goalLabels);
        row9.setSelection(i);
        row9.setSettingId(SettingType.GOAL.ordinal());
        items.add(row9);

       
         // 灵敏度  sensitivity
         int sensi = Navigator.getSensitivity(activity);
        int sensiText;
        // Strength 4 and above reads high, 2 and 3 read medium, and anything below 2 reads low.
        // These cut-offs match the thresholds passed to SensitivityDialog in onItemClick.
        if (sensi >= 4) {
            sensiText = R.string.high;
        } else {
            sensiText = (sensi >=2) ? R.string.medium : R.string.low;
        }

         SettingRow row10 = new SettingRow();
         row10.setType(6);
          row10.setTitle(getString(R.string.sensitivity));
          row10.setValue(getString(sensiText));
          row10.setSettingId(SettingType.SENSITIVITY.ordinal());
          row10.setDescription(getString(R.string.sensitivity_desc));
          items.add(row10);

       // 提醒
         SettingRow row11 = new SettingRow();
         row11.setType(6);
         row11.setTitle(getString(R.string.reminder));
         row11.setSettingId(SettingType.REMINDER.ordinal());
         row11.setDescription(reminderDaysText(activity, weekdayNamesShort));
        // With reminders off, the value reads off. Otherwise Navigator formats the stored time,
        // which defaults to 900. The days description is set in both cases.
        if (!Navigator.getBooleanPref(activity, "key_reminder_switch", false))
         {
            row11.setValue(getString(R.string.off));
        } else {
               int reminderSet = (int)Navigator.getLongPref(getActivity(), "key_reminder_time", 900L);
             row11.setValue(Navigator.formatReminderTime(activity, reminderSet));
        }
        items.add(row11);

       // 星期第一天
        SettingRow row12 = new SettingRow();
        row12.setType(6);
        row12.setTitle(getString(R.string.first_day_of_week));
        row12.setSettingId(SettingType.WEEK_FIRST_DAY.ordinal());

        // The stored value indexes weekdayNamesFull directly.
        w = Navigator.getFirstDayOfWeek(activity);
        row12.setValue(weekdayNamesFull[w]);

        items.add(row12);


        // 语言 
        SettingRow row13 = new SettingRow();
        row13.setType(10);
        row13.setTitle(getString(R.string.set_language));
        row13.setOptions(AppSetup.getLanguageNames());

        // -1 means no language has been saved yet. The default index is then shown with
        // selectionSaved false, so choosing that same entry still saves it.
        i = AppSetup.getSavedLanguageIndex(getActivity());
        if (i != -1) {
            row13.setSelection(i);
            row13.setSelectionSaved(true);
        } else {
            i = AppSetup.getDefaultLanguageIndex(getActivity());
            row13.setSelection(i);
            row13.setSelectionSaved(false);
        }

        row13.setSettingId(SettingType.LANGUAGE.ordinal());
        items.add(row13);


        // 通知栏
        if (Build.VERSION.SDK_INT < 25) { // 安卓Level<25
            // Offered only below API level 25; on level 25 and up the row is not added.
            SettingRow row14 = new SettingRow();
            row14.setType(2);
            row14.setTitle(getString(R.string.step_counter_notification));
            row14.setChecked(Navigator.isNotificationEnabled(activity));
            row14.setSettingId(SettingType.NOTIFICATION.ordinal());
            items.add(row14);
         
            
        }

        

        SettingRow row15 = new SettingRow();
        row15.setType(7);
        items.add(row15);

        SettingRow row16 = new SettingRow();
        row16.setType(5);
        row16.setTitle(getString(R.string.help));
        row16.setSettingId(SettingType.SUBTITLE_HELP.ordinal());
        items.add(row16);

       // 教程
        SettingRow row17 = new SettingRow();
        row17.setType(0);
        row17.setTitle(getString(R.string.instructions));

        // A red dot marks the instructions while their state is 1 or less. The INSTRUCTIONS tap
        // sets it to 2 on the first visit.
        if (Navigator.getInstructionsState(activity) <= 1) {
            row17.setBadge(R.drawable.shape_red_dot);
        } else {
            row17.setBadge(0);
        }

        row17.setSettingId(SettingType.INSTRUCTIONS.ordinal());
        items.add(row17);

        SettingRow row18 = new SettingRow();
        row18.setType(0);
        row18.setTitle(getString(R.string.feedback));
        row18.setSettingId(SettingType.FEEDBACK.ordinal());
        items.add(row18);

        // Hidden once ads are removed, or when AdUtils says the offer should not be shown.
        if (!Navigator.isAdRemoved(getActivity()) && !AdUtils.shouldHideRemoveAd(getActivity())) {
            SettingRow row19 = new SettingRow();
            row19.setType(0);
            row19.setTitle(getString(R.string.remove_ad));
            row19.setSettingId(SettingType.REMOVE_AD.ordinal());
            items.add(row19);
        }

      
        SettingRow row21 = new SettingRow();
        row21.setType(0);
        row21.setTitle(getString(R.string.privacy_policy));
        row21.setSettingId(SettingType.PRIVACY_POLICY.ordinal());
        items.add(row21);

         SettingRow row22 = new SettingRow();
        row22.setType(12);
        // Starts empty, so if every step below fails the title is blank and the rebuild still
        // finishes.
        String versionName = "";

        // The optional "version" property from the config.properties asset is appended right after
        // the package version name. For example, package version 2.1 and property beta give
        // "Version 2.1beta". A missing asset only leaves the property empty, and a failed package
        // lookup leaves just the property text.
        try {
            Properties prop = new Properties();
            InputStream in = null;
            try {
                in = getActivity().getAssets().open("config.properties");
                prop.load(in);
            } catch (IOException e3) {
                e3.printStackTrace();
            } finally {
                // Closed in finally so the asset stream is released whether or not loading
                // succeeded.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }

            versionName = prop.containsKey("version") ? prop.getProperty("version") : "";

            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
             versionName = "Version " + pinfo.versionName + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        row22.setSettingId(SettingType.VERSION.ordinal());
        row22.setTitle(versionName);
        items.add(row22);

        // The last row has type 8 and no title or id.
        SettingRow row19 = new SettingRow();
        row19.setType(8);
        items.add(row19);
}

    // 提醒
String reminderDaysText(Context context, String[] weekdayNamesShort)
    {
        // Only the stored value 127 maps to the every-day label. Every other value, including the
        // default 0 when nothing is stored, goes to Navigator.formatWeekDays with the short names
        // passed in.
        long reminderDays = Navigator.getLongPref(context, "key_reminder_day", 0L);
        if (reminderDays == 127)
        {
            return getString(R.string.every_day);
         }
         else
        {
            return  Navigator.formatWeekDays(reminderDays, weekdayNamesShort);
        }
    }

    void registerReceivers() {
        // Local actions come from inside the app: jump requests, list updates and error notices.
        // Every one except the jump simply rebuilds the list.
        localReceiver = new LocalReceiver();
        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(localReceiver, intentFilter);

        // The config, unit-change and service-update actions are registered on the activity as
        // ordinary broadcasts, so they reach this fragment without going through
        // LocalBroadcastManager. Each one triggers refresh.
        configReceiver = new ConfigReceiver();
        IntentFilter configIntent = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG");
        configIntent.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        configIntent.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        getActivity().registerReceiver(configReceiver, configIntent);
    }

    void unregisterReceivers() {
        // The fields are nulled after removal, and the next onCreateView creates a new pair.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
        localReceiver = null;

        getActivity().unregisterReceiver(configReceiver);
        configReceiver = null;
    }

    // 跳转设置界面
    void scheduleScroll() {
        // Coalesces calls: jumpTo's broadcast and onCreateView can both ask, but only one runnable
        // is queued at a time.
        if (scrollScheduled) return;
        if (getActivity() == null || recyclerView == null) return;

        scrollScheduled = true;
        // Posting runs the scroll on a later turn of the UI thread, after the current work, such
        // as building the list, has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToPending();
                scrollScheduled = false;
            }
        });
    }

    void scrollToPending() {
        // Only real row types count. DEFAULT and MAX are sentinels, and MAX means nothing is
        // pending.
        if ((pendingScroll.ordinal() > SettingType.DEFAULT.ordinal()) &&
                (pendingScroll.ordinal() < SettingType.MAX.ordinal())) {
            if (recyclerView != null) {
                // Looks the row up by its settingId, so the position follows the current list.
                // That list varies with the rows that are added only conditionally: fix issue,
                // Drive, notification and remove ad.
                int index = indexOfItem(pendingScroll.ordinal());

                recyclerView.scrollToPosition(index);

                // The ripple is posted again because the view holder at that position may not
                // exist until the scroll has been laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        highlightItem(index);
                    }
                });

                // Reset so the same target is not scrolled to again on the next view creation or
                // jump broadcast.
                pendingScroll = SettingType.MAX;
            }
        }
    }

    void highlightItem(int index) {
        if (recyclerView != null) {
            // Returns null when that position is not on screen or not yet laid out; then no ripple
            // plays.
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
            if (vh != null) {
                RippleView.playRipple(vh.itemView);
            }
        }
    }

    /**
     * Linear search that returns the first row whose settingId equals the ordinal. It returns -1
     * when no row matches or the list has not been built.
     */
    int indexOfItem(int ordinal) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SettingRow row = items.get(i);
                if (row.getSettingId() == ordinal)
                    return i;
            }

            return -1;  // -1 implies no such item
        }
        else
        {
          return -1;
        }
     
    }


    // 回调
    @Override
    public void onItemClick(SettingAdapter adapter, int position, Object data) {
        // Negative positions are ignored.
        if (position < 0) return;

        SettingRow row = items.get(position);
        // The position is captured as a final value so the listeners below can refresh this row
        // later. The listeners rely on the list not having been rebuilt in the meantime.
        final int id = position;
         // Unset or out-of-range ids fall back to DEFAULT through fromOrdinal, and DEFAULT matches
         // no case below.
         SettingType type = SettingType.fromOrdinal(row.getSettingId());

         Context context = getActivity();

              // Version taps are not logged; that row is tapped repeatedly for the debug toggle.
              if (type != SettingType.VERSION) {
                  EventLogger.logEvent(getActivity(), "点击", "Setting界面", type.name(), null);
            }

        switch (type) {

            // The popup listeners act only when the choice differs from the current selection, so
            // picking the same option again saves nothing.
            case GOAL: {
                DialogUtils.showOptionsPopup(context, (View) data, row.getOptions(), row.getSelection(), new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int optionId) {
                        if (optionId != row.getSelection()) {
                            // Converts the index back to steps: option 4 gives (4 + 1) * 1000 =
                            // 5000.
                            int goal = (optionId + 1) * 1000;
                            Navigator.setGoal(context, goal);
                            EventLogger.logEvent(getActivity(), "用户统计", "设置目标", String.valueOf(goal), null);
                            row.setSelection(optionId);
                            adapter.notifyItemChanged(id);
                        }
                    }
                });

                return;
            }

            case STEP_LENGTH: { // 步长height
               {
                    // Step length is edited in StepLengthActivity rather than in place.
                    Navigator.startActivity(context, new Intent(context, StepLengthActivity.class));
                    return;
                }
            }

            case GENDER: { // 性别
                DialogUtils.showOptionsPopup(context, (View) data, row.getOptions(), row.getSelection(), new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int optionId) {
                        if (optionId != row.getSelection()) {
                            Navigator.setGender(context, optionId, true);
                            // Option 0 is logged with the first label and option 1 with the
                            // second, in the same order as genderLabels.
                            String genderOptionString = (optionId == 0) ? "男" : "女";
                            EventLogger.logEvent(getActivity(), "用户统计", "设置性别", genderOptionString, null);
                            row.setSelection(optionId);
                            adapter.notifyItemChanged(id);
                        }
                    }
                });
           
                return;
            }


            case SPEED: {
                 DialogUtils.showOptionsPopup(context, (View) data, row.getOptions(), row.getSelection(), new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int optionId) {
                        if (optionId != row.getSelection()) {
                            Navigator.setSpeed(context, optionId);
                            row.setSelection(optionId);
                            adapter.notifyItemChanged(id);
                        }
                    }
                });
           
                return;
            }


            case WEIGHT: { // 体重
                    MaterialDialog.Builder builder = DialogUtils.builder(context)
                            .g(R.string.btn_confirm_ok)
                            .k(R.string.btn_cancel);

                    builder.a(R.string.weight)
                            .a(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The dialog returns the weight in the unit it was entered in,
                                    // and unit 0 is treated as kilograms.
                                    float mWeight = ((WeightDialog) dialog).getWeight();
                                    int weightIndex = ((WeightDialog) dialog).getUnit(); // 公制 metrics

                                    // Holds kilograms for the event log. A non-zero unit converts
                                    // the entered pounds to kg, and the result is rounded and used
                                    // only for logging.
                                    float weightInLbs = mWeight;

                                    if (weightIndex != 0) {
                                        weightInLbs = CalorieCalculator.lbsToKg(mWeight);
                                    }

                                     float AWeigntValue = CalorieCalculator.round(weightInLbs);

                                    // Navigator receives the value as typed plus its unit index.
                                    // The row text is then read back from Navigator, so it uses
                                    // the saved formatting.
                                    Navigator.setWeight(context, mWeight, weightIndex, true);
                                     EventLogger.logEvent(getActivity(), "用户统计", "设置体重", String.valueOf(AWeigntValue), null);

                                     row.setValue(Navigator.getWeightText(context));
                                    adapter.notifyItemChanged(id);
                                }
                            });

                    new WeightDialog(getActivity(), builder, true).show();
                    return;
            }

            case SENSITIVITY: {
                MaterialDialog.Builder builder = DialogUtils.simpleBuilder(context)
                        .g(R.string.btn_confirm_save)
                        .k(R.string.btn_cancel);

                builder.a(R.string.sensitivity)
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The chosen strength is stored as it is, and the dialog's own
                                // label becomes the row value. The labels from buildItems and from
                                // this dialog must therefore agree.
                                int mSength = ((SensitivityDialog) dialog).getSensitivity(); // sensitive strength
                                String mText = ((SensitivityDialog) dialog).getLabel();


                                Navigator.setSensitivity(context, mSength);
                                EventLogger.logEvent(getActivity(), "用户统计", "设置敏感度", String.valueOf(mSength), null);

                                row.setValue(mText);
                                adapter.notifyItemChanged(id);
                             }
                        });

                SensitivityDialog sd = SensitivityDialog.create(builder);
                sd.setHeader(getString(R.string.sensitivity));

                String[] radioTitles = new String[]{
                        getString(R.string.low),
                        getString(R.string.medium),
                        getString(R.string.high)
                };

                // Cut-offs between low, medium and high. They are the same 2 and 4 that buildItems
                // uses to label the current strength.
                final int[] mThresholds = new int[]{
                        2,
                        4
                };

                // The dialog opens at the saved strength.
                sd.setOptions(radioTitles, mThresholds, Navigator.getSensitivity(context), 5, 1);

                sd.show();

                
                return;
            }

            case NOTIFICATION: {
                // The Boolean passed in is inverted before saving, so it is treated as the switch
                // state before the tap. A full refresh then redraws the row from the saved value.
                if (data instanceof Boolean) {
                    Navigator.setNotificationEnabled(context, !((Boolean) data).booleanValue());

                    EventLogger.logEvent(getActivity(), "用户统计", "设置通知栏", !((Boolean) data).booleanValue() ? "开" : "关", null);
                    
                   
                    refresh();

                   
                }
                return;
            }

            case FIX_ISSUE: {
                // The guide opens on every tap. Only the first tap clears the highlight and
                // records the visit.
                PermissionUtils2.showFixGuide(context, true);
                 
                if (row.isHighlighted()) {
                    Navigator.setFixIssueVisited(context, true);
                    row.setHighlighted(false);
                    adapter.notifyItemChanged(id);
                   
                }

                return;
            }

            case UNIT_TYPE: {
                  DialogUtils.showOptionsPopup(context, (View) data, row.getOptions(), row.getSelection(), new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int unitIndex) {
                        if (unitIndex != row.getSelection()) {
                            // After the unit is saved, the whole list is rebuilt and redrawn
                            // rather than notifying this one item, so every row's text is read
                            // again under the new unit.
                            Navigator.setUnitType(context, unitIndex, true);

                            String unitDisplay = (unitIndex == 0) ? "公制" : "英制";
                            EventLogger.logEvent(getActivity(), "用户统计", "设置单位", unitDisplay, null);

                            buildItems(items);

                             row.setSelection(unitIndex);
                             adapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            case BACKUP_RESTORE: {
                
                Toast.makeText(context, "backup restore", Toast.LENGTH_SHORT).show();
                return;
         
            }

            case FEEDBACK: {
                // Outside debug mode, feedback is sent straight away. In debug mode without
                // storage permission, the permission is requested with code 512 and
                // onRequestPermissionsResult finishes the send.
                if (!BuildFlags.debug || PermissionUtils.hasStoragePermission(getActivity())) {
                    PermissionUtils.sendFeedback(getActivity(), "");
                } else {
                    // We don't have permission so prompt the user
                    requestPermissions(
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            512
                    );
                }

             
                return;
            }

            case INSTRUCTIONS: {
                Navigator.startActivity(context, new Intent(context, InstructionsActivity.class));

                  // The first visit moves the instructions state to 2, which clears the red dot
                  // here and on later rebuilds.
                  if (Navigator.getInstructionsState(context) <= 1) {
                    Navigator.setInstructionsState(context, 2);
                    row.setBadge(0);
                  adapter.notifyItemChanged(id);
                     
                 }

                return;
            }

            case PRIVACY_POLICY: {
                Navigator.startActivity(context, new Intent(context, PrivacyPolicyActivity.class));

                return;
            }

            case SUBTITLE_HELP: {
                // Only in debug mode does the help header show a toast, with the build info and
                // the label of the sensor found by detectStepSensor.
                if (BuildFlags.debug) {
                      String build_info = getString(R.string.build_info);

                     Toast.makeText(context,
                            build_info + " " + stepSensorName(detectStepSensor()),
                             Toast.LENGTH_SHORT)
                            .show();
               
                }
                return;
            }

            case LANGUAGE: {
                 DialogUtils.showOptionsPopup(context, (View) data, row.getOptions(), row.getSelection(), new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int languageIndex) {
                        // Also saves when the shown entry was only the default, so confirming the
                        // default persists it.
                        if (languageIndex != row.getSelection() || !row.isSelectionSaved()) {
                            AppSetup.saveLanguage(context, languageIndex);
                            EventLogger.logEvent(getActivity(), "用户统计", "设置语言", AppSetup.getLanguageName(context), null);
                            Navigator.setLanguageChanged(context, true);


                             row.setSelection(languageIndex);
                             
                             row.setSelectionSaved(true);
                              // The language is applied and broadcast. Then the host activity is
                              // finished and MainActivity is started again, so the main screen is
                              // recreated in the new language.
                              AppSetup.applyLanguage(context);


                            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_LANGUAGE_CHANGED"));
                             row.setValue(null);
                             adapter.notifyItemChanged(id);

                             // 回调刷新 
                             Activity activity = getActivity();
                              activity.finish();
                              Navigator.startActivity(activity,new Intent(activity, MainActivity.class));
                                        
     
                        }
                    }
                });

               
               
                return;
            }

             case VERSION: {
                // Opens the debug info dialog when debug mode is already on or checkDebugTaps
                // reports enough quick taps. The first time the taps succeed, the static debug
                // flag is switched on for the rest of the process.
                if (!versionDialogShown) {
                    if (BuildFlags.debug || checkDebugTaps()) {
                        if (!BuildFlags.debug) {
                            BuildFlags.debug = true;
                            Toast.makeText(context, "DEBUG ON", Toast.LENGTH_SHORT).show();
                        }
                        MaterialDialog.Builder builder = DialogUtils.debugInfoBuilder(context, detectStepSensor());
                        // Clearing versionDialogShown on dismiss lets the next tap open the dialog
                        // again.
                        builder.dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        versionDialogShown = false;
                                     }
                                })
                                .a(false)
                                .c();
                        versionDialogShown = true;
                    }
                }
                return;
            }

            case REMOVE_AD: {
                ((MainActivity) getActivity()).removeAd();
                return;
            }

            case BACKUP_GOOGLE_DRIVE:
                // Ignored while a sync or sign-in is in progress. A signed-out row, or a tap whose
                // view is an ImageView, starts the Drive flow. On a signed-in row, a tap on a
                // LinearLayout offers logging out instead.
                if (!Navigator.driveSyncing && !syncingFlag(null)) {
                    if (row.getRightIcon() == 0 || data instanceof ImageView) {
                        // The first use clears the red dot for good by saving the used flag.
                        if (row.getBadge() != 0) {
                            Navigator.putBooleanPref(context, "key_google_drive_used", true);
                            row.setBadge(0);
                        }

                        // Sets the shared loading flag and starts the spinner before the backup
                        // request is broadcast. The row shows progress at once, and later rebuilds
                        // keep showing it.
                        syncingFlag(true);
                        row.setDescription(Navigator.textWithIcon(context, getString(R.string.drive_loading), R.drawable.vector_ic_drive_syncing));
                        syncStartTime = AnimationUtils.currentAnimationTimeMillis();
                        spinAnimation.setStartTime(syncStartTime );
                        row.setAnimation(spinAnimation);
                        adapter.notifyItemChanged(id);

                       
                    
                        LocalBroadcastManager.getInstance(getContext())
                                .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP"));

                        return;
                    }

                  // signed in: the account area offers logging out
                  if (data instanceof LinearLayout) {
                        // The log-out popup has a single option, so any selection signs out by
                        // clearing the stored account name. Clearing the icon puts the row back in
                        // the signed-out state.
                        DialogUtils.showOptionsPopup(context, (View) data, driveLabels, -1, new DialogUtils.OnOptionSelectedListener() {
                            @Override
                            public void onSelected(int option) {
                                Navigator.putStringPref(context, "key_google_drive_account_name", "");
                                row.setDescription("");
                                row.setRightIcon(0);
                               adapter.notifyItemChanged(id);

                               
                             
                            }
                        });
                         
                    }
                }
                return;

            case REMINDER: {
                Navigator.startActivity(context, new Intent(context, ReminderActivity.class));
                 // REMINDER ends with break rather than return, and both leave the method.
                 break;
            }

            case WEEK_FIRST_DAY: {
                MaterialDialog.Builder builder = DialogUtils.builder(context)
                        .g(R.string.btn_confirm_ok)
                        .k(R.string.btn_cancel);

                builder.a(R.string.first_day_of_week)
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The chosen day indexes weekdayNamesFull and is saved before the
                                // refresh broadcasts go out, so it is already stored when they are
                                // sent.
                                int dIndex = ((WeekDialog) dialog).getSelectedDay(); // dialog
                                Navigator.setFirstDayOfWeek(context, dIndex);

                                Navigator.onFirstDayOfWeekChanged(context);

                              
                                // Besides the two broadcasts, this static flag marks cached data
                                // as stale for any code that checks it.
                                Navigator.needRefreshData = true;

                               
                                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA"));
                                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST"));

                                EventLogger.logEvent(getActivity(), "用户统计", "设置周第一天", String.valueOf(dIndex), null);
                                

                                row.setValue(weekdayNamesFull[dIndex]);
                                adapter.notifyItemChanged(id);
                            }
                        });

                new WeekDialog(getActivity(), weekdayNamesFull, builder).show();

                
                return;
            }
        }
    }

    // ten quick taps on the version row turn debug mode on
    private boolean checkDebugTaps() {
        // Counting starts on the second tap: the first tap only records its time, and each
        // following tap within 700 ms of the previous one adds 1. So 11 taps with gaps under 700
        // ms return true once. The count then goes back to 0, while lastTapTime keeps the latest
        // time.
        final int toggleTimes = 10;
        final int timeBounds = 700;
        boolean result = false;

        long now = SystemClock.elapsedRealtime();
        if (lastTapTime == 0) {
            lastTapTime = now;
        } else if (now - lastTapTime < timeBounds) {
            // The tap meets 2 conditions
            tapCount++;
            lastTapTime = now;

            if (tapCount >= toggleTimes) {
                result = true;

                tapCount = 0;
            }


        } else {
            // A slow tap resets both fields, so that tap is not counted and the next tap only
            // records its time.
            lastTapTime = 0;
            tapCount = 0;
        }

        return result;
    }
    /**
     * Tap state for checkDebugTaps. It lives on the fragment instance, so a new instance starts
     * counting from zero.
     */
    long lastTapTime = 0;
    int tapCount = 0;

    /**
     * Returns a code: -2 with no activity, 2 for a hardware step counter, 1 for a step detector
     * only, 0 when only an accelerometer is present, and -1 when none of these exist. Hardware
     * step sensors are checked only on API 19 and up, so an older device with an accelerometer
     * reports 0.
     */
    private int detectStepSensor() {
        Context context = getActivity();
        if (context == null) {
            return -2;
        }

        int sensor = 0;
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 19) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                sensor = 2;
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)) {
                sensor = 1;
            }
        }

        if (sensor == 0) {
            boolean hasAccelerometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
            if (!hasAccelerometer) {
                sensor = -1;    
            }
        }

        return sensor;
    }

    /**
     * Maps the code from detectStepSensor to a fixed text label. For the two hardware codes, a
     * suffix is appended when Navigator reports forced software counting. -2 and any unknown code
     * get the default label.
     */
    private String stepSensorName(int sensor) {
        boolean forceSensor = Navigator.isForceSoftwareCounting(getActivity());
        String str = "未获取到";

        switch (sensor) {
            case -1:
                return "无法计步";

            case 0:
                return "软件计步";

            case 1:
                str = "硬件计步DETECTOR";
                if (forceSensor) {
                    str += "强制软计步";
                }

                return str;

            case 2:
                str = "硬件计步COUNTER";
                if (forceSensor) {
                    str += "强制软计步";
                }

                return str;

            case -2:
            default:
                return str;
        }
    }

   /**
    * Ordinals double as the settingId stored on each row, so the constants must keep their order.
    * New constants belong between DEFAULT and MAX, which act as sentinels.
    */
   public enum SettingType {
        DEFAULT,

        GOAL,
        GENDER,
        SPEED,
        STEP_LENGTH, // 步长
        WEIGHT,

        SENSITIVITY,
        BATTERY_SAVE,
        AUTOMATIC,
        NOTIFICATION,
        REMINDER,
        WEEK_FIRST_DAY,
        FITBIT,
        FIX_ISSUE,
        UNIT_TYPE,
        BACKUP_RESTORE,

        FEEDBACK,
        INSTRUCTIONS,
         PRIVACY_POLICY,
        SUBTITLE_HELP,
        DEBUG_ITEM,
        LANGUAGE,
        REMOVE_AD,
        BACKUP_GOOGLE_DRIVE,
        VERSION,
         MAX;

        /**
         * Cached copy of values(), filled on first use, so repeated lookups do not allocate a new
         * array each time.
         */
        private static SettingType[] VALUES = null;

    public static SettingType fromOrdinal(int ordinal) {
            if (VALUES == null) {
                VALUES = SettingType.values();
            }

            // Out-of-range ordinals, including MAX itself, are clamped to DEFAULT; for example, 99
            // and -1 both return DEFAULT.
            if ((ordinal >= MAX.ordinal()) ||
                    (ordinal < DEFAULT.ordinal())) {
                ordinal = DEFAULT.ordinal();

            }

             return VALUES[ordinal];
      
        }
      
    }

     /**
      * Receives the app-local actions registered in registerReceivers. A jump request schedules
      * the pending scroll, and the list-update and error actions rebuild the list.
      */
     class LocalReceiver extends BroadcastReceiver { // broad cast


        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING": {
                    scheduleScroll();
                    break;
                }

                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST": {
                   refresh();
                   break;
                }

                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR": {
                    refresh();
                    break;
                }
            }
        }
    }

    // service  config
   class ConfigReceiver extends BroadcastReceiver {
        /**
         * Every registered action leads to the same full refresh, so settings changed elsewhere,
         * for example by a unit change, are redrawn here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            
            switch (intent.getAction()) {
                case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG": {
                    
                
                    refresh();
                    break;
                }

                case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE": {
               
                    refresh();
                    break;
                }

                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE": {
               
                    refresh();
                    break;
                }
            }
        }
    }
}
