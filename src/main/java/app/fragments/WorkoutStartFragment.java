/*
 * Shows the session picked from today's records as a list of counters and tracks a downloadable
 * resource, then gates the start of a workout behind a plan check, location permission and the
 * location provider state. Clicks, broadcast actions and handler messages all end in
 * tryStartWorkout. When a gate fails, it returns early and a later message 10, onResume or a
 * broadcast runs it again. rationaleShown, pendingLocationRetry, the static permissionStage and
 * the static StepHelper.flagP carry progress between attempts. onCreate must run before
 * onCreateView, because the downloader is handed messageHandler.
 */
package app.fragments;

import app.util.DeviceChecks;
import app.util.PathTracker;
import app.util.StepHelper;
import app.util.StepUtils;
import app.util.LogUtils;
import app.util.ShortcutHelper;

import app.dialog2.LocationSettingsDialog;
import app.dialog2.NotificationDialog;
import app.dialog2.PermissionDeniedDialog;

import app.base.StringDecoder;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.config2.ResourceDownloader;

import app.timeline2.CounterState;
import app.timeline2.Session;

import adapter.ItemListAdapter;

import app.analytics.AnalyticsCategory;

import app.broadcast.LocalBroadcaster;


import app.billing.PlanStateTracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;

/**
 * The three interfaces supply the entry points: onClick for the buttons and hint, onMessage for
 * messageHandler, and onAction for the local broadcasts registered in onCreate.
 */
public class WorkoutStartFragment extends TitledFragment
        implements View.OnClickListener, WeakHandler.MessageListener, WeakActionReceiver.ActionListener {

    // --- Fields ---
    ImageView plusButton;
    FloatingActionButton startButton;
    FloatingActionButton settingsButton;
    /**
     * Non-null only while the download is pending; it is set to null once content is ready, and
     * onSaveInstanceState and the hint click skip their work when it is null.
     */
    ResourceDownloader fitHelper;
    TextView tipText;
    TextView progressText;
    RecyclerView workoutList;
    ConstraintLayout rootLayout;
    /**
     * Shown only in state 1 of showState, while resultGroup is shown only in state 0 and hintText
     * otherwise.
     */
    Group stepsGroup;
    Group resultGroup;
    RadioGroup unitGroup;
    TextView unitLabel;
    ImageView bannerImage;
    ProgressBar progressBar;
    TextView hintText;
    /**
     * Assigned only when the argument index is inside today's records; loadWorkoutItems
     * dereferences it, so it runs only after that assignment.
     */
    Session selectedWorkout;

    /** Index of the selected record in the list, or -1. */
    int selectedIndex = -1;

    /**
     * Filled by loadWorkoutItems in onCreate, before setupViews hands it to the list adapter.
     */
    ArrayList<CounterState> workoutItems = new ArrayList<>();

    /**
     * Taken from slot 2 of the array returned by computePageInfo; it stays 0 when no valid index
     * was passed, and getTitle formats it.
     */
    int totalSteps;

    /**
     * Taken from slot 4 of the same page-info array, and also used in the title.
     */
    int totalMinutes;

    /**
     * Created in onCreate and cleared of pending messages in onDestroy; message 10 retries the
     * start, 11 shows the location dialog and 32769 carries download progress in arg1.
     */
    private WeakHandler<WorkoutStartFragment> messageHandler = null;
    private WeakActionReceiver<WorkoutStartFragment> statusReceiver = null;
    private boolean destroyed = false;
    /**
     * Set when the location-settings check was handed off, so that onResume runs tryStartWorkout
     * once more and then clears the flag.
     */
    private boolean pendingLocationRetry = false;
    boolean hasStepSensor = false;
    /**
     * Set true by the start button and false by the plus button, then passed through to
     * WorkoutActivity.launchWorkout.
     */
    boolean openedFromShortcut = false;

    // --- Permission state ---
    long lastPermissionRequest = 0L;
    /**
     * Alternates the permission path: the first failed check shows LocationSettingsDialog, the
     * next one requests the permission. Each button click resets it to false.
     */
    boolean rationaleShown = false;
    private static final int REQUEST_LOCATION = 1;
    private static final int STAGE_IDLE = 0;
    private static final int STAGE_REQUESTED = 1;
    private static final int STAGE_DENIED = 2;
    private static final int STAGE_PERMANENTLY_DENIED = 3;
    /**
     * Static, so the stage is shared by every instance in the process and survives fragment
     * recreation; onAction moves it to STAGE_DENIED and onRequestPermissionsResult moves DENIED on
     * to PERMANENTLY_DENIED.
     */
    private static int permissionStage = STAGE_IDLE;

    // --- Layout and lifecycle ---

    private void bindViews(View root) {
        // All lookups are made on the inflated root from onCreateView; setupViews and showState
        // dereference these fields, so this must run first.
        unitLabel = (TextView) root.findViewById(2131363120);
        unitGroup = (RadioGroup) root.findViewById(2131363923);
        workoutList = (RecyclerView) root.findViewById(2131363956);
        plusButton = (ImageView) root.findViewById(2131362815);
        startButton = (FloatingActionButton) root.findViewById(2131362814);
        bannerImage = (ImageView) root.findViewById(2131363466);
        settingsButton = (FloatingActionButton) root.findViewById(2131362809);
        tipText = (TextView) root.findViewById(2131364664);
        stepsGroup = (Group) root.findViewById(2131362883);

        hintText = (TextView) root.findViewById(2131364371);
        rootLayout = (ConstraintLayout) root.findViewById(2131363938);
        resultGroup = (Group) root.findViewById(2131362884);
        progressBar = (ProgressBar) root.findViewById(2131362751);
        progressText = (TextView) root.findViewById(2131364541);
        ((RadioButton) root.findViewById(2131363867)).setButtonDrawable(
                android.R.color.transparent);
        ((RadioButton) root.findViewById(2131363868)).setButtonDrawable(
                android.R.color.transparent);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new WeakHandler<>(this);
        destroyed = false;
        Context context = getContext();
        Bundle args = getArguments();
        // The argument read defaults to -1, so a missing key or an out-of-range index leaves
        // selectedWorkout null and the list empty.
        List<Session> records = StepHelper.getCurrentDayRecords(context);
        workoutItems.clear();
        // This result drives the options menu, the forced first count in loadWorkoutItems, the
        // banner image and which branch the start button takes.
        hasStepSensor = StepHelper.alwaysTrue(context, false);

        if (records.size() > 0 && args != null) {
            int index = args.getInt(StringDecoder.decode("", ""), -1);
            if (index >= 0 && index < records.size()) {
                selectedWorkout = records.get(index);
                // The index is passed 1-based; for example, index 2 of three records asks for page
                // 3, and slots 2 and 4 of the result feed the title counts.
                int[] pageInfo = StepHelper.computePageInfo(
                        context, index + 1, records);
                totalSteps = pageInfo[2];
                totalMinutes = pageInfo[4];
                loadWorkoutItems();
                selectedIndex = index;
            }
        }

        setHasOptionsMenu(hasStepSensor);

        // Register local broadcast receiver
        statusReceiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(context).registerReceiver(statusReceiver, filter);
        // Despite the name, this may ask the launcher to pin a shortcut, based on two stored
        // counters.
        showReviewPromptIfNeeded();
    }

    private void loadWorkoutItems() {
        workoutItems.clear();
        // Builds one item per non-zero option count in order. With options {0,3,0,2} and no step
        // sensor, two items result: slot 1, which is ready, and slot 3, which is not.
        int[] counts = {
                selectedWorkout.getFirstOption(),
                selectedWorkout.getSecondOption(),
                selectedWorkout.getThirdOption(),
                selectedWorkout.getFourthOption()
        };

        if (hasStepSensor) {
            // With the sensor present, slot 0 is forced to 4, so the first item is always added.
            counts[0] = 4;
        }

        for (int i = 0; i < counts.length; i++) {
            if (counts[i] != 0) {
                CounterState item = new CounterState();
                item.setCachedStart(counts[i]);
                item.setReady(true);

                switch (i) {
                    case 0:
                        item.setIndex(2131231811);
                        item.setCachedEnd(2131887732);
                        break;
                    case 1:
                        item.setIndex(2131231809);
                        item.setCachedEnd(2131887724);
                        break;
                    case 2:
                        item.setIndex(2131231808);
                        item.setCachedEnd(2131887723);
                        break;
                    case 3:
                        item.setIndex(2131231788);
                        item.setCachedEnd(2131886384);
                        // Overrides the setReady(true) above, so the fourth slot is the only item
                        // marked not ready.
                        item.setReady(false);
                        break;
                }
                workoutItems.add(item);
            }
        }
    }

    private void initHelpers(Context context) {
    }

    private void setupViews() {
        Context context = getContext();
        ItemListAdapter adapter = new ItemListAdapter(context, workoutItems);
        workoutList.setAdapter(adapter);

        // An orientation of 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        workoutList.setLayoutManager(layoutManager);

        // Checking the radio group before attaching the listener keeps this first sync from
        // writing the preference or logging; later syncs in onResume and onAction do fire the
        // listener whenever the checked button changes.
        syncUnitSelection(context);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The second radio button means true; the result is stored, shown in unitLabel and
                // logged with a value-dependent label.
                boolean imperial = (checkedId == 2131363868);
                StepHelper.setBooleanPref(group.getContext(), imperial);
                unitLabel.setText(getString(imperial ? 2131887479 : 2131887478));

                Context ctx = group.getContext();
                LogUtils.logFullAlt(ctx,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") +
                                StringDecoder.decode(imperial ? "" : "", imperial ? "" : ""),
                        "", null);
            }
        });

        plusButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // The banner reflects a saved flag that the start button sets on its first press, which
        // switches this to the other image.
        if (hasStepSensor) {
            boolean shown = StepUtils.getBooleanSafe(context,
                    StringDecoder.decode("", ""), false);
            if (shown) {
                bannerImage.setImageResource(2131232656);
            } else {
                bannerImage.setImageResource(2131232657);
            }
            tipText.setVisibility(View.VISIBLE);
        }

        hintText.setOnClickListener(this);
    }

    /**
     * Gates in order: an inactive plan opens container screen 7 and stops; if the setting is
     * false, the permission and then the provider are checked, and each can return early. Only
     * after all gates pass does it clear a stale launch package, reset PathTracker, launch the
     * workout and finish the activity.
     */
    private void tryStartWorkout(FragmentActivity activity) {
        if (!PlanStateTracker.getInstance(activity).isActive()) {
            ContainerActivity.start(activity, 7, AnalyticsCategory.WORKOUT_START.ordinal());
            return;
        }

        boolean metric = StepHelper.getBooleanSetting(activity);
        if (!metric) {
            if (!StepUtils.hasLocationPermission(activity)) {
                // The first failure shows the rationale dialog and marks the stage REQUESTED; a
                // second call, before any click resets the flag, requests the permission and
                // stamps the time.
                if (!rationaleShown) {
                    LocationSettingsDialog dialog = new LocationSettingsDialog(activity);
                    dialog.show();
                    permissionStage = STAGE_REQUESTED;
                    rationaleShown = true;
                } else {
                    StepUtils.requestPermissions(this, REQUEST_LOCATION);
                    lastPermissionRequest = SystemClock.elapsedRealtime();
                }
                return;
            }

            // The static flagP is set true by both location dialog buttons and by one broadcast,
            // so the retry they trigger skips the provider check.
            if (!StepHelper.flagP) {
                LocationManager locationManager =
                        (LocationManager) activity.getApplicationContext().getSystemService(
                                StringDecoder.decode("", ""));
                if (locationManager != null) {
                    boolean gpsEnabled = locationManager.isProviderEnabled(
                            StringDecoder.decode("", ""));
                    if (!gpsEnabled) {
                        // The first disabled-provider hit delegates to checkLocationSettings,
                        // which replies through message 11, and arms the onResume retry. Later
                        // hits either post message 11 directly on keyword devices or show
                        // NotificationDialog.
                        if (!pendingLocationRetry) {
                            StepHelper.checkLocationSettings(activity, messageHandler, 11);
                            pendingLocationRetry = true;
                        } else {
                            boolean needsDialog = DeviceChecks.isKeywordDevice();
                            if (needsDialog && messageHandler != null) {
                                // Attaching Boolean.TRUE makes onMessage pass true to
                                // showLocationDialog.
                                Message.obtain(messageHandler, 11, Boolean.TRUE).sendToTarget();
                            } else {
                                NotificationDialog dialog = new NotificationDialog(activity,
                                        false,
                                        StringDecoder.decode("", ""),
                                        true,
                                        StringDecoder.decode("", ""));
                                dialog.show();
                            }
                        }
                        return;
                    }
                }
            }
        }

        String music = StepHelper.getLaunchPackage(activity);
        // An empty stored package means none is set; a stored one that no longer resolves to a
        // launchable app is cleared before launch.
        if (music.length() > 0 && !StepHelper.hasLaunchableApp(activity, music)) {
            StepHelper.saveLaunchPackage(activity, "");
        }

        PathTracker.reset();
        WorkoutActivity.launchWorkout(activity, selectedIndex, metric, openedFromShortcut);
        // Finishing the host activity also ends this fragment, so no further retries run after a
        // launch.
        activity.finish();
    }

    /**
     * Both the positive button and cancel set flagP and post message 10, retrying the start
     * without the provider check. The Runnable only records a retry for onResume when the flag is
     * true.
     */
    private void showLocationDialog(boolean needsLocationPermission) {
        StepHelper.buildConfirmDialog(
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLocationPositive(dialog, which);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onLocationDismiss(dialog);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onLocationCancel(needsLocationPermission);
                    }
                });
    }

    private void onLocationPositive(DialogInterface dialog, int which) {
        StepHelper.flagP = true;
        messageHandler.sendEmptyMessage(10);
    }

    private void onLocationDismiss(DialogInterface dialog) {
        StepHelper.flagP = true;
        messageHandler.sendEmptyMessage(10);
    }

    private void onLocationCancel(boolean wasNotificationDialog) {
        // Try again when the fragment resumes
        if (wasNotificationDialog) {
            pendingLocationRetry = true;
        }
    }

    /**
     * A negative value shows the retry hint; 0 to 100 shows progress; above 100 means finished.
     * For example, 45 becomes formatPercent(0.45) and a bar at 45. Exactly 100 still counts as
     * progress.
     */
    private void updateProgress(Context context, int progress) {
        if (progress < 0) {
            showState(-1);
            return;
        }
        if (progress > 100) {
            // On finish, content is shown and the helper is dropped only if isDownloaded confirms;
            // otherwise the hint appears, so a tap on it can resume the download.
            if (fitHelper != null) {
                if (fitHelper.isDownloaded(context)) {
                    LogUtils.logFull(context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "", null);
                    showState(1);
                    fitHelper = null;
                } else {
                    showState(-1);
                }
            }
        } else {
            showState(0);
            String formatted = StepUtils.formatPercent(context, progress / 100.0f, 0);
            progressText.setText(context.getString(2131886469, formatted));
            progressBar.setProgress(progress);
        }
    }

    private void showReviewPromptIfNeeded() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ShortcutHelper.Companion helper = ShortcutHelper.Companion;

            boolean supported = helper.canRequestPinShortcut(activity);

            if (supported) {
                int workoutCount = StepUtils.getIntPref(activity,
                        StringDecoder.decode("", ""), 0);
                int promptCount = StepUtils.getIntPref(activity,
                        StringDecoder.decode("", ""), 0);

                // With promptCount 0 the first prompt needs one workout; with promptCount 1 the
                // second needs three. Each prompt increments promptCount, and a count of 2 or more
                // never matches again.
                if ((promptCount == 0 && workoutCount >= 1)
                        || (promptCount == 1 && workoutCount >= 3)) {
                    helper.requestPinShortcut(activity);
                    StepUtils.setIntPref(activity, StringDecoder.decode("", ""),
                            promptCount + 1);
                }
            }
        }
    }

    // 0: download progress, 1: content ready, otherwise: retry hint
    private void showState(int state) {
        // Exactly one of the three areas ends up visible; every other value maps to the hint.
        int stepsVisibility = View.INVISIBLE;
        int resultVisibility = View.INVISIBLE;
        int hintVisibility = View.INVISIBLE;

        switch (state) {
            case 0:
                resultVisibility = View.VISIBLE;
                break;
            case 1:
                stepsVisibility = View.VISIBLE;
                break;
            default:
                hintVisibility = View.VISIBLE;
                break;
        }
        stepsGroup.setVisibility(stepsVisibility);
        // A Group's visibility reaches its referenced views only when applied, so each group is
        // pushed onto the root layout right after it changes.
        stepsGroup.updatePreLayout(rootLayout);
        resultGroup.setVisibility(resultVisibility);
        resultGroup.updatePreLayout(rootLayout);
        hintText.setVisibility(hintVisibility);
    }

    /**
     * The same stored boolean selects both the checked radio button and the label text.
     */
    private void syncUnitSelection(Context context) {
        boolean imperial = StepHelper.getBooleanSetting(context);
        unitGroup.check(imperial ? 2131363868 : 2131363867);
        unitLabel.setText(getString(imperial ? 2131887479 : 2131887478));
    }

    // --- TitledFragment overrides ---

    @Override
    public CharSequence getTitle(Context context) {
        // Uses the locale from StepHelper so the number formatting does not depend on the view's
        // context.
        return String.format(StepHelper.getDefaultLocaleNoContext(),
                StringDecoder.decode("", ""),
                getString(2131887748, String.valueOf(totalSteps)),
                getString(2131886426, String.valueOf(totalMinutes)));
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    // --- Lifecycle callbacks ---

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A failed inflation is printed and leaves the menu as the superclass built it.
        try {
            inflater.inflate(2131623946, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558869, container, false);
        bindViews(rootView);
        // A new downloader is made for each view. A true return from startDownload means content
        // is already there, so the helper is dropped at once; otherwise progress arrives as
        // message 32769 through messageHandler, and savedInstanceState lets it pick up state saved
        // in onSaveInstanceState.
        fitHelper = new ResourceDownloader(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), 2);
        Context context = inflater.getContext();
        if (fitHelper.startDownload(context, messageHandler, savedInstanceState)) {
            fitHelper = null;
            showState(1);
        }

        initHelpers(context);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Marked before super so that onMessage ignores anything still queued; the handler's
        // callbacks and messages are then removed and the receiver unregistered.
        destroyed = true;
        super.onDestroy();
        Context context = getContext();
        messageHandler.removeCallbacksAndMessages(null);
        if (statusReceiver != null) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this one menu id is handled here; everything else goes to the superclass.
        if (item.getItemId() != 2131363688) {
            return super.onOptionsItemSelected(item);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ContainerActivity.start(activity, 2, Boolean.FALSE);
            LogUtils.logFullAlt(activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), null);
        }
        return true;
    }

    @Override
    public void onMessage(Message msg) {
        FragmentActivity activity = getActivity();
        // Messages are dropped when the fragment is detached or destroyed, since every branch
        // needs the activity.
        if (activity != null && !destroyed) {
            if (msg.what == 10) {
                tryStartWorkout(activity);
            } else if (msg.what == 11) {
                // True whenever the sender attached any Boolean, as the keyword-device branch does
                // with Boolean.TRUE; the Boolean's value itself is not read.
                boolean needsLocation = msg.obj instanceof Boolean;
                showLocationDialog(needsLocation);
            } else if (msg.what == 32769) {
                updateProgress(activity, msg.arg1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A grant posts message 10 to retry the start. On both outcomes, a stage of DENIED is
            // logged and advanced to PERMANENTLY_DENIED.
            boolean faced = StepUtils.hasLocationPermission(activity);
            if (faced) {
                messageHandler.sendEmptyMessage(10);
                if (permissionStage == STAGE_DENIED) {
                    LogUtils.logWithSuffix(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), "");
                    permissionStage = STAGE_PERMANENTLY_DENIED;
                }
            } else {
                if (permissionStage == STAGE_DENIED) {
                    LogUtils.logWithSuffix(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), "");
                    permissionStage = STAGE_PERMANENTLY_DENIED;
                }
                // If the rationale may be shown, the dialog opens with false. Otherwise timing
                // decides: with a last request at 10000 ms, a result at 10400 shows the dialog
                // with true, while one at 10150 opens app settings directly.
                boolean canAsk = ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, StringDecoder.decode("", ""));
                if (canAsk) {
                    PermissionDeniedDialog dialog = new PermissionDeniedDialog(activity,
                            false,
                            StringDecoder.decode("", ""),
                            true,
                            StringDecoder.decode("", ""));
                    dialog.show();
                } else {
                    long now = SystemClock.elapsedRealtime();
                    if (now >= lastPermissionRequest + 300) {
                        PermissionDeniedDialog dialog = new PermissionDeniedDialog(activity,
                                true,
                                StringDecoder.decode("", ""),
                                true,
                                StringDecoder.decode("", ""));
                        dialog.show();
                    } else {
                        StepUtils.openAppSettings(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();

        syncUnitSelection(context);

        // Consumes the retry armed by the location-settings path or the dialog cancel, and clears
        // it after a single attempt.
        if (pendingLocationRetry) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                tryStartWorkout(activity);
            }
            pendingLocationRetry = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the download is pending; onCreateView passes the bundle back to
        // startDownload.
        if (fitHelper != null) {
            fitHelper.saveState(outState);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // The case ids match the views bound in bindViews: settingsButton, startButton, hintText
        // and plusButton.
        switch (view.getId()) {
            case 2131362809:
                StepHelper.launchMusicApp(activity);
                LogUtils.logFullAlt(activity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), null);
                break;
            case 2131362814:
                // With the sensor, the first press records the flag and swaps the banner, then
                // resets rationaleShown so a missing permission first shows the rationale dialog.
                // Without the sensor, container screen 2 opens instead of a workout.
                if (hasStepSensor) {
                    boolean shown = StepUtils.getBooleanSafe(activity,
                            StringDecoder.decode("", ""), false);
                    if (!shown) {
                        StepUtils.saveBoolean(activity,
                                StringDecoder.decode("", ""), true);
                        bannerImage.setImageResource(2131232656);
                    }
                    openedFromShortcut = true;
                    rationaleShown = false;
                    tryStartWorkout(activity);
                    LogUtils.logFullAlt(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), null);
                } else {
                    ContainerActivity.start(activity, 2, Boolean.FALSE);
                    LogUtils.logFullAlt(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), null);
                }
                break;
            case 2131364371:
                // Tapping the hint resumes the download only while it is still pending.
                if (fitHelper != null) {
                    LogUtils.logFull(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "", null);
                    fitHelper.resumeDownload(view.getContext());
                    break;
                } else {
                    break;
                }
            default:
                break;
            case 2131362815:
                openedFromShortcut = false;
                // Counts plus-button presses. For example, the second press makes the count 2 and,
                // if a pinned shortcut already exists, stores 2 under another key.
                int count = StepUtils.getIntPref(activity,
                        StringDecoder.decode("", ""), 0) + 1;
                StepUtils.setIntPref(activity,
                        StringDecoder.decode("", ""), count);
                if (count == 2 && activity != null) {
                    ShortcutHelper.Companion helper = ShortcutHelper.Companion;
                    if (helper.hasPinnedShortcut(activity)) {
                        StepUtils.setIntPref(activity,
                                StringDecoder.decode("", ""), 2);
                    }
                }
                rationaleShown = false;
                tryStartWorkout(activity);
                LogUtils.logFullAlt(activity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), null);
                break;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Every branch except the dialog one retries the start. The first also stores true and
        // resyncs the radio group, one marks the stage DENIED first, and the last sets flagP and
        // goes through message 10.
        if (StringDecoder.decode("", "").equals(action)) {
            StepHelper.setBooleanPref(context, true);
            syncUnitSelection(context);
            tryStartWorkout(getActivity());
        } else if (StringDecoder.decode("", "").equals(action)
                || StringDecoder.decode("", "").equals(action)) {
            tryStartWorkout(getActivity());
        } else if (StringDecoder.decode("", "").equals(action)) {
            permissionStage = STAGE_DENIED;
            tryStartWorkout(getActivity());
        } else if (StringDecoder.decode("", "").equals(action)) {
            PermissionDeniedDialog dialog = new PermissionDeniedDialog(getActivity(), false,
                    StringDecoder.decode("", ""), true,
                    StringDecoder.decode("", ""));
            dialog.show();
        } else if (StringDecoder.decode("", "").equals(action)) {
            StepHelper.flagP = true;
            messageHandler.sendEmptyMessage(10);
        }
    }
}
