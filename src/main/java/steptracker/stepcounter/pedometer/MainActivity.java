/*
 * Runs the main screen of the step counter: four bottom tabs whose pages are fragments shown and
 * hidden in one container, two floating menus, the banner and the sync snack bars. onCreate must
 * call findViews, initServices, initToolbar and initTabs in that order, and only then route the
 * launch intent. Prompts are shown one at a time through checkDialogsWithFlags, which tries them
 * by flag bit, lowest first, and stops at the first one shown. dialogFlags holds that bit until
 * clearFlag releases it. Broadcasts, handler messages and lifecycle callbacks mark prompts as due
 * and call back into that chain. Purchases, Drive and Google Fit sync, and full-screen and inner
 * ads are started and tracked from here as well.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import bj.ActivityLauncher;
import bj.AdPolicy;
import bj.AnalyticsTracker;
import bj.DailyScheduler;
import app.util.EventLogger;
import app.dialog3.PermissionGuideHelper;
import app.util.LocaleUtils;
import bj.PlanUtils;
import bj.PushHelper;
import bj.RateHelper;
import util.ConfettiUtils;
import bj.StorageInfo;

import botX.mod.p.u6e6u6d6u6e7;

import cj.InviteBubble;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import ej.AlarmPermissionDialog;
import ej.EditStepsTip;
import ej.NotifySettingsDialog;
import ej.PurchaseUnavailableDialog;
import ej.StorageDialog;
import ej.SyncSnack;

import app.speech2.TtsManager;
import app.speech2.TtsPreferences;


import gi.GoogleFitHelper;
import app.config2.ResourceDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import nl.dionsegijn.konfetti.KonfettiView;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;
import pedometer.steptracker.calorieburner.stepcounter.R;

import app.fragments.BaseStateFragment;
import pi.PlanStartFragment;
import pi.PlanTodayFragment;
import pi.TabPageFragment;
import pi.TodayFragment;

import qi.StopAnimationTask;
import app.lottie.LayoutHeightListener;
import app.lottie.TabViewStyler;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.ContinueWorkoutActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.service.DriveSyncService;
import steptracker.stepcounter.pedometer.service.GoogleFitService;
import steptracker.stepcounter.pedometer.service.WorkOutService;

import wh.l_2;

import app.widget.WeakHandler;

import xi.EntrySource;
import xi.InnerAd;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config2.DateUtil;
import util.TitleHelper;

public class MainActivity extends BaseActivity implements BaseStateFragment.EventListener, WeakHandler.Callback {
    /**
     * Language code of the app locale, read in onCreate before any page is built.
     */
    public static String languageTag;
    /**
     * False from the start of onCreate. It turns true at the end of onDestroy, after the
     * receivers, handlers and dialogs are released.
     */
    public static boolean destroyed;
    /**
     * Reset to true in each onCreate. It is cleared once the rating prompt or the feedback
     * question has been shown, so showFeedbackQuery refuses to run for the rest of the process.
     */
    public static boolean feedbackAllowed = true;
    /**
     * Set when the feedback question is shown, and reset in onCreate. While it is set, both
     * showRate and showRateIfNeeded return false, so the user never sees a rating prompt and the
     * feedback question in the same run.
     */
    private static boolean feedbackShown;
    /**
     * Set by startDriveSync for a sync started from the profile screen. While it is set,
     * checkDialogsWithFlags shows nothing and updateSyncIcon spins the toolbar icon.
     * updateSyncIcon clears it once neither syncingAccount nor ActivityLauncher.isSyncing holds.
     */
    public static boolean profileSyncRunning;
    /**
     * Records whether the achievement path of showRateIfNeeded has already moved the rating
     * counter in this run. onCreate resets it, so that bump happens at most once per creation.
     */
    private static boolean achievementRateShown;
    /**
     * Weak reference set in onCreate. Static callers such as tryShowFullAd use it to reach the
     * live screen without keeping a destroyed one in memory.
     */
    public static WeakReference<MainActivity> instance;
    public static int sessionFlags;
    /**
     * Only read in this class. While it is set, showRate, showRateIfNeeded, showFeedbackQuery and
     * the SHOW_RATE broadcast all refuse to prompt.
     */
    public static boolean rateBlocked;
    /**
     * True between onResume and onPause of this screen.
     */
    public static boolean isForeground;
    /** Cleared by a fresh splash launch, before the splash opens this screen. */
    public static boolean isStart;
    /** Names of the Today page's cards and of the plan pages, for the screen-view events. */
    public static final String TAB_HOME = "today_steps";
    public static final String TAB_PLAN = "today_plan";
    public static final String TAB_EXERCISE = "today_daily";
    public static final String PAGE_PRIMARY = "plan_today";
    public static final String PAGE_HISTORY = "plan_history";
    public static final String PAGE_HOME = "plan_steps";
    /** Set by other screens and read by the Today and Settings pages. */
    public static boolean isRunning;
    /**
     * Never written in this class; getEntrySource hands it out to the Today cards.
     */
    public static boolean launchedByService;
    public static boolean adShown;
    public static boolean bannerRefreshAllowed = true;
    public static String variant;
    public static int waterFlag;
    public static int guideStage;
    public static int pendingPrompt;
    public static int firstWaterOpen;
    public static int lottieTapState;

    /** The heart-rate card's data: reloaded when cleared. */
    public static class HrState {
        public static boolean loaded;
    }

    /** 0 before the main screen was first shown, 1 while it shows, 2 once the app went to the background. */
    public static class LaunchState {
        public static int state;
    }

    /** Whether the rating prompt was shown in this process. */
    public static class RateState {
        public static boolean shown;
    }

    /** Opens the main screen over whatever is open, from a screen that finishes. */
    public static void startMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Shows the rating prompt when it is due and this screen is in front. */
    public boolean tryShowRateDialog(int source) {
        return resumed && showRateIfNeeded(this);
    }

    /** The Today page's sub-page as the page last reported it (0: the steps page). */
    public int getCurrentPage() {
        return todaySubPage;
    }

    /** Report is the second bottom tab (initTabs). */
    public int getReportTabIndex() {
        return 1;
    }

    /** Passed on by the Today cards to the pages they open: whether the service opened this screen. */
    public static boolean getEntrySource() {
        return launchedByService;
    }

    /** The week goal was just reached: the goal and new-record dialogs are due again. */
    public void refreshWeekGoal() {
        checkGoalRecord = true;
    }

    /** Shows the first due dialog of the chain, if no other is out. */
    public void showPendingDialog() {
        checkDialogs(1073741824);
    }

    /** Tries the dialogs of the given bits after the delay. */
    public void scheduleMessage(int flags, long delay) {
        mainHandler.postDelayed(() -> checkDialogsWithFlags(1073741824, flags), delay);
    }

    /** A dialog of the chain was closed: its bit no longer holds the others back. */
    public void onDialogDismissed(int flag) {
        clearFlag(flag);
    }
    /**
     * Analytics events for the bottom tabs, indexed by tab position. selectPage logs one only
     * while the plan mode is on, and only for positions 0 to 3.
     */
    private static final ri.IapEvent[] BOTTOM_TAB_EVENTS = {ri.IapEvent.IAP_BTab_1, ri.IapEvent.IAP_BTab_2,
            ri.IapEvent.IAP_BTab_3, ri.IapEvent.IAP_BTab_4};
    /**
     * Set when a remove-ads purchase succeeds and the user can still rate. showRate then takes its
     * purchase branch. That branch prompts at most once per install, guarded by
     * key_complete_remove_ads_showed_rate.
     */
    private static boolean pendingRateFromPurchase = false;
    /**
     * Reset to 0 in onCreate. It goes up by one when the first edit-steps tip shows and down by
     * one when the killed-status tip shows.
     */
    public static int editStepsTally = 0;
    /**
     * The invite bubble attached by showInviteCard. It is null while no bubble is shown, and
     * showInviteCard(null, 0) dismisses it and clears this field.
     */
    private InviteBubble inviteDialog;
    private View coverView;
    private feedback.ui.FeedbackDialog feedbackPrompt;
    ConstraintLayout rootLayout;
    private ni.FeedbackQueryDialog feedbackQueryDialog;
    private AlarmPermissionDialog alarmPermissionDialog;
    private ej.BackupGuideDialog backupGuideDialog;
    private StorageDialog storageDialog;
    /**
     * End padding for the small FAB menu, computed by computeFabOffset. The value 0 means it has
     * not been computed yet, and setSmallFabHidden computes it on first use.
     */
    private int fabPaddingEnd;
    /**
     * Counts tab selections since creation. The tab ad in selectPage only runs from the second
     * selection on, so the initial selection of tab 0 never triggers it.
     */
    private int tabSelectCount;
    /**
     * A runnable passed to each tab transaction through runOnCommit. It changes the bottom tab
     * holder's visibility only after the fragments have been swapped. onDestroy sets it to hold no
     * view, so it drops the view reference.
     */
    DelayedVisibility tabHolderVisibility;
    public TabLayout tabLayout;
    FrameLayout fragmentContainer;
    Group backgroundGroup;
    public TabViewStyler tabFactory;
    private PurchaseUnavailableDialog purchaseErrorDialog;
    /**
     * True between onResume and onPause. checkDialogsWithFlags and most of the prompts it calls
     * return at once while this is false.
     */
    boolean resumed = false;
    /**
     * The check* flags mark a prompt as due. Each show method clears its own flag when it runs, so
     * one trigger leads to at most one attempt. onResume sets checkGoalRecord and checkAchievement
     * back to true every time.
     */
    boolean checkWebGuide = true;
    boolean checkGoalRecord = true;
    boolean checkPrivacyPrompt = true;
    boolean checkDailyReport = false;
    boolean checkNotifyPrompt = true;
    boolean checkLowStorage = false;
    boolean checkBackupGuide = false;
    boolean checkAchievement = true;
    /**
     * True until the Today page reports that it has started. Until then the trigger methods only
     * set their flag and the water guide stays off. The TODAY_FRAGMENT_STARTED broadcast clears it
     * and runs the whole chain once.
     */
    boolean tabsFirstLoad = true;
    /**
     * Set whenever a Drive sync starts. The next checkDialogsDelayed or checkDialogsLater call
     * consumes it and waits 2000 ms instead of 200 ms.
     */
    static boolean driveSyncStarted = false;
    SystemStatusReceiver statusReceiver = null;
    LocalActionReceiver actionReceiver = null;
    FloatingActionMenu fabMenu = null;
    FloatingActionMenu fabMenuSmall = null;
    FloatingActionButton badgesFab = null;
    FloatingActionButton historyFab = null;
    FloatingActionButton resetFab = null;
    FloatingActionButton quitFab = null;
    FloatingActionButton badgesFabSmall = null;
    FloatingActionButton historyFabSmall = null;
    FloatingActionButton resetFabSmall = null;
    FloatingActionButton quitFabSmall = null;
    /**
     * The last daily report or goal dialog that was shown. isDialogShowing, dismissDialogs and the
     * back key check whether it is still showing.
     */
    androidx.appcompat.app.AlertDialog currentDialog = null;
    billing3.BillingManager billingManager = billing3.BillingManager.getInstance();
    /**
     * Last billing outcome. The values are 0 before any result, 1 when the purchase query failed,
     * 2 when the product query failed, 3 when the purchase failed, 10 when purchases loaded, 200
     * when product details loaded, 300 when the purchase completed and -100 when the connection
     * failed. Only values above 0 allow purchaseRemoveAds to start a flow or onResume to query
     * again.
     */
    int purchaseState = 0;
    LinearLayout snackContainerBottom = null;
    LinearLayout snackContainerTop = null;
    SyncSnack snackBottom = null;
    SyncSnack snackTop = null;
    LinearLayout bottomContainer = null;
    Toolbar toolbar = null;
    ImageView syncIcon = null;
    Animation syncRotation = null;
    androidx.appcompat.app.ActionBar actionBar = null;
    View bottomTabHolder = null;
    /**
     * The visibility that restoreBannerVisibility gives back to the banner. refreshMenuState sets
     * it to GONE (8) once ads are removed, so later restores keep the banner hidden.
     */
    int bannerVisibility = 0;
    public qi.BottomLayoutListener layoutListener = null;
    public ArrayList<TabPageFragment> pageFragments = null;
    /**
     * True while a purchase chosen by the user is in flight, set by purchaseRemoveAds or by the
     * retry button. onPurchaseResult uses it to decide between the failure dialog and the rating
     * prompt, then resets it.
     */
    boolean retryPurchase = false;
    /**
     * Set when a Drive sign-out starts and cleared when it completes or when the
     * CLEAR_MAIN_SYNC_STATUS broadcast arrives. It counts as syncing for the sync icon and blocks
     * the backup re-guide.
     */
    public boolean syncingAccount = false;
    /** Set by the settings tab when its backup row starts a backup; cleared with the sync result. */
    public boolean backupInProgress;
    /** The store update flow that the settings tab's update row starts (app.guide.TextFormatter.start). */
    public app.update.UpdateFlowController stepData = new app.update.UpdateFlowController();
    private final int zeroValue;
    /**
     * The daily schedule check, posted 1000 ms after onCreate. onDestroy removes it if it has not
     * run yet.
     */
    Runnable dailyInitRunnable;
    /**
     * The pending full-ad check posted on the tab layout by scheduleFullAdCheck. It is null while
     * none is queued.
     */
    Runnable fullAdRunnable;
    /**
     * True from onCreate until the end of the first onResume. onNewIntent skips
     * refreshAchievements while it is set, because initServices has just done the same.
     */
    private boolean justCreated;
    /**
     * Allows one rating attempt in showRate per creation, or per successful purchase. showRate
     * clears it, and handler message 40 waits while it is still set.
     */
    private boolean rateFromOnCreate;
    /**
     * The tab the user last moved to. selectPage tries a full ad when the user moves to a
     * different tab. Code that jumps to a tab clears this field first, so the jump just records
     * the new tab without trying an ad.
     */
    private Integer pendingTabPage;
    GoogleFitHelper googleFitHelper;
    /**
     * Set by the back key before it returns to tab 0. The selectPage call that follows consumes
     * it, so that switch neither tries an ad nor records a tab.
     */
    private boolean skipNextTabSelect;
    public InnerAd innerAds;
    KonfettiView ribbonView;
    SoundPool soundPool;
    /**
     * Handler whose messages end up in handleMessage. It is created in onCreate, before
     * initServices posts to it, and emptied in onDestroy.
     */
    public WeakHandler<MainActivity> mainHandler;
    public LayoutHeightListener heightListener;
    wh.h_2 funnyPopup;
    FrameLayout funnyContainer;
    /**
     * Bit of the chain prompt that is currently out, or 0. Any value above 0 makes
     * checkDialogsWithFlags return at once until clearFlag removes the bit. clearFlag(-1) clears
     * every bit.
     */
    private int dialogFlags;
    /**
     * Number of chain prompts shown by this instance. The first edit-steps tip shows only while it
     * is still 0.
     */
    private int dialogCount;
    /**
     * Set by the REFRESH_PLAN broadcast. It stays set until refreshPlanPage can swap the first
     * page, which it cannot do while the fragment state is saved.
     */
    private boolean refreshPlanPending;
    ui.IabHelper iabHelper;
    /**
     * Set by onKilledStatus and consumed by showKillGuide. The WORKOUT_SHOW_FIX broadcast cancels
     * it.
     */
    private boolean killGuidePending;
    /**
     * True while the daily report dialog is up. It blocks a second report, keeps the banner hidden
     * in onResume, and handleLaunchIntent resets it.
     */
    private boolean dialogOpen;
    ResourceDownloader imageDownloader;
    /**
     * The tab index restored from the saved state, or -1 for none. onResume selects it once and
     * then resets it, unless an overlay guide is active.
     */
    int savedTabIndex;
    /**
     * True when the screen was created without saved state. Only then does onCreate route the
     * launch intent.
     */
    private boolean freshStart;
    /**
     * Decided anew in each onResume. It is false when a running workout was just resumed and the
     * user is being sent to the workout screen, which keeps the chain silent.
     */
    private boolean canCheckDialogs;
    mf.a_2.d_2 backPressCloser;
    boolean skipTabEvent;
    /**
     * Default banner background, used for every tab except the special plan pages handled in
     * updateBannerBackground.
     */
    int bannerBackground;
    /**
     * Last full-screen state reported by the Today page. onResume hides the banner while it is set
     * and sub-page 1 is showing.
     */
    private boolean todayFullScreen;
    private int todaySubPage;
    /**
     * 1 until logDailyOpen has logged once, then 2, so the daily-open analytics run once per
     * instance.
     */
    private int todayStatsStage;
    /**
     * Counts selectPage calls since onCreate. Coming back to tab 0 re-runs the dialog chain only
     * from the second call on, which skips the initial selection.
     */
    private int tabSwitchCount;
    /**
     * webGuideShown and killGuideShown keep the two permission guides apart: whichever shows first
     * in a run makes the other one skip.
     */
    private boolean webGuideShown;
    private boolean killGuideShown;
    /**
     * Lets requestActivityPermission act once. onDestroy, the NOTIFY_REG_FAIL broadcast and the
     * permission broadcasts set it again so that the request can be repeated.
     */
    private boolean permissionCheckPending;
    /**
     * Set when the user is sent to the app settings. The next time requestActivityPermission finds
     * the permission granted, it sends the data request broadcast.
     */
    private boolean permissionRequestPending;
    private boolean activityPermissionRequested;
    /**
     * Set when the sync after install starts from the chain, and cleared in onResume. While it is
     * set, the WEB_GUIDE_READY broadcast is ignored.
     */
    private boolean profileSyncPending;
    private ej.ActivityPermissionDialog activityPermissionDialog;
    /**
     * Set when the user is sent to the app settings for the activity permission.
     * checkActivityPermissionOnResume reads it once on the way back.
     */
    private boolean showPermissionRationale;
    /**
     * Turned off by checkFirstNotify when notifications were found on. It keeps the notification
     * prompt and delayNotifyCheck idle for this instance.
     */
    private boolean notifyCheckEnabled;
    private boolean notifyRequestedThisRun;
    /**
     * Makes the notification prompt try once per instance, whatever the outcome.
     */
    private boolean notifyChecked;
    /**
     * The edit-steps tips need editStepsReady, set by the EDIT_STEPS_VIEW_READY broadcast, and
     * editStepsEnabled, set by message 42, which initServices posts after 1000 ms.
     */
    boolean editStepsReady;
    boolean editStepsEnabled;
    boolean editStepsFirstShown;
    boolean killTipPending;

    /**
     * Field defaults. The values that matter are: savedTabIndex -1 for no saved tab,
     * permissionCheckPending true so the first chain pass may ask for the activity permission,
     * todayStatsStage 1, and notifyCheckEnabled true until checkFirstNotify decides otherwise.
     */
    public MainActivity() {
        zeroValue = 0;
        dailyInitRunnable = null;
        fullAdRunnable = null;
        justCreated = false;
        rateFromOnCreate = false;
        pendingTabPage = null;
        googleFitHelper = null;
        skipNextTabSelect = false;
        innerAds = null;
        ribbonView = null;
        soundPool = null;
        mainHandler = null;
        funnyPopup = null;
        funnyContainer = null;
        dialogFlags = 0;
        dialogCount = 0;
        refreshPlanPending = false;
        iabHelper = null;
        killGuidePending = false;
        dialogOpen = false;
        imageDownloader = null;
        savedTabIndex = -1;
        freshStart = true;
        canCheckDialogs = false;
        backPressCloser = null;
        skipTabEvent = false;
        bannerBackground = R.drawable.bg_ad_native_banner_gray;
        todayFullScreen = false;
        todaySubPage = 0;
        todayStatsStage = 1;
        tabSwitchCount = 0;
        webGuideShown = false;
        killGuideShown = false;
        permissionCheckPending = true;
        permissionRequestPending = false;
        activityPermissionRequested = false;
        profileSyncPending = false;
        activityPermissionDialog = null;
        showPermissionRationale = false;
        notifyCheckEnabled = true;
        notifyRequestedThisRun = false;
        notifyChecked = false;
        editStepsReady = false;
        editStepsEnabled = false;
        editStepsFirstShown = false;
        killTipPending = false;
    }

    /**
     * Routes a launch or new intent to a page. bundle_key_reason packs a type in bits 8-11 and a
     * detail in the low byte: 0x100 goal notice, 0x200 water reminder, 0x300 plan page, 0x400
     * achievement, 0x500 goal and record check. For example, reason 0x402 (1026) gives type 1024
     * and achievement type 2. Page jumps are posted to the tab layout, so they run after the
     * current callback returns.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A routed intent means any daily report dialog from before is no longer counted as open.
        dialogOpen = false;
        String action = intent.getAction();
        int reason = intent.getIntExtra("bundle_key_reason", 0);
        HorizontalScrollView tabs;
        Runnable runnable;
        // Entry from the notification settings action: the water guide is dismissed and the
        // settings page opens on tab 3.
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            tabs = tabLayout;
            runnable = new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.dismissWaterGuide();
                    MainActivity.this.openSettingsPage(EntrySource.NOTIFICATION);
                }
            };
            tabs.post(runnable);
        } else if (!intent.getBooleanExtra("key_from_reminder", false)) {
            if (intent.getBooleanExtra("key_from_reminder_daily_exercise", false)) {
                if (intent.getBooleanExtra("KEY_IS_FROM_NOTIFICATION", false)) {
                    bj.LogHelper.get().d("MainActivity-", "\u70b9\u51fb daily \u901a\u77e5");
                    AnalyticsTracker.event(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1",
                            "\u70b9\u51fbdaily-exercise\u63d0\u9192", null);
                }
                tabs = tabLayout;
                if (tabs != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.dismissWaterGuide();
                            // pendingTabPage is cleared so that selectPage records this jump to
                            // tab 0 without trying a full ad.
                            MainActivity.this.pendingTabPage = null;
                            MainActivity.selectTab(MainActivity.this.tabLayout, 0);
                            MainActivity.this.openDailyCard();
                        }
                    };
                    tabs.post(runnable);
                }
            } else {
                int type = reason & 0xf00;
                if (type == 256) {
                    ActivityLauncher.openGoalNotice(this, 0, 1);
                    AnalyticsTracker.event(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1",
                            "\u70b9\u51fb\u5373\u5c06\u8fbe\u6807", null);
                } else if (type == 512) {
                    // Water reminder: its notification, id 8, is removed before any routing.
                    NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                    if (notificationManager != null) {
                        notificationManager.cancel(8);
                    }
                    // Detail 1 selects the water tab, detail 2 also opens the water page. Both
                    // then run the water guide check (bit 8), but only while the water reminder is
                    // on.
                    int waterAction = reason & 0xff;
                    if (tabLayout != null && ActivityLauncher.isWaterReminderOn(this, null)) {
                        HorizontalScrollView waterTabs;
                        Runnable waterRunnable;
                        if (waterAction != 1) {
                            if (waterAction == 2) {
                                waterTabs = tabLayout;
                                waterRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.showWaterPage(true);
                                    }
                                };
                                waterTabs.post(waterRunnable);
                            }
                        } else {
                            waterTabs = tabLayout;
                            waterRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.showWaterPage(false);
                                }
                            };
                            waterTabs.post(waterRunnable);
                        }
                        if (1 == waterAction || 2 == waterAction) {
                            checkDialogsDelayed(8);
                        }
                    }
                } else if (type != 768) {
                    if (type != 1024) {
                        if (type == 1280) {
                            // Type 1280 only runs the chain up to bit 1024 after the usual delay.
                            checkDialogsDelayed(1024);
                        }
                    } else {
                        // The low byte carries the achievement type, which is passed on to
                        // openAchievement and appended to the analytics label.
                        int achievementType = reason & 0xff;
                        AnalyticsTracker.event(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1",
                                "\u70b9\u51fb\u6210\u5c31" + achievementType, null);
                        HorizontalScrollView achievementTabs = tabLayout;
                        if (achievementTabs != null) {
                            achievementTabs.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.dismissWaterGuide();
                                    MainActivity.this.openAchievement(achievementType);
                                }
                            });
                        }
                    }
                } else {
                    // Type 768: the plan page on tab 0, moved to its pending inner page.
                    tabs = tabLayout;
                    if (tabs != null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.dismissWaterGuide();
                                MainActivity.this.showTodayPlanPage();
                            }
                        };
                        tabs.post(runnable);
                    }
                }
            }
        }
        // Desktop shortcut, or bundle_key_main_from 1. shortcutIndex is a 1-based record index: 3
        // with five records opens ContainerActivity at index 2. A value of 0, or one past the end
        // of the list, falls back to the plan page.
        if (TextUtils.equals(intent.getAction(), "android.intent.action.CREATE_SHORTCUT")
                || intent.getIntExtra("bundle_key_main_from", 0) == 1) {
            List<model.DailyRecord> records = PlanUtils.getRecords(this, PlanUtils.getPlanId(this));
            int shortcutIndex = model.DailyRecord.shortcutIndex;
            if (shortcutIndex > 0 && shortcutIndex <= records.size()) {
                ContainerActivity.start(this, 1, model.DailyRecord.shortcutIndex - 1);
            } else {
                HorizontalScrollView planTabs = tabLayout;
                if (planTabs != null) {
                    planTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.dismissWaterGuide();
                            MainActivity.this.showTodayPlanPage();
                        }
                    });
                }
            }
            AnalyticsTracker.log(this, "tracker\u9875", "\u684c\u9762\u5feb\u6377\u65b9\u5f0f", "");
        }
    }

    /**
     * Starts DriveSyncService with from set to FROM_LOST. driveSyncStarted makes the next dialog
     * check wait 2000 ms, as startDriveSync does.
     */
    private void startDriveSyncAfterLoss() {
        driveSyncStarted = true;
        app.backup.GoogleSignInHelper.getInstance(this);
        Intent intent = new Intent(this, DriveSyncService.class);
        intent.putExtra("from", "FROM_LOST");
        startService(intent);
    }

    /**
     * Chain bit 2. While the report is shown, adEnabled is off and the banner is gone. Dismissing
     * it turns both back, clears bit 2, and tries bits 4 and 8 (flags 12) after the usual delay.
     */
    private void showDailyReportDialog() {
        try {
            (currentDialog = new ej.DailyReportDialog(this)).setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    BaseActivity base = MainActivity.this;
                    base.adEnabled = false;
                    LinearLayout banner = base.adContainer;
                    if (banner != null) {
                        banner.setVisibility(8);
                    }
                }
            });
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MainActivity.this.dialogOpen = false;
                    MainActivity activity = MainActivity.this;
                    activity.adEnabled = true;
                    activity.clearFlag(2);
                    MainActivity.this.restoreBannerVisibility();
                    MainActivity.this.checkDialogsDelayed(12);
                }
            });
            currentDialog.show();
            // Set only after show returns; an exception from show leaves it false and is logged.
            dialogOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the first tab's page (Today, plan start or plan today) shows an inner card other
     * than index 0 and has at least two cards. Any other page type, or an empty list, gives false.
     */
    private boolean isOnTodaySubPage() {
        ArrayList<TabPageFragment> pages = pageFragments;
        boolean onSubPage = false;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            if (first instanceof TodayFragment) {
                TodayFragment today = (TodayFragment) first;
                List cards = today.getCards();
                if (today.getCurrentPage() == 0 || cards == null || cards.size() < 2) {
                    return onSubPage;
                }
            } else if (first instanceof PlanStartFragment) {
                PlanStartFragment planStart = (PlanStartFragment) first;
                List cards = planStart.getCards();
                if (planStart.getCurrentPage() == 0 || cards == null || cards.size() < 2) {
                    return onSubPage;
                }
            } else {
                if (!(first instanceof PlanTodayFragment)) {
                    return onSubPage;
                }
                PlanTodayFragment planToday = (PlanTodayFragment) first;
                List cards = planToday.getCards();
                if (planToday.getCurrentPage() == 0 || cards == null || cards.size() < 2) {
                    return onSubPage;
                }
            }
            onSubPage = true;
        }
        return onSubPage;
    }

    /**
     * Does nothing before initServices has created the helper, or while an authorization is
     * already in progress.
     */
    private void applyFitAuthorizing(boolean connect) {
        GoogleFitHelper helper = googleFitHelper;
        if (helper != null && !helper.authorizing) {
            if (connect) {
                helper.connect();
            } else {
                helper.disconnect();
            }
        }
    }

    /**
     * Closes both FAB menus first. The step reset runs only from the positive button of the
     * confirmation.
     */
    private void confirmReset() {
        fabMenu.close(true);
        closeFabMenu();
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = app.util.DialogUtils.createBuilder(this);
        builder.content(R.string.reset_step_confirm_content).negativeText(R.string.btn_cancel).positiveText(R.string.reset).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                MainActivity.this.resetSteps();
            }
        });
        builder.show();
    }

    /**
     * True when the first page is scrolled to offset 0 and has at least one card. In that state
     * selectPage and onTodayPageChanged hide the large FAB menu and may show the small one.
     */
    private boolean isOnFirstTodayCard() {
        ArrayList<TabPageFragment> pages = pageFragments;
        boolean onFirst = false;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            if (first instanceof TodayFragment) {
                TodayFragment today = (TodayFragment) first;
                List cards = today.getCards();
                if (today.getScrollOffset() != 0 || cards == null || cards.size() <= 0) {
                    return onFirst;
                }
            } else if (first instanceof PlanStartFragment) {
                PlanStartFragment planStart = (PlanStartFragment) first;
                List cards = planStart.getCards();
                if (planStart.getScrollOffset() != 0 || cards == null || cards.size() <= 0) {
                    return onFirst;
                }
            } else {
                if (!(first instanceof PlanTodayFragment)) {
                    return onFirst;
                }
                PlanTodayFragment planToday = (PlanTodayFragment) first;
                List cards = planToday.getCards();
                if (planToday.getScrollOffset() != 0 || cards == null || cards.size() <= 0) {
                    return onFirst;
                }
            }
            onFirst = true;
        }
        return onFirst;
    }

    /**
     * Ends the backup mark first. A failure is not reported while the profile still needs setup.
     * The bottom snack bar is created in initServices, so before that nothing is shown.
     */
    private void showSyncResult(boolean success, int source, boolean auto, String action) {
        backupInProgress = false;
        if (!success && ActivityLauncher.needsProfileSetup(this)) {
            return;
        }
        SyncSnack snack = snackBottom;
        if (snack != null) {
            snack.show(success, source, auto, action);
        }
    }

    /**
     * Called from onResume. Nothing happens when the ad-direct setting is on or ads are off, and i
     * is called only when s() holds and x(null) returns 2.
     */
    private void preloadFullAd() {
        if (!gi.SettingsChecker.isAdDirect(this) && !AdPolicy.isAdsOff(this)) {
            l_2 fullAd = l_2.p(this);
            if (fullAd.s() && fullAd.x(null) == 2) {
                fullAd.i(this);
            }
        }
    }

    /**
     * Only top-level fragments are searched, and each of the two dialog fragment types is closed
     * through its own dismissDialog.
     */
    private void dismissFeatureDialogs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof oi.GoalQueryFragment) {
                    ((oi.GoalQueryFragment) fragment).dismissDialog();
                }
                if (fragment instanceof oi.NewFeatureFragment) {
                    ((oi.NewFeatureFragment) fragment).dismissDialog();
                }
            }
        }
    }

    /**
     * The top snack bar is created on first use, in the container found by findViews.
     */
    private void showTopSnack(boolean success, int source, String action) {
        if (snackTop == null) {
            snackTop = new SyncSnack(snackContainerTop);
        }
        SyncSnack snack = snackTop;
        if (snack != null) {
            snack.show(success, source, false, action);
        }
    }

    /**
     * Free space is measured on a worker thread. When it is below the configured minimum, message
     * 37 goes to the main thread, which sets checkLowStorage and tries the chain up to bit 4096.
     */
    private void checkInternalStorage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                float freeSpace = new StorageInfo().getFreeSpace();
                if (freeSpace < gi.SettingsChecker.getMinFreeSpace(MainActivity.this)) {
                    MainActivity.this.mainHandler.sendEmptyMessage(37);
                    AnalyticsTracker.log(MainActivity.this, "\u5185\u90e8\u7a7a\u95f4\u68c0\u6d4b",
                            "\u9996\u9875\u68c0\u6d4b\u70b9", "" + freeSpace);
                }
            }
        }).start();
    }

    /**
     * Hides the confetti view. A running stream is stopped with stopGracefully, so particles
     * already shown fade out.
     */
    private void hideRibbon() {
        View ribbon = ribbonView;
        if (ribbon != null) {
            ribbon.setVisibility(4);
        }
        KonfettiView konfetti = ribbonView;
        if (konfetti != null && konfetti.isActive()) {
            ribbonView.stopGracefully();
        }
    }

    /**
     * Shows the full screen ad when it is ready; with cancelOnly set, only cancels the pending check.
     */
    private boolean showFullAdIfReady(boolean cancelOnly) {
        // Returns true when s() holds and the gates below pass. It does so whether the ad was
        // started here or, with cancelOnly, left to the caller; the FAB buttons pass this result
        // to the page they open.
        boolean adsOff = AdPolicy.isAdsOff(this);
        boolean shown = false;
        if (adsOff) {
            return false;
        }
        l_2 fullAd = l_2.p(this);
        if (fullAd.s()) {
            // With the ad-direct setting on, only being resumed is required.
            if (gi.SettingsChecker.isAdDirect(this)) {
                if (!resumed) {
                    return shown;
                }
                if (cancelOnly) {
                    cancelFullAdCheck();
                } else {
                    showPendingFullAd();
                }
            } else {
                // Otherwise the value from x(TRUE) decides. At 2 it calls i, and the ad goes ahead
                // only from 3 on, only while resumed and only on the Today tab.
                int count = fullAd.x(Boolean.TRUE);
                if (count == 2) {
                    l_2.p(this).i(this);
                }
                if (count < 3 || !resumed) {
                    return shown;
                }
                TabLayout tabs = tabLayout;
                if (tabs == null || tabs.getSelectedTabPosition() != 0) {
                    return shown;
                }
                if (cancelOnly) {
                    cancelFullAdCheck();
                } else {
                    showPendingFullAd();
                }
            }
            shown = true;
        } else {
            // When s() is false, x(FALSE) is called and false is returned.
            fullAd.x(Boolean.FALSE);
        }
        return shown;
    }

    /**
     * Limited to this package, so only this app receives it. It is sent after the activity
     * permission is granted and on event 1000.
     */
    private void requestDataBroadcast() {
        Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void initPurchaseQuery() {
        queryPurchases();
    }

    /**
     * Received by LocalActionReceiver in this class, which runs a full-ad check.
     */
    private void sendClickedBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_ACTION_CLICKED"));
    }

    /**
     * Chain bit 32768. It shows at most once per install, because key_query_feedback is stored as
     * 1 before showing, and it waits while any permission guide is visible. It sets feedbackShown,
     * which blocks the rating prompts for the rest of the run.
     */
    private Boolean showFeedbackQuery() {
        if (!resumed) {
            return Boolean.FALSE;
        }
        if (MainActivity.rateBlocked) {
            return Boolean.FALSE;
        }
        if (!feedbackAllowed) {
            return Boolean.FALSE;
        }
        if (!gi.SettingsChecker.isFeedbackQueryOn(this)) {
            return Boolean.FALSE;
        }
        if (PermissionGuideHelper.getInstance(this).hasVisibleGuide(this)) {
            return Boolean.FALSE;
        }
        if (1 == ActivityLauncher.intPref(this, "key_query_feedback", null, 0)) {
            return Boolean.FALSE;
        }
        ActivityLauncher.intPref(this, "key_query_feedback", 1, 0);
        feedbackShown = true;
        feedbackAllowed = false;
        if (!(feedbackQueryDialog = new ni.FeedbackQueryDialog(this, new ni.FeedbackQueryListener() {
            @Override
            public void onNegative() {
                // A negative answer leads to the low-rating instruction screen.
                RateHelper.source = 0;
                LowRateInstructionActivity.start(MainActivity.this, "ask", 0);
            }

            @Override
            public void onPositive() {
                // With the store app present and a stored star rating other than 5, the store
                // rating flow is tried; without the store app, the rate guide is tried. If neither
                // shows, the feedback dialog opens and RateHelper.source stays 0.
                if (bj.UserInfo.hasPlayStore(MainActivity.this)) {
                    if (ActivityLauncher.getRateStar(MainActivity.this, null) != 5) {
                        if (RateHelper.showGoogleRate(MainActivity.this, "ask")) {
                            RateHelper.source = 1;
                            AnalyticsTracker.log(MainActivity.this, "well_rate_show", "", "");
                            return;
                        }
                    }
                } else if (RateHelper.showRateGuide(MainActivity.this, "ask")) {
                    RateHelper.source = 1;
                    AnalyticsTracker.log(MainActivity.this, "well_rate_show", "", "");
                    return;
                }
                RateHelper.source = 0;
                MainActivity.this.showFeedbackDialog();
            }

            @Override
            public void onDismiss() {}
        })).isShowing()) {
            feedbackQueryDialog.show();
        }
        return Boolean.TRUE;
    }

    /**
     * Runs in onCreate after findViews, because the snack container must exist, and before
     * initTabs. It starts the billing helpers, ad setup, step settings and the Google Fit helper,
     * then posts: 8 (TTS start) now, 9 (TTS language check) at 100 ms, and 22 (auto backup) and 42
     * (edit-steps tips enabled) at 1000 ms.
     */
    private void initServices() {
        ActivityLauncher.resetSession();
        refreshAchievements();
        si.IapManager.get(this).init(this);
        (iabHelper = new ui.IabHelper(this, new ui.IabHelper.SetupListener() {
            @Override
            public void onSetupFailed() {
                Log.i("MainActivity-", "MyIabHelper setupFailed: ");
                if (-1 == ActivityLauncher.intState(MainActivity.this, "key_daily_save_pay_status", null, -1)) {
                    ActivityLauncher.intState(MainActivity.this, "key_daily_save_pay_status", 0, -1);
                }
            }
        })).setQueryListener(new ui.IabHelper.QueryListener() {
            @Override
            public void onPremiumRestored() {
                LocalBroadcastManager.getInstance(MainActivity.this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
            }

            // Tells the pages the premium state has changed, then stores the first known premium
            // state (1 or 0) once; later queries leave it as it is.
            @Override
            public void onQueryFinished() {
                LocalBroadcastManager.getInstance(MainActivity.this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
                gi.SettingsChecker.isPlanOn(MainActivity.this);
                if (-1 == ActivityLauncher.intState(MainActivity.this, "key_daily_save_pay_status", null, -1)) {
                    int payStatus = si.IapManager.get(MainActivity.this).isPremium() ? 1 : 0;
                    Log.i("MainActivity-",
                            "onQueryFinish \u5b58\u50a8\u7b2c\u4e00\u6b21\u83b7\u53d6\u7684\u4ed8\u8d39\u72b6\u6001: "
                            + payStatus);
                    ActivityLauncher.intState(MainActivity.this, "key_daily_save_pay_status", payStatus, -1);
                }
            }
        });
        ActivityLauncher.checkPayState(this);
        // Ad configuration handed to xe.a_2.c; setAdsInitialized then records that this setup has
        // run.
        xe.a_2.e_2 options = new xe.a_2.e_2();
        options.c = "https://ad.config.example/pedometer";
        options.f = gf.a_2.a(this);
        options.d = false;
        xe.a_2.c(this, options);
        gi.SettingsChecker.setAdsInitialized(this, true);
        snackBottom = new SyncSnack(snackContainerBottom);
        ActivityLauncher.initStepSettings(this);
        googleFitHelper = new GoogleFitHelper(this);
        wh.i_2.a(this);
        // The step list is loaded only when it is not ready yet, and the loader reports through
        // mainHandler.
        if (!ActivityLauncher.isStepListReady(this)) {
            app.device.DeviceUtils.log("InitStepList", "from main init false");
            gi.StepListManager.get(this).load(this, mainHandler);
            DailyScheduler.init(this);
        }
        mainHandler.sendEmptyMessage(8);
        mainHandler.sendEmptyMessageDelayed(9, 100L);
        mainHandler.sendEmptyMessageDelayed(22, 1000L);
        mainHandler.sendEmptyMessageDelayed(42, 1000L);
        chart.util.ChartUtils.init(this);
        checkInternalStorage();
    }

    /**
     * A showTime below -1, as triggerInnerAds sets it (-2), makes this send the trigger broadcast;
     * any other value shows the ad directly.
     */
    private void refreshInnerAds() {
        InnerAd ad = innerAds;
        if (ad != null) {
            if (ad.showTime < -1L) {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS"));
            } else {
                ad.show(this);
            }
        }
    }

    /**
     * Returns true when a cached workout session still exists and the user is being sent back to
     * it. That is ContinueWorkoutActivity when the workout service is not running, and the workout
     * screen otherwise. A cache whose session is gone is cleared and gives false, and so does no
     * cache at all.
     */
    private boolean resumeWorkoutIfActive() {
        long[] currentWorkout = helper.PrefsHelper.getWorkoutCache(this);
        boolean resumedWorkout = true;
        if (currentWorkout != null) {
            if (app.util.LocalDataCleaner.findSession(this, currentWorkout[0]) != null) {
                if (!ActivityLauncher.isServiceRunning(this, WorkOutService.class.getName())) {
                    // The killed status is only raised from 0 to 1; any other stored value is left
                    // alone.
                    if (ActivityLauncher.getInt(this, "key_killed_status", 0) == 0) {
                        ActivityLauncher.putInt(this, "key_killed_status", 1);
                    }
                    Intent intent = new Intent(this, ContinueWorkoutActivity.class);
                    intent.setFlags(4194304);
                    ActivityLauncher.startActivitySafely(this, intent);
                    return resumedWorkout;
                }
                WorkoutActivity.launchContinue(this, 2);
                return resumedWorkout;
            }
            helper.PrefsHelper.clearWorkoutCache(this);
        }
        return false;
    }

    /**
     * Builds the pages in tab order: first the Today or plan page chosen by replaceFirstPage, then
     * Report, Health and Settings. Fragments the manager restored under the same tag are reused.
     * The selection listener is added before the tabs, and TabLayout selects the first tab added,
     * so selectPage(0) runs inside the loop below.
     */
    private void initTabs() {
        TitleHelper.applyTo(this, tabLayout);
        tabFactory = new TabViewStyler();
        pageFragments = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        tabLayout.addOnTabSelectedListener(tabFactory);
        TabPageFragment firstPage = replaceFirstPage(fragmentManager, null);
        logTodayPageStats();
        if (firstPage instanceof PlanStartFragment) {
            // Only for the plan start page: layoutListener watches the bottom container, and
            // onDestroy removes it.
            qi.BottomLayoutListener listener = layoutListener = new qi.BottomLayoutListener();
            bottomContainer.addOnLayoutChangeListener(listener);
        }
        pi.ReportFragment reportPage = new pi.ReportFragment();
        pageFragments.add(findOrCreatePage(fragmentManager, reportPage, pi.ReportFragment.class));
        pi.HealthFragment healthPage = new pi.HealthFragment();
        pageFragments.add(findOrCreatePage(fragmentManager, healthPage, pi.HealthFragment.class));
        pi.SettingsFragment settingsPage = new pi.SettingsFragment();
        pageFragments.add(findOrCreatePage(fragmentManager, settingsPage, pi.SettingsFragment.class));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MainActivity.this.notifyPageReselected(tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.this.selectPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
        for (TabPageFragment page : pageFragments) {
            TabLayout tabs = tabLayout;
            tabs.addTab(TabViewStyler.createTab(this, tabs, page));
        }
        fabMenu.setClosedOnTouchOutside(true);
        fabMenuSmall.setClosedOnTouchOutside(true);
        // Until the menu button has been used once, both menus show an icon with a dot. The first
        // toggle of either one records the click and clears that menu's dot through
        // clearFabMenuDot.
        if (!ActivityLauncher.isButtonClicked(this, "_button_main_fab")) {
            fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_with_dot);
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762",
                            new StringBuilder().append("menu").append(opened ? "\u6253\u5f00" : "\u5173\u95ed").toString(),
                            null);
                    MainActivity.this.clearFabMenuDot(false);
                }
            });
            fabMenuSmall.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_with_dot_small);
            fabMenuSmall.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762",
                            new StringBuilder().append("menu_small").append(opened ? "\u6253\u5f00" : "\u5173\u95ed")
                            .toString(), null);
                    MainActivity.this.clearFabMenuDot(true);
                }
            });
        }
        // The padding and icon are set for the state the menu is about to enter, then the menu
        // toggles.
        fabMenuSmall.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onSmallMenuToggle(!fabMenuSmall.isOpened());
                fabMenuSmall.toggle(true);
            }
        });
        badgesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u6210\u5c31\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                // showFullAdIfReady(true) only cancels the pending check, and its result is passed
                // on to the page being opened.
                activity.openRecordsPage(activity.showFullAdIfReady(true));
            }
        });
        historyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u5386\u53f2\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openHistoryPage(activity.showFullAdIfReady(true));
            }
        });
        resetFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u91cd\u7f6e\u6309\u94ae", null);
                MainActivity.this.confirmReset();
                MainActivity.this.sendClickedBroadcast();
            }
        });
        quitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u9000\u51fa\u6309\u94ae", null);
                // Until key_quit_used is set, quitting shows a guide dialog instead; after that,
                // the button quits at once.
                if (ActivityLauncher.getBoolean(MainActivity.this, "key_quit_used", false)) {
                    MainActivity.this.doQuit(true);
                } else {
                    MainActivity.this.fabMenu.close(true);
                    MainActivity.this.closeFabMenu();
                    new ej.QuitGuideDialog(MainActivity.this).show();
                }
            }
        });
        badgesFabSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u6210\u5c31\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openRecordsPage(activity.showFullAdIfReady(true));
            }
        });
        historyFabSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u5386\u53f2\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openHistoryPage(activity.showFullAdIfReady(true));
            }
        });
        resetFabSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u91cd\u7f6e\u6309\u94ae", null);
                MainActivity.this.confirmReset();
                MainActivity.this.sendClickedBroadcast();
            }
        });
        quitFabSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.event(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u9000\u51fa\u6309\u94ae", null);
                if (ActivityLauncher.getBoolean(MainActivity.this, "key_quit_used", false)) {
                    MainActivity.this.doQuit(true);
                } else {
                    MainActivity.this.fabMenu.close(true);
                    MainActivity.this.closeFabMenu();
                    new ej.QuitGuideDialog(MainActivity.this).show();
                }
            }
        });
        // System and app-wide broadcasts: status, time zone, step list refresh, killed status,
        // service update and registration failure. Unregistered in onDestroy.
        statusReceiver = new SystemStatusReceiver();
        IntentFilter statusFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        statusFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        statusFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST");
        statusFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG");
        statusFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ONCE_KILLED");
        statusFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        statusFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_NOTIFY_REG_FAIL");
        registerReceiver(statusReceiver, statusFilter);
        // In-process broadcasts that drive the dialog chain, sync results, purchases and page
        // jumps. They are handled in LocalActionReceiver and unregistered in onDestroy.
        actionReceiver = new LocalActionReceiver();
        IntentFilter filter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_ACTION_CLICKED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_RATE_CLOSED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE");
        filter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        filter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_DATA_LOST");
        filter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_PG_CLOSED");
        filter.addAction("ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED");
        filter.addAction("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.action.SYNC_RESULT");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CLOSE_MAIN");
        filter.addAction("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM");
        filter.addAction("ACTION_LOCAL_BROADCAST_SHOW_RATE");
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX");
        filter.addAction("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounterACTION_LOCAL_BROADCAST_DAILY_INDEX_FRAGMENT_STARTED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NEW_RECORD");
        filter.addAction("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT");
        filter.addAction("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT");
        filter.addAction("ACTION_LOCAL_BROADCAST_CLEAR_MAIN_SYNC_STATUS");
        filter.addAction("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA");
        filter.addAction("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG");
        filter.addAction("ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE");
        filter.addAction("ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION");
        filter.addAction("ACTION_LOCAL_BROADCAST_REQ_ACTIVITY_PERMISSION");
        filter.addAction("ACTION_LOCAL_BROADCAST_SHOW_DAILY_PAGE");
        filter.addAction("ACTION_LOCAL_BROADCAST_EDIT_STEPS_VIEW_READY");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CLOSED_WATERGUIDE_HIGHLIGHT");
        filter.addAction("LOCALE_BROADCAST_STEPGOAL_GUIDE_SAVE_SUCCESS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_HIDE_MAIN_BANNER");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_MAIN_BANNER");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_HIDE_NEW_FEATURE_DIALOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // Needs fabMenu from findViews, and R.id.ad_layout still attached to its parent.
        adjustLayoutForScreen();
    }

    /**
     * Called in onPause. It removes the queued full-ad check but keeps fullAdRunnable, and calls
     * x(TRUE) when s() holds and ads are on.
     */
    private void pauseFullAdCheck() {
        HorizontalScrollView tabs = tabLayout;
        if (tabs != null) {
            Runnable runnable = fullAdRunnable;
            if (runnable != null) {
                tabs.removeCallbacks(runnable);
                if (!AdPolicy.isAdsOff(this)) {
                    l_2 fullAd = l_2.p(this);
                    if (fullAd.s()) {
                        fullAd.x(Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search over all fragments and their child managers; true at the first
     * DialogFragment found at any depth, false for a null manager.
     */
    private boolean hasFragmentDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof androidx.fragment.app.DialogFragment) {
                    return true;
                }
                if (fragment != null && hasFragmentDialog(fragment.getChildFragmentManager())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static entry point for other screens. It returns false when the main screen is gone, and
     * passes cancelOnly true, so the ad itself is left to the caller.
     */
    public static boolean tryShowFullAd() {
        WeakReference<MainActivity> reference = MainActivity.instance;
        if (reference != null) {
            MainActivity activity = reference.get();
            if (activity != null) {
                return activity.showFullAdIfReady(true);
            }
        }
        return false;
    }

    /**
     * The FAB menu's top padding is the fixed margin, plus the tab layout height when the plan
     * mode is on. On short screens the ad layout is removed: 1440 px at density 3 gives 480 dp,
     * below 520, so the banner goes.
     */
    private void adjustLayoutForScreen() {
        boolean planOn = gi.SettingsChecker.isPlanOn(this);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
        Log.d("Main", "screen dp height " + heightDp);
        int topMargin = resources.getDimensionPixelSize(R.dimen.today_fab_top_margin);
        int paddingTop = planOn ? topMargin + resources.getDimensionPixelSize(R.dimen.today_tab_layout_height)
                : topMargin;
        fabMenu.setPadding(fabMenu.getPaddingLeft(), paddingTop, fabMenu.getPaddingRight(), fabMenu.getPaddingBottom());
        if (heightDp < 520.0F) {
            View adLayout = findViewById(R.id.ad_layout);
            ViewParent parent = adLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adLayout);
            }
        }
    }

    /**
     * Any of these blocks the chain: a permission guide, the feedback question, the alarm dialog,
     * the last report or goal dialog, the backup guide, the water guide, or any DialogFragment in
     * the fragment tree.
     */
    private boolean isDialogShowing() {
        if (PermissionGuideHelper.getInstance(this).hasVisibleGuide(this)) {
            return true;
        }
        Dialog queryDialog = feedbackQueryDialog;
        if (queryDialog != null && queryDialog.isShowing()) {
            return true;
        }
        Dialog alarmDialog = alarmPermissionDialog;
        if (alarmDialog != null && alarmDialog.isShowing()) {
            return true;
        }
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        Dialog backupDialog = backupGuideDialog;
        if (backupDialog != null && backupDialog.isShowing()) {
            return true;
        }
        if (pi.WaterFragment.guideShowing) {
            return true;
        }
        return hasFragmentDialog(getSupportFragmentManager());
    }

    /**
     * Marks the achievement as due. Before the Today page has started, only the flag is set, and
     * the full chain run from TODAY_FRAGMENT_STARTED picks it up. After that, bits 1 to 2048 are
     * tried now.
     */
    private void triggerAchievementCheck() {
        checkAchievement = true;
        if (!tabsFirstLoad) {
            checkDialogs(2048);
        }
    }

    /**
     * True when the first page's first visible card is index 0. It gives -1, and so false, for no
     * page or another page type.
     */
    private boolean isTodayCardAtStart() {
        ArrayList<TabPageFragment> pages = pageFragments;
        int firstVisible;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            if (first instanceof TodayFragment) {
                firstVisible = ((TodayFragment) first).getFirstVisible();
            } else if (first instanceof PlanStartFragment) {
                firstVisible = ((PlanStartFragment) first).getFirstVisible();
            } else if (first instanceof PlanTodayFragment) {
                firstVisible = ((PlanTodayFragment) first).getFirstVisible();
            } else {
                firstVisible = -1;
            }
        } else {
            firstVisible = -1;
        }
        return firstVisible == 0;
    }

    /**
     * Marks the backup guide as due; after the Today page has started, bits 1 to 8192 are tried
     * now.
     */
    private void triggerBackupGuide() {
        checkBackupGuide = true;
        if (!tabsFirstLoad) {
            checkDialogs(8192);
        }
    }

    /**
     * Chain bit 2048. The flag is consumed even when nothing is new; an achievement index of 0 or
     * more opens GetAchievementActivity.
     */
    private boolean showAchievement() {
        if (!resumed) {
            return false;
        }
        if (checkAchievement) {
            checkAchievement = false;
            int achievement = a3.AchievementChecker.getNewAchievement(this);
            if (achievement >= 0) {
                GetAchievementActivity.startAchievement(this, achievement);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until showPurchaseUnavailable has created the dialog, or while it is already
     * showing.
     */
    private void showPurchaseErrorDialog() {
        Dialog dialog = purchaseErrorDialog;
        if (dialog != null && !dialog.isShowing()) {
            purchaseErrorDialog.show();
        }
    }

    /**
     * Tries only bit 16, and does so even before the Today page has started.
     */
    private void triggerWebGuide() {
        checkWebGuide = true;
        checkDialogsWithFlags(1073741824, 16);
    }

    /**
     * Chain bit 8192. It consumes checkBackupGuide, and the guide shows only when
     * hi.BackupGuide.shouldShow agrees.
     */
    private boolean showBackupGuide() {
        if (!resumed) {
            return false;
        }
        if (checkBackupGuide) {
            checkBackupGuide = false;
            if (hi.BackupGuide.shouldShow(this) && !(backupGuideDialog = new ej.BackupGuideDialog(this)).isShowing()) {
                backupGuideDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the given bits from dialogFlags. For example, dialogFlags 512 with clearFlag(512)
     * becomes 0.
     */
    private void clearFlag(int flag) {
        dialogFlags = ~flag & dialogFlags;
    }

    /**
     * Only while tab 0 is selected; otherwise the request is dropped. The given bits are tried
     * after 200 ms, or after 2000 ms once following a Drive sync start.
     */
    private void checkDialogsDelayed(int flags) {
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 0) {
            long delay = 200L;
            if (driveSyncStarted) {
                driveSyncStarted = false;
                delay = 2000L;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.checkDialogsWithFlags(1073741824, flags);
                }
            }, delay);
        }
    }

    /**
     * Chain bit 256. The flag stays set until cf.c_2.j returns something other than -1, so the
     * notice is tried again on later passes.
     */
    private boolean showPrivacyNotice() {
        if (!checkPrivacyPrompt) {
            return false;
        }
        boolean shown = xe.a_2.i(this,
                "\"" + getString(R.string.more) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\"", false);
        if (cf.c_2.j(this) != -1) {
            checkPrivacyPrompt = false;
        }
        return shown;
    }

    /**
     * Marks both the kill guide (bit 64) and the killed-status edit-steps tip (bit 131072) as due.
     * Only bits up to 64 are tried now; the tip waits for a later pass.
     */
    private void onKilledStatus() {
        killGuidePending = true;
        killTipPending = true;
        if (!tabsFirstLoad) {
            checkDialogs(64);
        }
    }

    /**
     * Marks the storage dialog as due; after the Today page has started, bits 1 to 4096 are tried
     * now.
     */
    private void triggerStorageCheck() {
        checkLowStorage = true;
        if (!tabsFirstLoad) {
            checkDialogs(4096);
        }
    }

    /**
     * Chain bit 65536. It needs: resumed, no chain prompt shown earlier by this instance, the
     * edit-steps view ready, the enable message, and tab 0. The flag and the stored key make it
     * once per run and once per install. The key is stored before the remote switch is read, so
     * while that switch is off the tip is used up without showing.
     */
    private boolean showEditStepsTip(int dialogFlag) {
        if (!resumed) {
            return false;
        }
        if (dialogCount >= 1) {
            return false;
        }
        if (!editStepsReady) {
            return false;
        }
        if (!editStepsEnabled) {
            return false;
        }
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 0) {
            if (editStepsFirstShown) {
                return false;
            }
            editStepsFirstShown = true;
            if (ActivityLauncher.hasEditedSteps(this, null)) {
                return false;
            }
            if (ActivityLauncher.intPref(this, "KEY_EDIT_STEPS_FIRST_TIP_SHOWED", null, 0) != 0) {
                return false;
            }
            ActivityLauncher.intPref(this, "KEY_EDIT_STEPS_FIRST_TIP_SHOWED", 1, 0);
            if (gi.SettingsChecker.isEditStepsGuideOff(this)) {
                return false;
            }
            editStepsTally++;
            ri.IapTracker.trackPv(this, ri.IapProduct.Uv_EditStepGuide, ri.IapEvent.Uv_ESG_FirstShow);
            // Anchored on the edit-steps icon on the page, and given its chain bit.
            new EditStepsTip.Builder().anchor(getWindow().findViewById(R.id.iv_editSteps)).killed(false)
                    .dialogFlag(dialogFlag).build(this).show();
            return true;
        }
        return false;
    }

    /**
     * Clears bits 64 and 16 (80), then tries the two edit-steps tips (65536 + 131072 = 196608)
     * after the usual delay.
     */
    private void resetGuideFlags() {
        clearFlag(80);
        checkDialogsDelayed(196608);
    }

    /**
     * Marks the goal and record prompts as due; after the Today page has started, bits 1 to 1024
     * are tried now.
     */
    private void triggerGoalRecordCheck() {
        checkGoalRecord = true;
        if (!tabsFirstLoad) {
            checkDialogs(1024);
        }
    }

    /**
     * Chain bit 131072. It follows the same gates as the first tip, but is driven by
     * killTipPending from onKilledStatus and is not limited by dialogCount.
     */
    private boolean showEditStepsKilledTip(int dialogFlag) {
        if (!resumed) {
            return false;
        }
        if (!editStepsReady) {
            return false;
        }
        if (!editStepsEnabled) {
            return false;
        }
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 0) {
            if (!killTipPending) {
                return false;
            }
            killTipPending = false;
            if (ActivityLauncher.intPref(this, "KEY_EDIT_STEPS_KILLED_TIP_SHOWED", null, 0) != 0) {
                return false;
            }
            ActivityLauncher.intPref(this, "KEY_EDIT_STEPS_KILLED_TIP_SHOWED", 1, 0);
            if (gi.SettingsChecker.isEditStepsGuideOff(this)) {
                return false;
            }
            editStepsTally--;
            ri.IapTracker.trackPv(this, ri.IapProduct.Uv_EditStepGuide, ri.IapEvent.Uv_ESG_KillShow);
            new EditStepsTip.Builder().anchor(getWindow().findViewById(R.id.iv_editSteps)).killed(true)
                    .dialogFlag(dialogFlag).build(this).show();
            return true;
        }
        return false;
    }

    /**
     * Frees the rate bit, then runs the whole chain again after the delay through message 38.
     */
    private void onRateClosed() {
        clearFlag(512);
        checkDialogsLater();
    }

    /**
     * Marks the daily report as due; after the Today page has started, bits 1 and 2 are tried now.
     */
    private void triggerDailyReport() {
        checkDailyReport = true;
        if (!tabsFirstLoad) {
            checkDialogs(2);
        }
    }

    /**
     * Chain bit 4. It shows only when exact alarms require a permission that is missing, and the
     * prompt is recorded as done once shown. Closing it clears bit 4 and tries bits 8, 16 and 32
     * (flags 56) at once.
     */
    private boolean showAlarmPermission() {
        if (!ActivityLauncher.needsAlarmPrompt(this)) {
            return false;
        }
        if (app.device.DeviceUtils.requiresExactAlarm() && !app.device.DeviceUtils.canScheduleExact(this)) {
            (alarmPermissionDialog = new AlarmPermissionDialog(this)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MainActivity.this.clearFlag(4);
                    MainActivity.this.checkDialogsWithFlags(1073741824, 56);
                }
            });
            if (!alarmPermissionDialog.isShowing()) {
                alarmPermissionDialog.show();
            }
            ActivityLauncher.markAlarmPrompted(this);
            return true;
        }
        return false;
    }

    /**
     * Called from onDestroy. It closes whichever of the four tracked dialogs is still showing.
     */
    private void dismissDialogs() {
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            currentDialog.dismiss();
        }
        Dialog queryDialog = feedbackQueryDialog;
        if (queryDialog != null && queryDialog.isShowing()) {
            feedbackQueryDialog.cancel();
        }
        Dialog alarmDialog = alarmPermissionDialog;
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmPermissionDialog.cancel();
        }
        Dialog backupDialog = backupGuideDialog;
        if (backupDialog != null && backupDialog.isShowing()) {
            backupGuideDialog.cancel();
        }
    }

    /**
     * Chain bit 64. It consumes killGuidePending, and skips when the web guide already showed in
     * this run. On success it pushes the notification prompt back by a day.
     */
    private boolean showKillGuide() {
        if (!resumed) {
            return false;
        }
        if (killGuidePending) {
            killGuidePending = false;
            if (webGuideShown) {
                Log.d("GuideTest", "skip kill guide for first guide showed");
                return false;
            }
            PermissionGuideHelper.getInstance(this).isEligible(this, true);
            // The first flag stays true until key_fix_issue_showed has been set.
            boolean shown = PermissionGuideHelper.tryShowGuide(this, !ActivityLauncher.isFlagSet(this, "key_fix_issue_showed"), false, false);
            if (shown) {
                killGuideShown = true;
                delayNotifyCheck();
            }
            return shown;
        }
        return false;
    }

    /**
     * On Android 10 and later, the permission dialog closes once the permission is granted. After
     * the user was sent to settings, if it is still denied and the system offers no rationale, the
     * dialog opens again; the rationale mark is used only once.
     */
    private void checkActivityPermissionOnResume() {
        if (isAndroidQPlus()) {
            boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION") == 0;
            if (granted) {
                ej.ActivityPermissionDialog dialog = activityPermissionDialog;
                if (dialog != null && dialog.isShowing()) {
                    activityPermissionDialog.close();
                }
            }
            if (showPermissionRationale && !granted) {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACTIVITY_RECOGNITION")) {
                    showPermissionDialog();
                }
                showPermissionRationale = false;
            }
        }
    }

    /**
     * Runs after an inner-ad trigger failed. It picks the first stored inner ad and marks it with
     * showTime -2 and hideTime -1, which refreshInnerAds then reads.
     */
    private void triggerInnerAds() {
        if (ActivityLauncher.isAdFree(this)) {
            return;
        }
        if (!gi.SettingsChecker.isInnerAdOn(this)) {
            return;
        }
        ArrayList<InnerAd> ads = InnerAd.loadAll(this);
        if (ads.size() == 0) {
            return;
        }
        InnerAd ad = ads.get(0);
        innerAds = ad;
        ad.showTime = -2L;
        ad.hideTime = -1L;
    }

    /**
     * Shows the connected dialog and starts GoogleFitService once Google Fit access has been
     * granted.
     */
    private void showGoogleFitPrompt() {
        new ej.FitConnectedDialog(this).show();
        ActivityLauncher.startServiceSafely(this, GoogleFitService.class);
    }

    /**
     * Queries purchases again only after a positive billing state; 0 (no result yet) and negative
     * states skip it.
     */
    private void checkBillingOnResume() {
        Log.d("Main", "onResumeCheckBillingManager ");
        if (purchaseState > 0) {
            queryPurchases();
        }
    }

    /**
     * Runs the whole chain through message 38 after 200 ms, or 2000 ms once after a Drive sync
     * start, and only while tab 0 is selected.
     */
    private void checkDialogsLater() {
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 0) {
            long delay = 200L;
            if (driveSyncStarted) {
                driveSyncStarted = false;
                delay = 2000L;
            }
            mainHandler.sendEmptyMessageDelayed(38, delay);
        }
    }

    /**
     * Chain bit 16. While a profile is still needed, the flag is set back to true so the guide
     * comes after setup. Otherwise the first guide shows once (key_web_guide_showed), and a second
     * one once more (key_second_web_guide) when shouldShowGuide agrees. The result is whether any
     * guide is visible, so a guide that was already up also stops the chain.
     */
    private boolean showWebGuide() {
        if (!resumed) {
            return false;
        }
        if (checkWebGuide) {
            checkWebGuide = false;
            // The kill guide already showed in this run, so this guide is skipped.
            if (killGuideShown) {
                Log.d("GuideTest", "skip first guide to let kill guide show");
                return false;
            }
            PermissionGuideHelper guideManager = PermissionGuideHelper.getInstance(this);
            if (!guideManager.hasVisibleGuide(this)) {
                if (!ActivityLauncher.needsProfileSetup(this)) {
                    checkWebGuide = false;
                    if (guideManager.isEligible(this, false) && (!guideManager.isStatusUnknown() || guideManager.canPromptPermission(this))) {
                        try {
                            if (!ActivityLauncher.isFlagSet(this, "key_web_guide_showed")) {
                                guideManager.showFragment(this, new ej.WebGuideDialog(this, true, "first"), true, true, false);
                                ActivityLauncher.setFlag(this, "key_web_guide_showed", true);
                                this.webGuideShown = true;
                                delayNotifyCheck();
                            } else if (guideManager.shouldShowGuide(this) && !ActivityLauncher.isFlagSet(this, "key_second_web_guide")) {
                                guideManager.showFragment(this, new ej.WebGuideDialog(this, true, "redisplay"), true, true, false);
                                ActivityLauncher.setFlag(this, "key_second_web_guide", true);
                                this.webGuideShown = true;
                                delayNotifyCheck();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    checkWebGuide = true;
                }
            }
            return guideManager.hasVisibleGuide(this);
        }
        return false;
    }

    /**
     * Runs on resume after this run's notification prompt. When it was the first prompt (count 1)
     * and notifications are now on, the count becomes 2, which ends further prompts.
     */
    private void checkNotifyReturned() {
        if (notifyRequestedThisRun && Build.VERSION.SDK_INT >= 26
                && ActivityLauncher.intState(this, "key_req_notify_showcount", null, 0) == 1
                && app.device.DeviceUtils.canNotify(this)) {
            Log.e("MainActivity-",
                    "onResume: \u4ece\u8bbe\u7f6e\u6253\u5f00\u901a\u77e5\u9875\u56de\u6765,\u5df2\u5f00\u542f\uff0c\u4ee5\u540e\u4e0d\u518d\u68c0\u67e5");
            ActivityLauncher.intState(this, "key_req_notify_showcount", 2, 0);
        }
    }

    /**
     * Picks the first tab's page. With the plan mode on, that is PlanStartFragment at plan stage 0
     * and PlanTodayFragment otherwise; with it off, TodayFragment. The current page is kept when
     * it is already the right type, and a fragment restored under the same tag wins over a new
     * one. When the page changes, its inner page is carried over and tab 0 is selected again so
     * the transaction swaps them.
     */
    private TabPageFragment replaceFirstPage(FragmentManager fragmentManager, TabPageFragment current) {
        TabPageFragment page;
        if (gi.SettingsChecker.isPlanOn(this)) {
            if (PlanUtils.getPlanStage(this, true) == 0) {
                if (!(current instanceof PlanStartFragment)) {
                    page = new PlanStartFragment();
                } else {
                    page = current;
                }
            } else if (!(current instanceof PlanTodayFragment)) {
                page = new PlanTodayFragment();
            } else {
                page = current;
            }
            // Records that the plan page has been shown.
            ActivityLauncher.intState(this, "key_plan_showed", 1, 0);
        } else if (!(current instanceof TodayFragment)) {
            page = new TodayFragment();
        } else {
            page = current;
        }
        TabPageFragment firstPage = findOrCreatePage(fragmentManager, page, page.getClass());
        if (pageFragments.size() > 0) {
            pageFragments.set(0, firstPage);
        } else {
            pageFragments.add(firstPage);
        }
        if (current != null && current != firstPage) {
            firstPage.putInt("page_selected", current.getInt("page_selected", 0));
            selectPage(0);
        }
        return firstPage;
    }

    /**
     * Only without a Drive account. pendingGuide holds when the guide source is available and a
     * level threshold of 1, 2 or 5 has been reached beyond the stored guided level; for example,
     * level count 2 with guided level 1 is pending. A re-guide needs 5 levels and a positive
     * stored count. A pending guide sets the count to -1; a re-guide alone lowers it by one.
     * Nothing happens during a sync.
     */
    private void checkBackupReguide(Context context) {
        if (TextUtils.isEmpty(ActivityLauncher.getDriveAccount(context))) {
            app.signal.LevelIconSet achievement = app.signal.LevelIconSet.getIconSet(context, 0);
            boolean reachedFive;
            boolean pendingGuide;
            if (achievement != null) {
                reachedFive = achievement.levelCount >= 5;
                int guidedLevel = achievement.getStoredLevel("source_guide");
                pendingGuide = achievement.isAvailable("source_guide");
                if ((guidedLevel >= 1 || achievement.levelCount < 1) && (guidedLevel >= 2 || achievement.levelCount < 2)
                        && (guidedLevel >= 5 || achievement.levelCount < 5)) {
                    pendingGuide = false;
                }
            } else {
                reachedFive = false;
                pendingGuide = false;
            }
            int reguideCount = ActivityLauncher.intPref(context, "key_backup_reguide_count", null, 0);
            boolean reguide = reachedFive && reguideCount > 0;
            if (!syncingAccount && !ActivityLauncher.isSyncing && (pendingGuide || reguide)) {
                ActivityLauncher.intPref(context, "key_backup_reguide_count", !pendingGuide ? -1 + reguideCount : -1, 0);
                triggerBackupGuide();
            }
        }
    }

    /**
     * Any earlier pool is released so only one exists. The cheer sound plays as soon as it has
     * loaded, at the stored volume. The pool allows up to 7 streams with media usage and music
     * content; the legacy path uses stream 3, which is the music stream.
     */
    private void initSoundPool() {
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
        }
        soundPool = Build.VERSION.SDK_INT >= 21
                ? new SoundPool.Builder().setMaxStreams(7)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build()).build()
                : new SoundPool(7, 3, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {
                float volume = bj.SoundSettings.getVolume(MainActivity.this);
                Log.d("Main", "sound play return " + loadedPool.play(sampleId, volume, volume, 1, 0, 1.0F));
            }
        });
        soundPool.load(this, R.raw.cheer, 1);
    }

    /**
     * Skipped while the fragment state is saved; refreshPlanPending then stays set, and onResume
     * tries again.
     */
    private void refreshPlanPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (refreshPlanPending && !fragmentManager.isStateSaved()) {
            refreshPlanPending = false;
            replaceFirstPage(fragmentManager, pageFragments.get(0));
        }
    }

    /**
     * Posted in onCreate. Inner ads are refreshed only when the Report tab (1) is selected and the
     * user is not ad-free.
     */
    private void refreshInnerAdsIfReport() {
        if (ActivityLauncher.isAdFree(this)) {
            return;
        }
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 1) {
            refreshInnerAds();
        }
    }

    /**
     * Request 300 is the activity-recognition request. If granted, bit 1 is freed and data is
     * requested. If denied on Android 10 or later, the settings dialog shows when the system
     * offers no rationale; otherwise the rationale dialog shows, and its buttons send the REQ or
     * NO_ACTIVITY_PERMISSION_CLOSE broadcasts. It returns false on every path, so the base class
     * also receives the result.
     */
    private boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                clearFlag(1);
                requestDataBroadcast();
            } else if (Build.VERSION.SDK_INT >= 29) {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACTIVITY_RECOGNITION")) {
                    showPermissionDialog();
                } else {
                    new ej.PermissionRationaleDialog(this, "ACTION_LOCAL_BROADCAST_REQ_ACTIVITY_PERMISSION",
                            "ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE").show();
                    ActivityLauncher.intPref(this, "have_showed_act_perm_dialog", 1, 0);
                }
            }
        }
        return false;
    }

    /**
     * On success, when not ad-free yet, message 12 grants ad-free. When the user started this
     * purchase, it is tracked, and the rating prompt is asked for if the user can still rate. On
     * failure, any stored ad-free mark is taken away, and the failure dialog shows only for a
     * purchase the user started. retryPurchase is always reset at the end.
     */
    private void onPurchaseResult(boolean success) {
        if (success && !ActivityLauncher.isAdFree(this)) {
            AnalyticsTracker.log(this, "\u8d2d\u4e70", "Pay to Remove Ads Success", "");
            mainHandler.sendEmptyMessage(12);
            if (retryPurchase) {
                ri.IapTracker.track(this, ri.IapProduct.IAP_RemoveAdPay, ri.IapEvent.IAP_RemoveAdPay_PaySuc);
                if (bj.UserInfo.canRate(this) && !ActivityLauncher.hasRated(this, null)) {
                    pendingRateFromPurchase = true;
                    rateFromOnCreate = true;
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_SHOW_RATE"));
                }
            }
        } else if (!success) {
            if (ActivityLauncher.isAdFree(this)) {
                ActivityLauncher.setAdFree(this, false);
            }
            if (retryPurchase) {
                mainHandler.sendEmptyMessage(11);
            }
        }
        if (retryPurchase) {
            retryPurchase = false;
        }
    }

    /**
     * Chain bit 4096. It consumes checkLowStorage, and the dialog shows only while the remote
     * storage check is on.
     */
    private boolean showStorageDialog() {
        if (!resumed) {
            return false;
        }
        if (checkLowStorage) {
            checkLowStorage = false;
            if (!gi.SettingsChecker.isStorageCheckOn(this)) {
                return false;
            }
            if (!(storageDialog = new StorageDialog(this)).isShowing()) {
                storageDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Selects tab 0. For the two plan page types, it moves to their pending inner page when that
     * page is above 0 and below the number of tabs.
     */
    private void showTodayPlanPage() {
        pendingTabPage = null;
        selectTab(tabLayout, 0);
        ArrayList<TabPageFragment> pages = pageFragments;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            int page = -1;
            if (first instanceof PlanStartFragment) {
                page = ((PlanStartFragment) first).getPendingPage();
            } else if (first instanceof PlanTodayFragment) {
                page = ((PlanTodayFragment) first).getPendingPage();
            }
            if (page > 0 && page < pageFragments.size()) {
                first.putInt("page_selected", page);
            }
        }
    }

    /**
     * Once ad-free, the banner is hidden and bannerVisibility becomes 8, so later restores keep it
     * hidden. The options menu is rebuilt in either case.
     */
    private void refreshMenuState() {
        if (ActivityLauncher.isAdFree(this)) {
            bannerVisibility = 8;
            LinearLayout banner = this.adContainer;
            if (banner != null) {
                banner.setVisibility(8);
            }
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Chain bit 1024, tried once per trigger and only while resumed. A new record opens its own
     * screen. A ribbon only plays confetti and does not count as shown. A pending goal count above
     * 0 then shows the goal dialog, which becomes currentDialog.
     */
    private boolean showGoalRecord() {
        if (!checkGoalRecord) {
            return false;
        }
        if (!resumed) {
            return false;
        }
        checkGoalRecord = false;
        boolean shown = showNewRecordOrRibbon();
        int goalCount = ActivityLauncher.getPendingGoalCount(this);
        if (goalCount > 0) {
            ej.GoalReachedDialog dialog = (ej.GoalReachedDialog) (currentDialog = new ej.GoalReachedDialog(this, goalCount));
            try {
                dialog.show();
                shown = true;
            } catch (Exception e) {}
        }
        return shown;
    }

    /**
     * Opens the settings page for the given source, then selects tab 3 without counting it as a
     * user tab change.
     */
    private void openSettingsPage(EntrySource source) {
        pi.SettingsFragment.open(this, source);
        pendingTabPage = null;
        selectTab(tabLayout, 3);
    }

    /**
     * When a sync runs but profileSyncRunning is not set, the icon is left as it is. While
     * profileSyncRunning is set, the icon shows and spins. When no sync runs, profileSyncRunning
     * is cleared and the icon is hidden, and its animation is stopped on the next frame.
     */
    private void updateSyncIcon() {
        boolean syncing = syncingAccount || ActivityLauncher.isSyncing;
        if (!syncing) {
            profileSyncRunning = false;
        } else if (!profileSyncRunning) {
            return;
        }
        ImageView icon = syncIcon;
        if (icon != null) {
            if (syncing) {
                icon.setVisibility(0);
                if (syncRotation == null) {
                    (syncRotation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F)).setDuration(2500L);
                    syncRotation.setInterpolator(new LinearInterpolator());
                    syncRotation.setRepeatCount(-1);
                    syncRotation.setFillAfter(true);
                }
                if (syncIcon.getAnimation() == null) {
                    syncIcon.startAnimation(syncRotation);
                }
            } else {
                icon.setVisibility(4);
                if (syncIcon.getAnimation() != null) {
                    ImageView animatedIcon = syncIcon;
                    animatedIcon.post(new StopAnimationTask(animatedIcon, 0));
                }
            }
        }
    }

    /**
     * Opens the profile screen while the profile still needs setup; its result comes back to
     * onActivityResult with request code 0.
     */
    private void showProfileIfNeeded() {
        if (ActivityLauncher.needsProfileSetup(this)) {
            ProfileActivity.start2(this, 0);
        }
    }

    /**
     * Water sits on tab 0 when isWaterOnToday holds, and on the Health tab (2) otherwise.
     * openWater also opens the page itself before the tab changes.
     */
    private void showWaterPage(boolean openWater) {
        TabLayout tabs;
        int position;
        if (gi.SettingsChecker.isWaterOnToday(this)) {
            if (openWater) {
                pi.WaterFragment.open(this, xi.WaterEntry.TODAYWATER);
            }
            pendingTabPage = null;
            tabs = tabLayout;
            position = 0;
        } else {
            if (openWater) {
                pi.HealthFragment.open(this, EntrySource.HEALTH_WATER);
            }
            pendingTabPage = null;
            tabs = tabLayout;
            position = 2;
        }
        selectTab(tabs, position);
    }

    /**
     * Sets both the activity title and the action bar title; nothing happens before initToolbar.
     */
    private void setPageTitle(int titleRes) {
        if (actionBar != null) {
            String title = getString(titleRes);
            setTitle(title);
            actionBar.setTitle(title);
        }
    }

    /**
     * Chain bit 512. After a purchase, the prompt needs rateFromOnCreate and tab 0, and shows once
     * per install. If the user can no longer rate, the purchase mark is dropped. Without a
     * purchase, it tries once per creation through showRateIfNeeded.
     */
    private boolean showRate() {
        boolean shown = false;
        if (!resumed) {
            return false;
        }
        if (rateBlocked) {
            return false;
        }
        if (feedbackShown) {
            return false;
        }
        if (pendingRateFromPurchase) {
            if (!rateFromOnCreate) {
                return false;
            }
            TabLayout tabs = tabLayout;
            if (tabs == null || tabs.getSelectedTabPosition() != 0) {
                return false;
            }
            if (!bj.UserInfo.canRate(this)) {
                pendingRateFromPurchase = false;
                return false;
            }
            rateFromOnCreate = false;
            if (pendingRateFromPurchase && bj.UserInfo.canRate(this)) {
                TabLayout currentTabs = tabLayout;
                if (currentTabs != null && currentTabs.getSelectedTabPosition() == 0) {
                    boolean alreadyShown = ActivityLauncher.isFlagSet(this, "key_complete_remove_ads_showed_rate");
                    pendingRateFromPurchase = false;
                    if (!alreadyShown) {
                        if (!ActivityLauncher.canShowRate(this)) {
                            return false;
                        }
                        shown = RateHelper.showRate(this, "time");
                        ActivityLauncher.setFlag(this, "key_complete_remove_ads_showed_rate", true);
                    }
                    return shown;
                }
            }
        } else {
            Log.i("MainActivity-", "checkShowRate:mRateFromOnCreate: " + rateFromOnCreate);
            if (!rateFromOnCreate) {
                return false;
            }
            rateFromOnCreate = false;
        }
        Log.i("MainActivity-", "checkShowRate: \u68c0\u67e5\u8bc4\u661f");
        return showRateIfNeeded(this);
    }

    private void notifyPageReselected(int position) {
        ArrayList<TabPageFragment> pages = pageFragments;
        if (pages != null && pages.size() > position) {
            pageFragments.get(position).onReselected();
        }
    }

    /**
     * Counts visits in the stored rating count and prompts only at 3 or 7. The first call after
     * install just clears the new-install mark. For example, a stored 2 in the old mode becomes 3
     * and prompts. In the new mode with the achievement flag set, a stored 5 becomes 6, is moved
     * up to 7, and prompts. In the new mode without data_ach_rated, 7 falls back to 6, so 7 is
     * reached only through the achievement path. From 8 on, only the history rating path remains.
     */
    public static boolean showRateIfNeeded(Activity activity) {
        if (MainActivity.rateBlocked) {
            return false;
        }
        if (!ActivityLauncher.canShowRate(activity)) {
            return false;
        }
        if (feedbackShown) {
            return false;
        }
        int rateCount = ActivityLauncher.getRateCount(activity);
        boolean skip = true;
        if (rateCount < 8) {
            if (!ActivityLauncher.isNewInstall(activity)) {
                rateCount++;
                if (gi.SettingsChecker.isNewRate(activity)) {
                    ri.IapTracker.track(activity, ri.IapProduct.Uv_NewRate, ri.IapEvent.Uv_NewRate_New);
                    if (GetAchievementActivity.isPremiumUser) {
                        if (!achievementRateShown) {
                            // The achievement path moves the count up to the next prompt point: 1
                            // or 2 become 3, and 4 to 6 become 7.
                            if (rateCount < 3) {
                                rateCount = 3;
                            } else if (rateCount > 3 && rateCount < 7) {
                                rateCount = 7;
                            }
                            achievementRateShown = true;
                            skip = false;
                        } else {
                            // The achievement bump was already used in this run: the increment is
                            // undone and no prompt follows.
                            rateCount--;
                            skip = true;
                        }
                        GetAchievementActivity.isPremiumUser = false;
                        ActivityLauncher.intPref(activity, "data_ach_rated", 1, 0);
                    } else {
                        if (rateCount == 7 && ActivityLauncher.intPref(activity, "data_ach_rated", null, 0) == 0) {
                            rateCount = 6;
                        }
                        skip = false;
                    }
                } else {
                    ri.IapTracker.track(activity, ri.IapProduct.Uv_NewRate, ri.IapEvent.Uv_NewRate_Old);
                    skip = false;
                }
                ActivityLauncher.setRateCount(activity, rateCount);
                // At a prompt point, the history level (1 or 2) is marked as shown, so
                // showHistoryRate does not ask again for it.
                if (rateCount == 3 || rateCount == 7) {
                    int historyIndex = app.signal.LevelIconSet.getIconSet(activity, 3).levelCount;
                    if (1 == historyIndex) {
                        ActivityLauncher.intPref(activity, "key_history_reached_idx1_showed", 1, 0);
                    } else if (2 == historyIndex) {
                        ActivityLauncher.intPref(activity, "key_history_reached_idx2_showed", 1, 0);
                    }
                }
            } else {
                ActivityLauncher.setNewInstall(activity, false);
            }
        } else {
            if (GetAchievementActivity.isPremiumUser) {
                GetAchievementActivity.isPremiumUser = false;
                return showHistoryRate(activity);
            }
            skip = false;
        }
        if (!skip && (rateCount == 3 || rateCount == 7)) {
            return RateHelper.showRate(activity, "time");
        }
        return false;
    }

    /**
     * Shows the page at position and hides every other TabPageFragment. The first step tries a tab
     * ad from the second selection on and logs the plan tab events. It then compares with
     * pendingTabPage, and when the user moves to a different tab, a full ad is tried before the
     * new tab is recorded.
     */
    private void selectPage(int position) {
        if (tabSelectCount > 0 && AdPolicy.isTabAdOn(this)) {
            wh.k_2.h().l(this, null);
        }
        tabSelectCount++;
        if (gi.SettingsChecker.isPlanOn(this) && position >= 0) {
            ri.IapEvent[] events = BOTTOM_TAB_EVENTS;
            if (position < events.length) {
                ri.IapTracker.track(this, ri.IapProduct.IAP_BottomTab, events[position]);
            }
        }
        if (!skipNextTabSelect) {
            Integer pending = pendingTabPage;
            if (pending != null && pending.intValue() != position) {
                showFullAdIfReady(false);
                pendingTabPage = position;
            } else if (pendingTabPage == null) {
                pendingTabPage = position;
            }
        } else {
            skipNextTabSelect = false;
            skipTabEvent = true;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = pageFragments.size();
        boolean planStartShown = false;
        boolean todayShown = false;
        // Restored fragments found by tag replace the list entries, and the others are hidden. The
        // selected page is added under its tag when it is not in the manager yet, and shown
        // otherwise.
        for (int i = 0; i < size; i++) {
            TabPageFragment page = pageFragments.get(i);
            Fragment fragment = fragmentManager.findFragmentByTag(page.getPageTag());
            if (page.getClass().isInstance(fragment)) {
                if (fragment != page) {
                    page = (TabPageFragment) fragment;
                    pageFragments.set(i, page);
                }
                fragments.remove(fragment);
                if (i != position) {
                    transaction.hide(fragment);
                }
            }
            if (i == position) {
                if (fragment == null) {
                    transaction.add(R.id.fl_content, page, page.getPageTag());
                } else {
                    transaction.show(page);
                }
                if (position == 0) {
                    if (page instanceof PlanStartFragment) {
                        planStartShown = true;
                    } else if (page instanceof TodayFragment) {
                        todayShown = true;
                    }
                }
            }
        }
        // The fragments left in this list were not matched to a tab, for example a first page that
        // was just replaced, and they are hidden as well.
        for (Fragment fragment : fragments) {
            if (fragment instanceof TabPageFragment) {
                transaction.hide(fragment);
            }
        }
        TabPageFragment selected = pageFragments.get(position);
        setPageTitle(selected.getTitleRes());
        if (this.tabHolderVisibility == null) {
            this.tabHolderVisibility = new DelayedVisibility();
        }
        if (position == 0) {
            // On tab 0, the plan start page hides the tab bar (4) and removes the holder (8). The
            // toolbar stays only on the Today page, and is hidden there while an inner card other
            // than the first is shown.
            int tabVisibility = planStartShown ? 4 : 0;
            int holderVisibility = planStartShown ? 8 : 0;
            int subPageVisibility = isOnTodaySubPage() ? 4 : 0;
            int toolbarVisibility = !todayShown ? 4 : subPageVisibility;
            tabLayout.setVisibility(tabVisibility);
            this.tabHolderVisibility.set(bottomTabHolder, holderVisibility);
            toolbar.setVisibility(toolbarVisibility);
            selected.putInt("page_selected", selected.getInt("page_selected", 0));
            if (isOnFirstTodayCard()) {
                fabMenu.setVisibility(4);
                setSmallFabHidden(!isTodayCardAtStart());
            } else {
                fabMenu.setVisibility(0);
                setSmallFabHidden(true);
            }
        } else {
            tabLayout.setVisibility(0);
            this.tabHolderVisibility.set(bottomTabHolder, 0);
            toolbar.setVisibility(0);
            fabMenu.setVisibility(4);
            setSmallFabHidden(true);
            rootLayout.setBackgroundResource(R.drawable.bg);
            backgroundGroup.setVisibility(4);
            backgroundGroup.updatePreLayout(rootLayout);
            TitleHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
            updateBannerBackground(position, -1, false);
        }
        // The holder's visibility is applied only when the transaction commits;
        // commitAllowingStateLoss lets this run after the state was saved.
        transaction.runOnCommit(this.tabHolderVisibility);
        transaction.commitAllowingStateLoss();
        if (position == 0) {
            // Coming back to tab 0 after the first selection, with no popup on the page, frees all
            // chain bits and runs the chain again.
            if (tabSwitchCount > 0 && getPopupState() == 0) {
                clearFlag(-1);
                checkDialogsLater();
            }
        } else {
            hideRibbon();
        }
        tabSwitchCount++;
        if (position == 1) {
            refreshInnerAds();
        } else {
            stopInnerAds();
        }
        AnalyticsTracker.pageView(this, getPageTitleForIndex(position));
    }

    /**
     * Called from the back key. It asks once per install (key_goal_times_query), and only after
     * the goal was reached on at least 3 days.
     */
    private boolean showGoalQuery() {
        if (ActivityLauncher.intPref(this, "key_goal_times_query", null, 0) == 0
                && ActivityLauncher.countGoalDays(this, gi.StepListManager.todayKey()) >= 3) {
            new oi.GoalQueryFragment().show(this, true);
            ActivityLauncher.intPref(this, "key_goal_times_query", 1, 0);
            return true;
        }
        return false;
    }

    /**
     * The icon and end padding follow the state given. In right-to-left layouts, start and end
     * padding trade places.
     */
    private void onSmallMenuToggle(boolean open) {
        if (fabMenuSmall != null) {
            computeFabOffset(open);
            int paddingStart = fabMenuSmall.getPaddingStart();
            int paddingEnd = fabPaddingEnd;
            if (isRtl()) {
                paddingStart = fabPaddingEnd;
                paddingEnd = fabMenuSmall.getPaddingStart();
            }
            ImageView menuIconView = fabMenuSmall.getMenuIconView();
            if (menuIconView != null) {
                menuIconView.setImageResource(open ? R.drawable.vector_ic_fab_menu : R.drawable.vector_ic_fab_menu_small);
            }
            fabMenuSmall.setPadding(paddingStart, fabMenuSmall.getPaddingTop(), paddingEnd, fabMenuSmall.getPaddingBottom());
        }
    }

    /**
     * Chain bit 2. It checks BaseActivity's paused instead of resumed, and consumes the flag on
     * each try.
     */
    private boolean showDailyReport() {
        if (paused) {
            return false;
        }
        if (checkDailyReport) {
            checkDailyReport = false;
            if (shouldShowDailyReport()) {
                showDailyReportDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * dialogFlags is set to 2048 directly, so the chain holds while the achievement screen is up.
     * The CLOSE_ACHIEVEMENT broadcast clears it.
     */
    private void openAchievement(int type) {
        pendingTabPage = null;
        selectTab(tabLayout, 1);
        checkAchievement = false;
        dialogFlags = 2048;
        GetAchievementActivity.launchFromSource(this, type);
    }

    /**
     * Chain bit 1. It acts once per pending mark, and only on Android 10 and later. A missing
     * permission is requested with code 300, and the chain stops there. If the permission is
     * already granted after a trip to settings, the data request broadcast goes out instead.
     */
    private boolean requestActivityPermission() {
        if (!resumed) {
            return false;
        }
        if (permissionCheckPending) {
            permissionCheckPending = false;
            if (Build.VERSION.SDK_INT >= 29) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION") != 0) {
                    activityPermissionRequested = true;
                    requestPermissions(new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 300);
                    permissionRequestPending = false;
                    return true;
                }
                if (permissionRequestPending) {
                    permissionRequestPending = false;
                    requestDataBroadcast();
                }
            }
        }
        return false;
    }

    /**
     * The special darker background is used only on tab 0, when a plan page reports an inner page
     * above 0 that differs from its current page. In that case full screen hides the banner
     * (background 0). Every other case uses bannerBackground, and an ad root that carries a tag
     * keeps its own background.
     */
    private void updateBannerBackground(int tab, int page, boolean fullScreen) {
        if (adContainer != null && !ActivityLauncher.isAdFree(this)) {
            int background = R.drawable.bg_ad_native_banner_darkgray;
            int defaultBackground = bannerBackground;
            boolean pageChanged;
            if (tab == 0 && page > 0) {
                ArrayList<TabPageFragment> pages = pageFragments;
                if (pages != null && pages.size() > 0) {
                    TabPageFragment first = pageFragments.get(0);
                    if (!(first instanceof TodayFragment)) {
                        pageChanged = true;
                        if (first instanceof PlanStartFragment ? page == ((PlanStartFragment) first).getCurrentPage()
                                : !(first instanceof PlanTodayFragment) || page == ((PlanTodayFragment) first).getCurrentPage()) {
                            pageChanged = false;
                        }
                    } else {
                        pageChanged = false;
                    }
                } else {
                    pageChanged = false;
                }
            } else {
                pageChanged = false;
            }
            if (tab == 0 && pageChanged) {
                if (fullScreen) {
                    background = 0;
                }
            } else {
                background = defaultBackground;
            }
            if (background == 0) {
                adContainer.setVisibility(4);
            } else {
                restoreBannerVisibility();
                adContainer.startLayoutAnimation();
                View adRoot = adContainer.findViewById(R.id.ad_root);
                if (adRoot != null && adRoot.getTag() == null) {
                    adRoot.setBackgroundResource(background);
                }
            }
        }
    }

    /**
     * Chain bit 16384. It runs once per instance, only on Android 8 or later with notifications
     * off and notifyCheckEnabled. It shows at most twice per install, and only from one day after
     * the first recorded date. For example, a date stored today by delayNotifyCheck gives 0 days
     * today, so the prompt waits until tomorrow. The first prompt stores today again as the new
     * start date.
     */
    private boolean showNotifySettingsDialog() {
        if (!resumed) {
            return false;
        }
        if (!notifyCheckEnabled) {
            return false;
        }
        if (notifyChecked) {
            return false;
        }
        notifyChecked = true;
        if (Build.VERSION.SDK_INT >= 26 && !app.device.DeviceUtils.canNotify(this)) {
            long firstDate = ActivityLauncher.longPref(this, "key_first_date_8notify_record", null, 0L);
            if (0L == firstDate) {
                firstDate = ActivityLauncher.longPref(this, "key_first_date_8notify_record", DateUtil.today(), 0L);
                Log.e("MainActivity-", "\u6253\u5f00\u901a\u77e5-\u9996\u6b21\u8bb0\u5f55\u65f6\u95f4: " + firstDate);
            }
            if (!app.device.DeviceUtils.canNotify(this) && DateUtil.daysBetween(firstDate, DateUtil.today()) >= 1) {
                int showCount = ActivityLauncher.intState(this, "key_req_notify_showcount", null, 0);
                if (showCount >= 2) {
                    return false;
                }
                new NotifySettingsDialog(this).show();
                notifyRequestedThisRun = true;
                int newCount = showCount + 1;
                ActivityLauncher.intState(this, "key_req_notify_showcount", newCount, 0);
                if (newCount == 1) {
                    ActivityLauncher.longPref(this, "key_first_date_8notify_record", DateUtil.today(), 0L);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Payload from event 101, on tab 0 only. A nonzero hidden value hides the banner. Otherwise,
     * any scroll state other than 1 brings the banner back and schedules its layout animation.
     */
    private void updateBannerForScroll(int scrollState, int hidden) {
        if (tabLayout.getSelectedTabPosition() == 0 && adContainer != null && !ActivityLauncher.isAdFree(this)) {
            if (hidden != 0) {
                adContainer.setVisibility(4);
            } else if (scrollState != 1) {
                restoreBannerVisibility();
                adContainer.scheduleLayoutAnimation();
            }
        }
    }

    /**
     * Only on tab 0. A new record opens NewRecordActivity and counts as shown. Otherwise, while
     * ribbons are counted and not muted, the cheer sound and confetti play, and the result is
     * still false.
     */
    private boolean showNewRecordOrRibbon() {
        TabLayout tabs = tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() == 0) {
            boolean hasRibbon = ActivityLauncher.getRibbonCount(this, ActivityLauncher.todaySteps, "_source_ribbon") > 0;
            if (ActivityLauncher.shouldShowNewRecord(this, ActivityLauncher.todaySteps, "_source_ribbon")) {
                ActivityLauncher.startActivitySafely(this, new Intent(this, NewRecordActivity.class));
                return true;
            }
            if (!hasRibbon) {
                return false;
            }
            if (ActivityLauncher.isRibbonMuted(this, true)) {
                return false;
            }
            initSoundPool();
            showRibbon();
        }
        return false;
    }

    /**
     * Ignored while another tab is selected. Page 0 restores the normal Today look. Page 1 in full
     * screen hides the bars and logs the paywall events for non-premium users. Pages 1 and 2 use
     * the daily look when the page came from the daily card or PlanTodayFragment.shownPage
     * matches, and the plan background otherwise. Any other page only updates the navigation bar
     * and the banner.
     */
    private void onTodayPageChanged(int page, boolean fullScreen, boolean fromDaily) {
        if (tabLayout.getSelectedTabPosition() != 0) {
            return;
        }
        todayFullScreen = fullScreen;
        todaySubPage = page;
        int navigationColor = R.color.blue_2a589d;
        if (page != 0) {
            boolean dailyStyle;
            if (page == 1) {
                if (fullScreen) {
                    if (!si.IapManager.get(this).isPremium()) {
                        ri.IapTracker.track(this, ri.IapProduct.IAP_ProbLoss, ri.IapEvent.IAP_PLoss_Type);
                        ri.IapProduct product;
                        ri.IapEvent event;
                        if (gi.SettingsChecker.isYearlyOnly(this)) {
                            product = ri.IapProduct.IAP_PayFirstJustYear;
                            event = ri.IapEvent.IAP_PayFirstJYear_Show;
                        } else {
                            product = ri.IapProduct.IAP_PayFirst;
                            event = ri.IapEvent.IAP_Pay1_Show;
                        }
                        ri.IapTracker.track(this, product, event);
                    }
                    tabLayout.setVisibility(4);
                    snackContainerBottom.setVisibility(4);
                    snackContainerTop.setVisibility(4);
                    backgroundGroup.setVisibility(0);
                    dailyStyle = false;
                } else if (fromDaily || PlanTodayFragment.shownPage == 1) {
                    dailyStyle = true;
                } else {
                    tabLayout.setVisibility(0);
                    snackContainerBottom.setVisibility(0);
                    snackContainerTop.setVisibility(0);
                    rootLayout.setBackgroundResource(R.drawable.plan_bg);
                    backgroundGroup.setVisibility(4);
                    dailyStyle = false;
                }
            } else if (page == 2) {
                if (fullScreen || PlanTodayFragment.shownPage == 2) {
                    dailyStyle = true;
                } else {
                    tabLayout.setVisibility(0);
                    snackContainerBottom.setVisibility(0);
                    snackContainerTop.setVisibility(0);
                    rootLayout.setBackgroundResource(R.drawable.plan_bg);
                    backgroundGroup.setVisibility(4);
                    dailyStyle = false;
                }
            } else {
                TitleHelper.setNavigationBarColor(this, navigationColor);
                updateBannerBackground(tabLayout.getSelectedTabPosition(), page, fullScreen);
                return;
            }
            if (dailyStyle) {
                TitleHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
                tabLayout.setVisibility(fullScreen ? 4 : 0);
                snackContainerBottom.setVisibility(0);
                snackContainerTop.setVisibility(0);
                rootLayout.setBackgroundResource(R.drawable.bg_daily);
                backgroundGroup.setVisibility(4);
                backgroundGroup.updatePreLayout(rootLayout);
                // Records that the daily page has been opened, and logs the first opening of this
                // instance.
                ActivityLauncher.boolPref(this, "key_has_check_daily", Boolean.TRUE, false);
                logDailyOpen();
                navigationColor = R.color.blue_1a5cab;
                fabMenu.setVisibility(4);
                setSmallFabHidden(true);
            } else {
                backgroundGroup.updatePreLayout(rootLayout);
                TitleHelper.setStatusBarColor(this, R.color.dark_t_1);
                navigationColor = R.color.dark_16131c;
                fabMenu.setVisibility(4);
                setSmallFabHidden(true);
            }
        } else {
            TitleHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
            tabLayout.setVisibility(fullScreen ? 4 : 0);
            snackContainerBottom.setVisibility(0);
            snackContainerTop.setVisibility(0);
            rootLayout.setBackgroundResource(R.drawable.bg);
            backgroundGroup.setVisibility(4);
            backgroundGroup.updatePreLayout(rootLayout);
            if (isOnFirstTodayCard()) {
                fabMenu.setVisibility(4);
                setSmallFabHidden(!isTodayCardAtStart());
            } else {
                fabMenu.setVisibility(0);
                setSmallFabHidden(true);
            }
        }
        TitleHelper.setNavigationBarColor(this, navigationColor);
        updateBannerBackground(tabLayout.getSelectedTabPosition(), page, fullScreen);
    }

    /**
     * On screens taller than twice their width, for example 2400 x 1080 with a ratio of 2.22, the
     * toolbar is 66 dp high.
     */
    private void initToolbar() {
        toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        if (app.config.DensityUtils.getScreenHeight(this) * 1.0F / app.config.DensityUtils.getScreenWidth(this) > 2.0F) {
            toolbar.getLayoutParams().height = app.config.DensityUtils.dp2px(this, 66.0F);
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        syncIcon = (ImageView) toolbar.findViewById(R.id.iv_sync);
    }

    /**
     * Chain bit 8. It waits until the Today page has started, and asks only when water is on
     * Today, the reminder is on, and the guide has not been shown. The page shows the highlight
     * through a broadcast. Only tab 0 with no popup counts.
     */
    private boolean showWaterGuide() {
        if (tabsFirstLoad) {
            return false;
        }
        if (!gi.SettingsChecker.isWaterOnToday(this)) {
            return false;
        }
        boolean waterOn = ActivityLauncher.isWaterReminderOn(this, null);
        if (!dj.EventTracker.INSTANCE.isWaterGuideShown(this, null) && waterOn) {
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getSelectedTabPosition() == 0 && !tabsFirstLoad && getPopupState() == 0) {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_WATERGUIDE_HIGHLIGHT"));
                return true;
            }
        }
        return false;
    }

    /**
     * A query failure or connection failure ends the billing connection. When purchases load, each
     * purchase's first product id is compared with the two remove-ads ids. onPurchaseResult then
     * grants ad-free, or takes it away when none matches.
     */
    private void queryPurchases() {
        billingManager.queryPurchases(this, new billing1.PurchaseCallback() {
            @Override
            public void onQueryFailed(String message) {
                MainActivity activity = MainActivity.this;
                activity.purchaseState = 1;
                activity.destroyBillingManager();
                Log.i("IAP", "queryPurchase:onQueryFailed");
            }

            @Override
            public void onPurchasesLoaded(ArrayList<Purchase> purchases) {
                MainActivity.this.purchaseState = 10;
                boolean removeAdsOwned = false;
                if (purchases != null) {
                    Log.d("IAP", "queryPurchase onPurchasesUpdated " + purchases);
                    for (Purchase purchase : purchases) {
                        List<String> products = purchase.getProducts();
                        if (products != null && products.size() > 0) {
                            String productId = products.get(0);
                            if ("pedometer.steptracker.calorieburner.stepcounter.removeads".equals(productId)
                                    || "pedometer.steptracker.calorieburner.stepcounter.removeads.second".equals(productId)) {
                                removeAdsOwned = true;
                            }
                        }
                    }
                }
                MainActivity.this.onPurchaseResult(removeAdsOwned);
            }

            @Override
            public void onConnectionFailed(String message) {
                Log.i("IAP", "queryPurchase:initFailed");
                MainActivity activity = MainActivity.this;
                activity.purchaseState = -100;
                activity.destroyBillingManager();
            }
        });
    }

    /**
     * Runs once per instance. The inner card shown on the first page, when it is not card 0 and at
     * least two cards exist, reports its workout items.
     */
    private void logDailyOpen() {
        if (1 == todayStatsStage) {
            todayStatsStage = 2;
            fi.AnalyticsUtils.logDailyOpened(this);
            ArrayList<TabPageFragment> pages = pageFragments;
            if (pages != null && pages.size() > 0) {
                app.exercise.HomeFragment card = null;
                TabPageFragment first = pageFragments.get(0);
                List cards;
                int current;
                if (first instanceof TodayFragment) {
                    TodayFragment today = (TodayFragment) first;
                    cards = today.getCards();
                    current = today.getCurrentPage();
                    if (current != 0 && cards != null && cards.size() >= 2) {
                        card = (app.exercise.HomeFragment) cards.get(current);
                    }
                } else if (first instanceof PlanStartFragment) {
                    PlanStartFragment planStart = (PlanStartFragment) first;
                    cards = planStart.getCards();
                    current = planStart.getCurrentPage();
                    if (current != 0 && cards != null && cards.size() >= 2) {
                        card = (app.exercise.HomeFragment) cards.get(current);
                    }
                } else if (first instanceof PlanTodayFragment) {
                    PlanTodayFragment planToday = (PlanTodayFragment) first;
                    cards = planToday.getCards();
                    current = planToday.getCurrentPage();
                    if (current != 0 && cards != null && cards.size() >= 2) {
                        card = (app.exercise.HomeFragment) cards.get(current);
                    }
                }
                if (card != null) {
                    card.reportWorkoutItems();
                }
            }
        }
    }

    /**
     * Runs only until the first click is recorded. It switches the toggled menu's icon to the
     * plain one and drops that menu's toggle listener.
     */
    private void clearFabMenuDot(boolean small) {
        if (!ActivityLauncher.isButtonClicked(this, "_button_main_fab")) {
            ActivityLauncher.markButtonClicked(this, "_button_main_fab");
            FloatingActionMenu menu;
            if (!small) {
                fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu);
                menu = fabMenu;
            } else {
                fabMenuSmall.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_small);
                menu = fabMenuSmall;
            }
            menu.setOnMenuToggleListener(null);
        }
    }

    private boolean isAndroidQPlus() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Removes the queued full-ad check and forgets it; nothing happens without the tab layout.
     */
    private void cancelFullAdCheck() {
        Runnable runnable = fullAdRunnable;
        if (runnable != null) {
            HorizontalScrollView tabs = tabLayout;
            if (tabs != null) {
                tabs.removeCallbacks(runnable);
                fullAdRunnable = null;
            }
        }
    }

    /**
     * Sends the dismiss broadcast only while the water guide is showing.
     */
    private void dismissWaterGuide() {
        if (pi.WaterFragment.guideShowing) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DISMISS_WATERGUIDE_HIGHLIGHT"));
        }
    }

    /**
     * Only with auto backup on and a Drive account set. At most one backup per day: if the stored
     * backup day is not today, the day of the last sync is checked instead. For example, a backup
     * day from yesterday with a sync earlier today starts nothing; a sync from yesterday stores
     * today and starts DriveSyncService.
     */
    private void autoBackupIfNeeded() {
        if (!gi.SettingsChecker.isAutoBackupOn(this)) {
            return;
        }
        if (TextUtils.isEmpty(ActivityLauncher.getDriveAccount(this))) {
            return;
        }
        long backupDate = ActivityLauncher.longPref(this, "key_auto_backup_date", null, 0L);
        long lastSync = ActivityLauncher.getLong(this, "key_last_sync_time", 0L);
        Calendar calendar = Calendar.getInstance();
        long today = DateUtil.dayOf(calendar);
        if (today != backupDate) {
            calendar.setTimeInMillis(lastSync);
            backupDate = DateUtil.dayOf(calendar);
        }
        if (today != backupDate) {
            ActivityLauncher.longPref(this, "key_auto_backup_date", today, 0L);
            startService(new Intent(this, DriveSyncService.class));
        }
    }

    /**
     * Called by the tab pages (ReceiverFragment.openMainDrawer) when their inner pager changes
     * page. The main screen has no drawer: its menus are the two FAB menus, closed here as before
     * any other page opens.
     */
    public void openDrawer() {
        // Closes both FAB menus when another page opens.
        if (fabMenu != null) {
            fabMenu.close(true);
        }
        closeFabMenu();
    }

    /** The settings tab's update row was tapped: the store is asked again for the update it offers. */
    public void onAddStepClicked() {
        app.update.InAppUpdateManager.INSTANCE.fetchUpdateInfoAndCache();
    }

    /** The Health tab offers the daily workout card only while the daily page can show. */
    public boolean canShowDailyCard() {
        return app.util.StepUtils.canShowDailyPage(this);
    }

    /**
     * Closes only the small menu, and only when it is open; callers close fabMenu themselves.
     */
    private void closeFabMenu() {
        FloatingActionMenu menu = fabMenuSmall;
        if (menu != null) {
            if (menu.isOpened()) {
                onSmallMenuToggle(false);
                menu.close(true);
            }
        }
    }

    private void updatePlanSetting() {
        ce.a_2.d().s(ActivityLauncher.getGender(this) == 0);
    }

    /**
     * Uses the second remove-ads product when that setting is on. A product query failure whose
     * message contains the text for response code -2 shows the unavailable dialog. Other failures
     * and an empty details list count as a failed purchase. Loaded details start the purchase with
     * the first product.
     */
    private void queryRemoveAdsProduct() {
        String productId = gi.SettingsChecker.useSecondRemoveAds(this) ? "pedometer.steptracker.calorieburner.stepcounter.removeads.second"
                : "pedometer.steptracker.calorieburner.stepcounter.removeads";
        billingManager.queryProductDetails(this, productId, "inapp", new billing1.ProductQueryCallback() {
            @Override
            public void onQueryFailed(String message) {
                Log.e("IAP", "onQueryResult: ");
                // An error message containing the message of code -2 shows the unavailable
                // dialog. Any other error is treated as a failed purchase.
                if (message != null && message.contains(billing3.BillingManager.getResponseMessage(-2))) {
                    MainActivity.this.showPurchaseUnavailable();
                } else {
                    MainActivity activity = MainActivity.this;
                    activity.purchaseState = 2;
                    activity.onPurchaseResult(false);
                }
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onConnectionFailed(String message) {
                Log.i("IAP", "onQueryResult: ");
                MainActivity activity = MainActivity.this;
                activity.purchaseState = -100;
                activity.onPurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onProductDetailsLoaded(List<ProductDetails> details) {
                MainActivity.this.purchaseState = 200;
                if (details != null && details.size() > 0) {
                    MainActivity.this.launchPurchase(details.get(0));
                } else {
                    MainActivity.this.onPurchaseResult(false);
                }
            }
        });
    }

    /**
     * Created once and reused; its buttons answer through the GOTO_SETTINGS and
     * NO_ACTIVITY_PERMISSION_CLOSE broadcasts.
     */
    private void showPermissionDialog() {
        if (activityPermissionDialog == null) {
            activityPermissionDialog = new ej.ActivityPermissionDialog(this, "ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION",
                    "ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE");
        }
        if (!activityPermissionDialog.isShowing()) {
            activityPermissionDialog.show();
        }
    }

    private void resetSteps() {
        ActivityLauncher.resetTodaySteps(this);
    }

    /**
     * Starts the purchase for one product. Each outcome stores purchaseState, passes the result to
     * onPurchaseResult, and ends the billing connection.
     */
    private void launchPurchase(ProductDetails details) {
        ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        billingManager.launchBillingFlow(this, params, null, new billing1.BillingEventListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.d("IAP", "onPurchaseSuccess: ");
                MainActivity activity = MainActivity.this;
                activity.purchaseState = 300;
                activity.onPurchaseResult(true);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onPurchaseFailed(String message) {
                Log.e("IAP", "onPurchaseFailed: " + message);
                MainActivity activity = MainActivity.this;
                activity.purchaseState = 3;
                activity.onPurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onConnectionFailed(String message) {
                Log.e("IAP", "initFailed: ");
                MainActivity activity = MainActivity.this;
                activity.purchaseState = -100;
                activity.onPurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }
        }, null, null);
    }

    private void checkDailySchedule() {
        DailyScheduler.check(this);
    }

    /**
     * Retry marks the purchase as user-started and starts it again through purchaseRemoveAds.
     * Cancel clears that mark. A BadTokenException, raised when the window is already gone, is
     * caught.
     */
    private void showPurchaseFailed() {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.purchased_failed_title);
            builder.setMessage(R.string.purchased_failed);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MainActivity activity = MainActivity.this;
                    activity.retryPurchase = true;
                    activity.purchaseRemoveAds();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MainActivity.this.retryPurchase = false;
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The small menu's end padding is start minus offset. For example, with a 63 px margin, a 120
     * px mini and a 168 px normal button, small gives 63 + 60 - 84 = 39 px. The other case gives
     * 63 - (24 + 12 for 4 dp at density 3) = 27 px.
     */
    private void computeFabOffset(boolean small) {
        int margin = getResources().getDimensionPixelSize(R.dimen.cm_dp_21);
        float miniSize = getResources().getDimension(R.dimen.fab_size_mini);
        float normalSize = getResources().getDimension(R.dimen.fab_size_normal);
        float start;
        float offset;
        if (small) {
            start = margin + miniSize / 2.0F;
            offset = normalSize / 2.0F;
        } else {
            offset = (normalSize - miniSize) / 2.0F + app.config.DensityUtils.dp2px(this, 4.0F);
            start = margin;
        }
        fabPaddingEnd = (int) (start - offset);
    }

    /**
     * Posted 1500 ms after onCreate. It sets up the default records, then turns three of them off.
     */
    private static void resetRecordSwitches(Context context) {
        ActivityLauncher.initDefaultRecords(context);
        ActivityLauncher.setRecordEnabled(context, "\u559d\u6c34", false);
        ActivityLauncher.setRecordEnabled(context, "BMI", false);
        ActivityLauncher.setRecordEnabled(context, "\u4f53\u91cd", false);
    }

    /**
     * Signs out of Firebase Auth and the Drive account client when either is present.
     * syncingAccount stays true until the sign-out completes. The callback reaches the screen
     * through a weak reference and then signs out of Google Fit too. The stored account name is
     * cleared at once, and the settings list is refreshed.
     */
    private void signOutDrive() {
        app.backup.GoogleSignInHelper.clearInstance();
        WeakReference<MainActivity> reference = new WeakReference<>(this);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String account = ActivityLauncher.getDriveAccount(this);
        if (auth.getCurrentUser() != null || !TextUtils.isEmpty(account)) {
            auth.signOut();
            app.backup.GoogleSignInHelper.createEmailClient(this, account).signOut().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    MainActivity activity = reference.get();
                    if (activity != null) {
                        activity.syncingAccount = false;
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                        GoogleFitHelper helper = MainActivity.this.googleFitHelper;
                        if (helper != null) {
                            helper.signOut();
                        }
                    }
                }
            });
            syncingAccount = true;
        }
        if (gi.SettingsChecker.isBackupReguideOn(this)) {
            initBackupReguideCount();
        }
        ActivityLauncher.putString(this, "key_google_drive_account_name", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    /**
     * False while the profile still needs setup, while a report is open, when the reminder is off,
     * or when a report was already shown today. Zero steps yesterday also skip it when that remote
     * setting is on.
     */
    private boolean shouldShowDailyReport() {
        boolean needsProfile = ActivityLauncher.needsProfileSetup(this);
        if (needsProfile) {
            return false;
        }
        boolean reminderOn = ActivityLauncher.getBoolean(this, "key_reminder_switch", true);
        long lastShown = ActivityLauncher.getLong(this, "key_last_show_daily_report_time", 0L);
        int yesterdaySteps = ActivityLauncher.getYesterdaySteps(this);
        Log.d("ShowReportDialog", "yesterday Steps: " + yesterdaySteps);
        boolean hasSteps = !(yesterdaySteps == 0 && gi.SettingsChecker.skipReportOnZero(this));
        return !dialogOpen && reminderOn && !DateUtil.isSameDay(lastShown, System.currentTimeMillis()) && hasSteps;
    }

    /**
     * One runnable is reused and clears itself after it runs; nothing is posted before the tab
     * layout exists.
     */
    private void scheduleFullAdCheck(long delay) {
        if (tabLayout != null) {
            if (fullAdRunnable == null) {
                fullAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showFullAdIfReady(false);
                        MainActivity.this.fullAdRunnable = null;
                    }
                };
            }
            tabLayout.postDelayed(fullAdRunnable, delay);
        }
    }

    /**
     * Safe with a null layout or an index with no tab. Selecting fires onTabSelected and so
     * selectPage; a tab that is already selected gets onTabReselected instead.
     */
    private static void selectTab(TabLayout tabs, int position) {
        if (tabs == null) {
            return;
        }
        TabLayout.Tab tab = tabs.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Used on sign-out. With 5 or more levels and no stored count (below 0), it starts the
     * re-guide count at 1.
     */
    private void initBackupReguideCount() {
        app.signal.LevelIconSet achievement = app.signal.LevelIconSet.getIconSet(this, 0);
        if (achievement != null && achievement.levelCount >= 5
                && ActivityLauncher.intPref(this, "key_backup_reguide_count", null, -1) < 0) {
            ActivityLauncher.intPref(this, "key_backup_reguide_count", 1, -1);
        }
    }

    /**
     * Ends the billing connection; called after each billing result and in onDestroy.
     */
    private void destroyBillingManager() {
        Log.d("Main", "destroyBillingManager " + billingManager);
        billing3.BillingManager manager = billingManager;
        if (manager != null) {
            manager.endConnection();
        }
    }

    /**
     * Does nothing while adEnabled is off; a dialog or the hide broadcast turns it off.
     */
    private void restoreBannerVisibility() {
        LinearLayout banner = this.adContainer;
        if (banner == null) {
            return;
        }
        if (adEnabled) {
            banner.setVisibility(bannerVisibility);
        }
    }

    private void initRateManager() {
        wh.d_2 fullAd = l_2.p(this);
        if (fullAd.c) {
            fullAd.c(this);
            ff.h_2.b().e(this);
        }
    }

    /**
     * Turns the step service setting off and hides its notification, then finishes the screen.
     */
    private void doQuit(boolean closeMenu) {
        bj.LogHelper.get().log(this, "main doQuit");
        if (closeMenu) {
            fabMenu.close(true);
            closeFabMenu();
        }
        if (ActivityLauncher.isNotificationShown(this)) {
            ActivityLauncher.hideNotification(this);
        }
        ActivityLauncher.setServiceEnabled(this, false);
        finish();
    }

    /**
     * Layout direction 1 is right-to-left.
     */
    private boolean isRtl() {
        return 1 == getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * Looks for the daily card of the first page as anchor, 10 dp above it. The invite is recorded
     * as shown only when an anchor was found.
     */
    private void showDailyInviteCard() {
        int marginTop = (int) qi.Dimens.dp(10.0F);
        ArrayList<TabPageFragment> pages = pageFragments;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            View anchor = null;
            if (first instanceof TodayFragment) {
                anchor = ((TodayFragment) first).getDailyCardView();
            } else if (first instanceof PlanStartFragment) {
                anchor = ((PlanStartFragment) first).getDailyCardView();
            } else if (first instanceof PlanTodayFragment) {
                anchor = ((PlanTodayFragment) first).getDailyCardView();
            }
            if (anchor != null) {
                showInviteCard(anchor, marginTop);
                ActivityLauncher.intPref(this, "key_daily_showed_invited_dialog", 1, 0);
                fi.AnalyticsUtils.event(this, "\u8001\u7528\u6237\u9080\u8bf7\u5f39\u7a97\u5c55\u793a", "");
            }
        }
    }

    /**
     * Premium users only. When startDownload returns true, the downloader is dropped; otherwise
     * resumeDownload continues. Progress arrives as message 32769, and a value above 100 drops the
     * downloader.
     */
    private void initResourceDownload(Bundle bundle) {
        if (si.IapManager.get(this).isPremium()) {
            if ((imageDownloader = new ResourceDownloader("assets/images_3.zip", "images.zip", 2)).startDownload(this, mainHandler, bundle)) {
                imageDownloader = null;
            } else {
                imageDownloader.resumeDownload(this);
            }
        }
    }

    /**
     * Closes the menus, then opens the new achievement list or the records page, depending on the
     * remote setting.
     */
    private void openRecordsPage(boolean adShown) {
        fabMenu.close(false);
        closeFabMenu();
        if (gi.SettingsChecker.isNewAchievementList(this)) {
            AchievementListActivity.start(this, 13, adShown);
        } else {
            RecordsContainerActivity.start(this, true, adShown);
        }
    }

    /**
     * The normal path needs canInviteDaily. The debug path needs the daily page available and the
     * debug flags enabled.
     */
    private void showDailyInvite(boolean debug) {
        if (ActivityLauncher.canInviteDaily(this) && !debug
                || debug && ActivityLauncher.isDailyAvailable(this) && config.DebugFlags.enabled) {
            showDailyInviteCard();
        }
    }

    /**
     * Must run before initServices and initTabs, which use these views. The small menu starts
     * GONE, and the ad layout's height changes go to heightListener.
     */
    private void findViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.root);
        backgroundGroup = (Group) findViewById(R.id.group_bg);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        bottomTabHolder = findViewById(R.id.v_bottom_tab_holder);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_content);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fam_menu);
        (fabMenuSmall = (FloatingActionMenu) findViewById(R.id.fam_menu_small)).setVisibility(8);
        badgesFab = (FloatingActionButton) findViewById(R.id.fab_badges);
        historyFab = (FloatingActionButton) findViewById(R.id.fab_historys);
        resetFab = (FloatingActionButton) findViewById(R.id.fab_reset);
        quitFab = (FloatingActionButton) findViewById(R.id.fab_quit);
        badgesFabSmall = (FloatingActionButton) findViewById(R.id.fab_badges_small);
        historyFabSmall = (FloatingActionButton) findViewById(R.id.fab_historys_small);
        resetFabSmall = (FloatingActionButton) findViewById(R.id.fab_reset_small);
        quitFabSmall = (FloatingActionButton) findViewById(R.id.fab_quit_small);
        snackContainerBottom = (LinearLayout) findViewById(R.id.ll_snack_container_bottom);
        snackContainerTop = (LinearLayout) findViewById(R.id.ll_snack_container_top);
        bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
        funnyContainer = (FrameLayout) findViewById(R.id.fl_funny);
        coverView = findViewById(R.id.view_alpha_cover);
        findViewById(R.id.ad_layout).addOnLayoutChangeListener(heightListener = new LayoutHeightListener(this));
    }

    /**
     * Opens the daily card on whichever of the three first-page types is shown.
     */
    private void openDailyCard() {
        ArrayList<TabPageFragment> pages = pageFragments;
        if (pages != null && pages.size() > 0) {
            TabPageFragment first = pageFragments.get(0);
            if (first instanceof TodayFragment) {
                ((TodayFragment) first).openDailyCard();
            } else if (first instanceof PlanStartFragment) {
                ((PlanStartFragment) first).openDailyCard();
            } else if (first instanceof PlanTodayFragment) {
                ((PlanTodayFragment) first).openDailyCard();
            }
        }
    }

    /**
     * Chain bit 32. When a sync after install is due and the device is not ready, it starts the
     * profile sync, and profileSyncPending then holds back the web guide until onResume.
     */
    private boolean checkSyncAfterInstall() {
        if (ActivityLauncher.needsSyncAfterInstall(this) && !app.device.DeviceUtils.isReady(this)) {
            profileSyncPending = true;
            ActivityLauncher.markInternalLaunch(this);
            ActivityLauncher.startProfileSync(this);
            return true;
        }
        return false;
    }

    /**
     * Stores today as the first date for the notification prompt, so showNotifySettingsDialog
     * waits at least one day after a permission guide. This applies only while that prompt is
     * still possible.
     */
    private void delayNotifyCheck() {
        if (Build.VERSION.SDK_INT >= 26 && !app.device.DeviceUtils.canNotify(this) && notifyCheckEnabled
                && ActivityLauncher.intState(this, "key_req_notify_showcount", null, 0) < 2) {
            ActivityLauncher.longPref(this, "key_first_date_8notify_record", DateUtil.today(), 0L);
            Log.e("MainActivity-",
                    "\u5148\u5c55\u793a\u4e86\u6743\u9650\u5f15\u5bfc\uff0c\u6b21\u65e5\u518d\u68c0\u67e5\u901a\u77e5\u5f39\u7a97-: ");
        }
    }

    /**
     * Opens the step debug screen only when hf.b_2.b() returns false.
     */
    private void openDebugAddStep() {
        if (!hf.b_2.b()) {
            ActivityLauncher.markInternalLaunch(this);
            ActivityLauncher.startActivitySafely(this, new Intent(this, DebugAddStepActivity.class));
        }
    }

    /**
     * Only for a user who can rate and has not rated yet. It prompts once for history level 1 and
     * once for level 2, each recorded under its own key; any other level gives false.
     */
    private static boolean showHistoryRate(Activity activity) {
        if (bj.UserInfo.canRate(activity) && !ActivityLauncher.hasRated(activity, null)) {
            int historyIndex = app.signal.LevelIconSet.getIconSet(activity, 3).levelCount;
            String key;
            if (1 == historyIndex) {
                key = "key_history_reached_idx1_showed";
                if (ActivityLauncher.intPref(activity, "key_history_reached_idx1_showed", null, 0) != 0) {
                    return false;
                }
            } else {
                if (2 != historyIndex) {
                    return false;
                }
                key = "key_history_reached_idx2_showed";
                if (ActivityLauncher.intPref(activity, "key_history_reached_idx2_showed", null, 0) != 0) {
                    return false;
                }
            }
            ActivityLauncher.intPref(activity, key, 1, 0);
            return RateHelper.showRate(activity, "time");
        }
        return false;
    }

    /**
     * day is 1 on the first open date. For example, six days later day is 7, and the 7-day event
     * is logged; the 15-day event works the same way.
     */
    private void logTodayPageStats() {
        int day = DateUtil.daysBetween(bj.UserInfo.getFirstOpenDate(this), DateUtil.today()) + 1;
        ri.IapProduct todayNew = ri.IapProduct.Uv_TodayNewPage;
        ri.IapTracker.track(this, todayNew, ri.IapEvent.Uv_TNP_UserNew);
        ri.IapTracker.trackPv(this, todayNew, ri.IapEvent.Pv_TNP_OpenNew);
        ri.IapEvent event;
        if (day == 7) {
            event = ri.IapEvent.Uv_TNP_Open7New;
        } else {
            if (day != 15) {
                return;
            }
            event = ri.IapEvent.Uv_TNP_Open15New;
        }
        ri.IapTracker.track(this, todayNew, event);
    }

    /**
     * Created once; it is not shown again while it is already added.
     */
    private void showFeedbackDialog() {
        if (feedbackPrompt == null) {
            feedbackPrompt = new feedback.ui.FeedbackDialog();
        }
        if (!feedbackPrompt.isAdded()) {
            feedbackPrompt.show(this, false);
        }
    }

    /**
     * A single bit as the bound tries every bit up to it. For example, checkDialogs(64) tries 1,
     * 2, 4, 8, 16, 32 and 64.
     */
    private void checkDialogs(int flag) {
        checkDialogsWithFlags(flag, -1);
    }

    /**
     * Created lazily with the application context, and passed to wh.i_2.b from the back key.
     */
    private mf.a_2.d_2 getBackPressCloser() {
        if (backPressCloser == null) {
            backPressCloser = new MainCloser(this);
        }
        return backPressCloser;
    }

    /**
     * Drops any queued check before showing, so the ad is not shown twice.
     */
    private void showPendingFullAd() {
        cancelFullAdCheck();
        showFullAd(this);
    }

    /**
     * Tries the pending dialogs in flag order, up to the highest bit of maxFlag; stops at the first one shown.
     */
    private void checkDialogsWithFlags(int maxFlag, int flags) {
        // The chain runs only while resumed, after onResume allowed it, and once the profile is
        // set up.
        if (!resumed) {
            return;
        }
        if (!canCheckDialogs) {
            return;
        }
        if (ActivityLauncher.needsProfileSetup(this)) {
            return;
        }
        TabLayout tabs = tabLayout;
        // Also only on tab 0 with no popup on the first page.
        if (tabs != null && tabs.getSelectedTabPosition() == 0 && getPopupState() == 0) {
            int mask = -1;
            if (maxFlag > 0) {
                // The bound keeps bits up to maxFlag. For example, maxFlag 1024 gives 1023 | 1024
                // = 2047, and maxFlag 2^30 keeps all 31 low bits. A bound of 0 or below keeps
                // everything.
                mask = maxFlag - 1 | maxFlag;
            }
            // A prompt from an earlier pass is still out; clearFlag has to release it first.
            if (dialogFlags > 0) {
                return;
            }
            if (isDialogShowing()) {
                return;
            }
            if (profileSyncRunning) {
                return;
            }
            // Lowest bit first, so the order of the bits is the priority order. The first prompt
            // shown stores its bit and ends the pass. A prompt that throws counts as not shown.
            for (int i = 0; i < 31; i++) {
                int flag = 1 << i;
                if (flag > mask) {
                    return;
                }
                if ((flags & flag) != 0) {
                    boolean shown;
                    try {
                        switch (flag) {
                            case 1:
                                shown = requestActivityPermission();
                                break;
                            case 2:
                                shown = showDailyReport();
                                break;
                            case 4:
                                shown = showAlarmPermission();
                                break;
                            case 8:
                                shown = showWaterGuide();
                                break;
                            case 16:
                                shown = showWebGuide();
                                break;
                            case 32:
                                shown = checkSyncAfterInstall();
                                break;
                            case 64:
                                shown = showKillGuide();
                                break;
                            case 256:
                                shown = showPrivacyNotice();
                                break;
                            case 512:
                                shown = showRate();
                                if (shown) {
                                    // A rating prompt also rules out the feedback question for
                                    // this run.
                                    feedbackAllowed = false;
                                }
                                break;
                            case 1024:
                                shown = showGoalRecord();
                                break;
                            case 2048:
                                shown = showAchievement();
                                break;
                            case 4096:
                                shown = showStorageDialog();
                                break;
                            case 8192:
                                shown = showBackupGuide();
                                break;
                            case 16384:
                                shown = showNotifySettingsDialog();
                                break;
                            case 32768:
                                shown = showFeedbackQuery();
                                break;
                            case 65536:
                                shown = showEditStepsTip(flag);
                                break;
                            case 131072:
                                shown = showEditStepsKilledTip(flag);
                                break;
                            default:
                                shown = false;
                                break;
                        }
                    } catch (Throwable e) {
                        shown = false;
                        if (!isDestroyed() && !isFinishing()) {
                            app.device.DeviceUtils.logError(e);
                        }
                    }
                    if (shown) {
                        dialogFlags = flag;
                        dialogCount++;
                        app.device.DeviceUtils.log("MainActivity", "checkDialog showing " + flag);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The fragment manager keeps pages by tag across recreation; the restored one is used when it
     * has the expected type, and the given page otherwise.
     */
    private static TabPageFragment findOrCreatePage(FragmentManager fragmentManager, TabPageFragment page, Class<? extends BaseStateFragment> type) {
        Fragment fragment = fragmentManager.findFragmentByTag(page.getPageTag());
        return type.isInstance(fragment) ? (TabPageFragment) fragment : page;
    }

    /**
     * Android 8 and later. Stored state 0 is the first check: notifications off store 1, on store
     * 2. State 2, or notifications found on at a later check, turns notifyCheckEnabled off for
     * this instance; state 1 keeps it on.
     */
    private void checkFirstNotify() {
        if (Build.VERSION.SDK_INT >= 26) {
            int state = ActivityLauncher.intPref(this, "first_check_8notify", null, 0);
            Integer newState;
            if (state == 0) {
                if (!app.device.DeviceUtils.canNotify(this)) {
                    newState = 1;
                } else {
                    notifyCheckEnabled = false;
                    newState = 2;
                }
            } else {
                if (2 == state) {
                    notifyCheckEnabled = false;
                    return;
                }
                if (!app.device.DeviceUtils.canNotify(this)) {
                    return;
                }
                notifyCheckEnabled = false;
                newState = 2;
            }
            ActivityLauncher.intPref(this, "first_check_8notify", newState, 0);
        }
    }

    /**
     * Analytics page names for tabs 0 to 3; any other position, including -1, gets the plain
     * main-screen name.
     */
    private String getPageTitleForIndex(int position) {
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        return "\u4e3b\u754c\u9762";
                    }
                    return "\u4e3b\u754c\u9762-\u8bbe\u7f6e\u9875\u9762";
                }
                return "\u4e3b\u754c\u9762-\u5065\u5eb7\u9875";
            }
            return "\u4e3b\u754c\u9762-Report\u9875\u9762";
        }
        return "\u4e3b\u754c\u9762-Today\u9875\u9762";
    }

    /**
     * Closes the menus, then opens the history side of the records page.
     */
    private void openHistoryPage(boolean adShown) {
        fabMenu.close(false);
        closeFabMenu();
        RecordsContainerActivity.start(this, false, adShown);
    }

    private void refreshAchievements() {
        a3.AchievementChecker.refresh(this, null);
    }

    /**
     * Showing the small menu also shows the cover view and applies the end padding, computing it
     * on first use; right-to-left layouts swap the sides.
     */
    private void setSmallFabHidden(boolean hidden) {
        if (hidden) {
            fabMenuSmall.setVisibility(8);
            coverView.setVisibility(8);
        } else {
            fabMenuSmall.setVisibility(0);
            coverView.setVisibility(0);
            if (fabPaddingEnd == 0) {
                computeFabOffset(false);
            }
            int paddingStart = fabMenuSmall.getPaddingStart();
            int paddingEnd = fabPaddingEnd;
            if (isRtl()) {
                paddingStart = fabPaddingEnd;
                paddingEnd = fabMenuSmall.getPaddingStart();
            }
            fabMenuSmall.setPadding(paddingStart, fabMenuSmall.getPaddingTop(), paddingEnd, fabMenuSmall.getPaddingBottom());
        }
    }

    /**
     * Goes through u of the object from l_2.p, unless ads are off.
     */
    public static void showFullAd(Activity activity) {
        if (!AdPolicy.isAdsOff(activity)) {
            l_2.p(activity).u(activity);
        }
    }

    /**
     * Sets up the app's ads when they are not ready. The daily resources are reloaded only after a
     * successful download has stored its date, and only for a language that is not blocked; any
     * error is logged and ignored.
     */
    private void initDailyResources() {
        MyApp app = (MyApp) getApplicationContext();
        if (!app.adsReady) {
            app.initAds();
        }
        boolean languageBlocked = ActivityLauncher.isDailyLanguageBlocked(this);
        if (0L != ActivityLauncher.longPref(this, "key_download_success_date", null, 0L) && !languageBlocked) {
            fi.DailyResources.INSTANCE.reset();
            try {
                sd.g_2.q(getApplicationContext());
                Context appContext = getApplicationContext();
                LocaleUtils.applyLocale(appContext);
                od.a_2.o(sd.d_2.a(appContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A sync from the profile screen sets profileSyncRunning, which holds the chain and spins the
     * icon. Every sync sets driveSyncStarted for the 2000 ms delay.
     */
    private void startDriveSync(String from) {
        if ("FROM_PROFILE".equals(from)) {
            profileSyncRunning = true;
        }
        driveSyncStarted = true;
        app.backup.GoogleSignInHelper.getInstance(this);
        Intent intent = new Intent(this, DriveSyncService.class);
        intent.putExtra("from", from);
        startService(intent);
    }

    /**
     * Only while resumed. The dialog is created once and shown through runOnUiThread.
     */
    private void showPurchaseUnavailable() {
        if (resumed) {
            if (purchaseErrorDialog == null) {
                purchaseErrorDialog = new PurchaseUnavailableDialog(this);
            }
            MainActivity activity = this;
            runOnUiThread(() -> activity.showPurchaseErrorDialog());
        }
    }

    public boolean isFitAuthorizing() {
        GoogleFitHelper helper = googleFitHelper;
        return helper != null && helper.authorizing;
    }

    @Override
    public void onEvent(BaseStateFragment.Event event) {
        // Events from the tab pages. 1 sets the title. 2 is a view click, identified by the view
        // id. 4 starts a plan for a goal. 6 selects a tab. 100, 200 and 300 report an inner page
        // change, with full screen or from daily. 333 hides the toolbar on tab 0. 1000 requests
        // data. 4097 asks for the fix-issue guide. 101 reports the scroll for the banner.
        int type = event.type;
        switch (type) {
            case 1:
                if (actionBar != null) {
                    Object data = event.payload;
                    if (data instanceof Integer) {
                        setPageTitle((Integer) data);
                    }
                }
                break;
            case 2:
                switch ((Integer) event.payload) {
                    case R.id.iv_funny:
                        (funnyPopup = new wh.h_2(this, new wh.f_2() {
                            @Override
                            public void a() {
                                MainActivity activity = MainActivity.this;
                                wh.g_2 popup = activity.funnyPopup;
                                if (popup != null) {
                                    popup.a(activity);
                                    MainActivity.this.funnyPopup = null;
                                }
                            }
                        })).e(this, funnyContainer, true);
                        break;
                    case R.id.root_dailyaverage:
                        ReportDetailActivity.start(this,
                                new app.chart.ChartData(this, gi.StepListManager.getStepList(), false, System.currentTimeMillis(), 1, 0), 0, false);
                        break;
                    case R.id.step_text:
                    case R.id.tv_goal:
                        openDebugAddStep();
                        break;
                    default:
                        break;
                }
                break;
            case 4: {
                int planId = 0;
                EntrySource source = EntrySource.from((Integer) event.payload);
                switch (source) {
                    // Plan ids for the four goals differ only in the last argument, 1 to 4; other
                    // sources start with plan id 0.
                    case PLAN_GOAL_WEIGHT:
                        planId = PlanUtils.makePlanId(0, 0, 1, 1);
                        break;
                    case PLAN_GOAL_FIT:
                        planId = PlanUtils.makePlanId(0, 0, 1, 2);
                        break;
                    case PLAN_GOAL_RELAX:
                        planId = PlanUtils.makePlanId(0, 0, 1, 3);
                        break;
                    case PLAN_GOAL_SLEEP:
                        planId = PlanUtils.makePlanId(0, 0, 1, 4);
                        break;
                    default:
                        break;
                }
                PlanPrepareActivity.start(this, 1, planId);
                break;
            }
            case 6: {
                int position = (Integer) event.payload;
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
                break;
            }
            case 200:
                onTodayPageChanged((Integer) event.payload, false, false);
                break;
            case 300:
                onTodayPageChanged((Integer) event.payload, false, true);
                break;
            case 333: {
                TabLayout tabs = tabLayout;
                if (tabs != null && tabs.getSelectedTabPosition() == 0) {
                    toolbar.setVisibility(4);
                }
                break;
            }
            case 1000:
                requestDataBroadcast();
                break;
            case 4097:
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE"));
                break;
            case 100:
                onTodayPageChanged((Integer) event.payload, true, false);
                break;
            case 101: {
                Object data = event.payload;
                if (data instanceof int[]) {
                    int[] values = (int[]) data;
                    if (values.length > 1) {
                        updateBannerForScroll(values[0], values[1]);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides the current inner ad; called when leaving the Report tab and in onPause.
     */
    public void stopInnerAds() {
        InnerAd ad = innerAds;
        if (ad != null) {
            ad.hide(this);
        }
    }

    @Override
    public String getPageTitle() {
        TabLayout tabs = tabLayout;
        if (tabs != null) {
            return getPageTitleForIndex(tabs.getSelectedTabPosition());
        }
        return "\u4e3b\u754c\u9762";
    }

    /**
     * Replaces any earlier confetti view, removing every view with the ribbon id. The new view
     * fills the root and streams from just above the top edge for 2000 ms. It uses 200 particles
     * on screens wider than 720 px and 100 otherwise, each living 1800 ms.
     */
    public void showRibbon() {
        View ribbon = ribbonView;
        if (ribbon != null) {
            ViewGroup parent = (ViewGroup) ribbon.getParent();
            if (parent != null) {
                parent.removeView(ribbonView);
            }
        }
        (ribbonView = new KonfettiView(this)).setId(R.id.main_ribbon_id);
        while (true) {
            View oldRibbon = rootLayout.findViewById(R.id.main_ribbon_id);
            if (oldRibbon == null) {
                break;
            }
            rootLayout.removeView(oldRibbon);
        }
        rootLayout.addView(ribbonView);
        ViewGroup.LayoutParams layoutParams = ribbonView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        ribbonView.build().addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange),
                getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink)).setDirection(0.0, 359.0)
                .setSpeed(4.0F, 9.0F).setFadeOutEnabled(true).setTimeToLive(1800L).addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE).addSizes(new nl.dionsegijn.konfetti.models.Size(12, 6.0F))
                .setPosition(-50.0F, getResources().getDisplayMetrics().widthPixels + 50.0F, -50.0F, -50.0F)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiUtils.start(ribbonView);
    }

    @Override
    public boolean shouldBroadcastOnFinish() {
        return false;
    }

    /**
     * The first page's popup state; 0 means no popup. The chain, the water guide and the tab-0
     * re-check wait for 0.
     */
    public int getPopupState() {
        ArrayList<TabPageFragment> pages = pageFragments;
        int state = 0;
        if (pages != null && !pages.isEmpty()) {
            TabPageFragment first = pageFragments.get(0);
            if (first instanceof PlanStartFragment) {
                state = ((PlanStartFragment) first).getPopupState();
            } else if (first instanceof PlanTodayFragment) {
                state = ((PlanTodayFragment) first).getPopupState();
            } else if (first instanceof TodayFragment) {
                state = ((TodayFragment) first).getPopupState();
            }
        }
        return state;
    }

    /**
     * With a positive billing state, the purchase is marked as user-started and the product query
     * begins. Otherwise, for example before any result or after a connection failure, the failure
     * dialog with its retry button shows through message 11.
     */
    public void purchaseRemoveAds() {
        Log.d("Main", "purchaseThroughBillingManager ");
        if (purchaseState > 0) {
            retryPurchase = true;
            queryRemoveAdsProduct();
        } else {
            mainHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Handler messages: 8 and 9 set up TTS, 10 preloads the full ad, 11 and 12 give purchase
        // results, 22 runs the auto backup, 35 runs the app's onMainShown, 36, 37 and 38 run the
        // chain, 39 to 41 download the daily resources, 40 shows the invite, 42 enables the
        // edit-steps tips, and 32769 is download progress.
        int what = message.what;
        switch (what) {
            case 22:
                autoBackupIfNeeded();
                break;
            case 32769:
                if (message.arg1 > 100) {
                    imageDownloader = null;
                }
                break;
            case 8:
                TtsManager.getInstance(this).setContext(this);
                TtsManager.getInstance(this).start(TTSConfigActivity.class);
                TtsPreferences.INSTANCE.setTtsCanUse(true);
                // With no voice stored, the voice language follows the app language with an
                // underscore turned into a hyphen, for example pt_BR becomes pt-BR.
                if (TtsManager.getVoicePref(this).equals("")) {
                    String language = LocaleUtils.getLanguage(this).replace("_", "-");
                    TtsPreferences.INSTANCE.setVoiceLanguage(language);
                }
                break;
            case 9: {
                TtsManager ttsLib = TtsManager.getInstance(this);
                ttsLib.setContext(getApplicationContext());
                ttsLib.checkLanguage(this);
                break;
            }
            case 10:
                if (gi.SettingsChecker.isAdDirect(this) && l_2.p(this).s() && !AdPolicy.isAdsOff(this)) {
                    l_2.p(this).i(this);
                }
                break;
            case 11:
                showPurchaseFailed();
                break;
            case 12:
                Toast.makeText(this, getString(R.string.purchased_success), 1).show();
                ActivityLauncher.setAdFree(this, true);
                refreshMenuState();
                break;
            case 35:
                if (getApplication() instanceof MyApp) {
                    ((MyApp) getApplication()).onMainShown();
                }
                break;
            case 36:
                triggerDailyReport();
                break;
            case 37:
                triggerStorageCheck();
                break;
            case 38:
                checkDialogs(1073741824);
                break;
            case 39:
                fi.DailyResDownloader.download(getApplicationContext(), new sd.g_2.g_3() {
                    @Override
                    public void a(String reason) {
                        MainActivity.this.mainHandler.obtainMessage(41, Integer.valueOf(0)).sendToTarget();
                    }

                    @Override
                    public void b(boolean success) {
                        MainActivity.this.mainHandler.obtainMessage(41, Integer.valueOf(1)).sendToTarget();
                    }
                });
                break;
            case 40:
                // The invite waits while a chain prompt is out, a daily report is due, or a rating
                // try is pending. In that case it is checked again after 1100 ms, with duplicates
                // removed first.
                if (dialogFlags <= 0 && !checkDailyReport && !rateFromOnCreate) {
                    showDailyInvite(false);
                    break;
                }
                mainHandler.removeMessages(40);
                mainHandler.sendEmptyMessageDelayed(40, 1100L);
                return;
            case 41: {
                Object obj = message.obj;
                if (obj instanceof Integer) {
                    Integer result = (Integer) obj;
                    // Result 0 reports a failed download. Result 1 stores the first success date,
                    // reloads the resources, and announces success 600 ms later.
                    if (result.intValue() == 0) {
                        LocalBroadcastManager.getInstance(this)
                                .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_FAILED"));
                    } else if (1 == result.intValue()) {
                        if (0L == ActivityLauncher.longPref(this, "key_download_success_date", null, 0L)) {
                            ActivityLauncher.longPref(this, "key_download_success_date", DateUtil.today(), 0L);
                        }
                        sd.g_2.q(getApplicationContext());
                        od.a_2.o(sd.d_2.a(getApplicationContext()));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(MainActivity.this)
                                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_SUCCESS"));
                            }
                        }, 600L);
                    }
                }
                break;
            }
            case 42:
                // Enables the edit-steps tips, then tries only their two bits.
                editStepsEnabled = true;
                checkDialogsWithFlags(1073741824, 196608);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the profile screen, and 1002 and 1003 belong to TTS. Anything not
        // handled goes to the Drive helper, then to the Google Fit helper, then to the base class.
        app.device.DeviceUtils.log("MainActivity", "onActivityResult req " + requestCode + ", result " + resultCode);
        app.backup.GoogleSignInHelper driveSyncHelper = app.backup.GoogleSignInHelper.getInstance(null);
        boolean handled = false;
        if (requestCode != 0) {
            if (requestCode == 1002 || requestCode == 1003) {
                handled = TtsManager.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
                LocaleUtils.applyLocale(this);
                app.device.DeviceUtils.log("MainActivity", "onActivityResult checkTTSFinished, get processed" + handled);
            }
        } else {
            // Leaving the profile screen through its back result wipes the rating count, the
            // activity and backup times, and the user data, then finishes. A cancel (0) opens the
            // profile again if it is still needed. Any other result hands this screen to the Drive
            // helper.
            if (resultCode == ProfileActivity.backResultCode) {
                ActivityLauncher.setRateCount(this, 0);
                ActivityLauncher.setLastActiveTime(this, 0L);
                ActivityLauncher.setLastBackupTime(this, 0L);
                ActivityLauncher.clearUserData(this);
                finish();
            } else if (resultCode == 0) {
                showProfileIfNeeded();
            } else if (driveSyncHelper != null) {
                driveSyncHelper.setActivity(this);
            }
            handled = true;
            app.device.DeviceUtils.log("MainActivity", "onActivityResult Profile processed");
        }
        if (!handled && driveSyncHelper != null) {
            handled = driveSyncHelper.onActivityResult(requestCode, resultCode, data);
            app.device.DeviceUtils.log("MainActivity", "onActivityResult GoogleDriveSync, get " + handled);
        }
        if (!handled) {
            GoogleFitHelper helper = googleFitHelper;
            if (helper != null) {
                handled = helper.onActivityResult(requestCode, resultCode, data);
                app.device.DeviceUtils.log("MainActivity", "onActivityResult GoogleFitSignIn, get " + handled);
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Process-wide statics are reset first, since they outlive a destroyed instance.
        editStepsTally = 0;
        destroyed = false;
        app.util.CrashReporter.get().trace(this, "MainActivity onCreate");
        l_2.r(this);
        super.onCreate(bundle);
        stepData.registerLauncher(this);
        // Without saved state, the launch intent is routed below. With saved state, the last tab
        // is restored in onResume instead.
        freshStart = bundle == null;
        if (bundle != null) {
            savedTabIndex = bundle.getInt("last_selected", -1);
        }
        instance = new WeakReference<>(this);
        mainHandler = new WeakHandler<>(this);
        setContentView(R.layout.activity_main);
        languageTag = LocaleUtils.getLocale(this).getLanguage();
        Log.d("Main", "Main onCreate pid: " + android.os.Process.myPid() + ", bundle " + bundle);
        justCreated = true;
        // Allows one rating attempt in this creation; feedback and rating statics start fresh.
        rateFromOnCreate = true;
        MainActivity.achievementRateShown = false;
        feedbackShown = false;
        feedbackAllowed = true;
        tabSwitchCount = 0;
        // The notification check must run before initServices, so that notifyCheckEnabled is
        // already known when the chain first runs.
        checkFirstNotify();
        findViews();
        initServices();
        ActivityLauncher.onMainCreated(this);
        initToolbar();
        initDailyResources();
        initTabs();
        if (freshStart) {
            handleLaunchIntent(getIntent());
        }
        // Before Android 8, the profile screen is opened after the current pass.
        if (Build.VERSION.SDK_INT < 26) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showProfileIfNeeded();
                }
            });
        } else {
            showProfileIfNeeded();
        }
        initPurchaseQuery();
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.refreshInnerAdsIfReport();
            }
        });
        Runnable dailyRunnable = dailyInitRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.checkDailySchedule();
            }
        };
        tabLayout.postDelayed(dailyRunnable, 1000L);
        tabLayout.postDelayed(new qi.ContextTask(this) {
            @Override
            public void onRun(Context context) {
                MainActivity.resetRecordSwitches(context);
            }
        }, 1500L);
        ActivityLauncher.scheduleNotifications(this);
        initResourceDownload(bundle);
        if (!ActivityLauncher.isNewInstall(this)) {
            mainHandler.sendEmptyMessage(10);
        }
        // The web guide is tried at once when eligible; the rest of the chain waits for onResume
        // and the Today page.
        if (PermissionGuideHelper.getInstance(this).isEligible(this, false)) {
            checkDialogs(16);
        }
        // The daily report is due on every creation.
        checkDailyReport = true;
        // A pending Google Fit reset is only cleared here; otherwise a user who authorized Google
        // Fit gets its service started.
        if (!ActivityLauncher.needsFitReset(this)) {
            if (ActivityLauncher.isFlagSet(this, "key_google_fit_authed")) {
                ActivityLauncher.startServiceSafely(this, GoogleFitService.class);
            }
        } else {
            ActivityLauncher.setNeedsFitReset(this, false);
        }
        mainHandler.sendEmptyMessageDelayed(35, 800L);
        app.signal.LevelIconSet.getIconSets(this);
        if (gi.SettingsChecker.isDailyAb(this)) {
            if (!ActivityLauncher.isDailyLanguageBlocked(this)) {
                Log.i("MainActivity-",
                        "AB \u5230daily\u6a21\u5757\u4e14\u4e0d\u662f\u5c4f\u853d\u7684\u8bed\u8a00\uff0c\u7b49\u5f85\u4e0b\u8f7d\u9996\u9875\u8d44\u6e90: ");
                // The daily resource download starts 4000 ms after creation through message 39.
                mainHandler.sendEmptyMessageDelayed(39, 4000L);
            }
            ri.IapTracker.track(this, ri.IapProduct.Uv_AbDailyData, ri.IapEvent.UV_AbDaily);
            fi.AnalyticsUtils.log(this, "\u6982\u7387\u5230\u7684\u7528\u6237\u6253\u5f00\u4ea7\u54c1\u9891\u6b21", "");
        }
        if (ActivityLauncher.isOldUser(this) && ActivityLauncher.isDailyAvailable(this)) {
            ei.GroupUtils.init(this);
        }
        PushHelper.init(this);
        AnalyticsTracker.userEvent(this, "openMain", "");
        initRateManager();
        dj.EventTracker tracker = dj.EventTracker.INSTANCE;
        dj.EventTracker.Logger.INSTANCE.logWithValue(this, "open",
                tracker.getUserType(this) + "_" + tracker.getAbGroup(this) + "_" + tracker.getChannel(this));
    }

    @Override
    protected void onDestroy() {
        // Ends billing before the base class is destroyed. Queued runnables, listeners, receivers,
        // helpers and sounds are released next. The permission marks are reset so a new instance
        // asks again. mainHandler is emptied last, because the release steps above may still post
        // to it.
        destroyBillingManager();
        super.onDestroy();
        Runnable dailyRunnable = this.dailyInitRunnable;
        if (dailyRunnable != null) {
            tabLayout.removeCallbacks(dailyRunnable);
            this.dailyInitRunnable = null;
        }
        cancelFullAdCheck();
        LinearLayout container = bottomContainer;
        if (container != null) {
            container.removeOnLayoutChangeListener(layoutListener);
        }
        ui.IabHelper helper = iabHelper;
        if (helper != null) {
            helper.setQueryListener(null);
            try {
                iabHelper.dispose();
            } catch (Throwable e) {}
            iabHelper = null;
        }
        DelayedVisibility visibility = this.tabHolderVisibility;
        if (visibility != null) {
            visibility.set(null, 0);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        actionReceiver = null;
        unregisterReceiver(statusReceiver);
        statusReceiver = null;
        wh.i_2.d();
        wh.g_2 popup = funnyPopup;
        if (popup != null) {
            popup.a(this);
            funnyPopup = null;
        }
        Handler fitHandler = googleFitHelper;
        if (fitHandler != null) {
            fitHandler.removeCallbacksAndMessages(null);
            googleFitHelper = null;
        }
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
            soundPool = null;
        }
        InnerAd.clearAll();
        notifyRequestedThisRun = false;
        showPermissionRationale = false;
        permissionCheckPending = true;
        destroyed = true;
        dismissDialogs();
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        PermissionGuideHelper.resetPendingFlags();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key (4) precedence: the water guide closes first, then the popup; other tabs return
        // to tab 0 and queue a full-ad check for 1000 ms later; an inner page goes back to page 0.
        // Then x.h() or not being resumed swallows the key. Without a visible dialog, the close
        // flow or the goal question may take it. Only then does the base class handle it.
        if (keyCode == 4) {
            if (pi.WaterFragment.guideShowing) {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DISMISS_WATERGUIDE_HIGHLIGHT"));
                dj.EventTracker.Logger.INSTANCE.logEvent(this, "water_move_close");
                return true;
            }
            wh.g_2 popup = funnyPopup;
            TabPageFragment firstPage = null;
            if (popup != null) {
                popup.a(this);
                funnyPopup = null;
                return true;
            }
            // Set before any switch, so the selectPage call that follows neither records the tab
            // nor tries an ad.
            skipNextTabSelect = true;
            ArrayList<TabPageFragment> pages = pageFragments;
            if (pages != null && pages.size() > 0) {
                firstPage = pageFragments.get(0);
            }
            TabLayout tabs = tabLayout;
            if (tabs != null && tabs.getSelectedTabPosition() != 0) {
                selectTab(tabLayout, 0);
                scheduleFullAdCheck(1000L);
                return true;
            }
            if (firstPage != null && firstPage.getInt("page_selected", 0) != 0) {
                firstPage.putInt("page_selected", 0);
                return true;
            }
            cancelFullAdCheck();
            if (l_2.p(this).h()) {
                return true;
            }
            if (!resumed) {
                return true;
            }
            Dialog dialog = currentDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (wh.i_2.b(this, getBackPressCloser())) {
                    Handler handler = mainHandler;
                    if (handler != null) {
                        // Once the close flow or the goal question took the key, the pending full
                        // chain run (message 38) is cancelled.
                        handler.removeMessages(38);
                    }
                    return true;
                }
                if (showGoalQuery()) {
                    Handler handler = mainHandler;
                    if (handler != null) {
                        handler.removeMessages(38);
                    }
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After the first resume, an incoming intent also refreshes achievements.
        if (!justCreated) {
            refreshAchievements();
        }
        try {
            dismissFeatureDialogs();
            handleLaunchIntent(intent);
            Set<String> categories = intent.getCategories();
            // A launcher intent means the user came back from the home screen, and Google Fit is
            // restarted for authorized users.
            if (categories != null && categories.contains("android.intent.category.LAUNCHER")) {
                Log.d("Main", "Back from home");
                if (ActivityLauncher.isFlagSet(this, "key_google_fit_authed")) {
                    ActivityLauncher.startServiceSafely(this, GoogleFitService.class);
                }
            }
        } catch (Exception e) {
            app.util.CrashReporter.get().report(this, e);
            AnalyticsTracker.logException(this, "MainOnNewIntent", e, false);
        }
    }

    @Override
    protected void onPause() {
        // resumed turns false before the base call, so the chain stops at once.
        resumed = false;
        super.onPause();
        isForeground = false;
        stopInnerAds();
        pauseFullAdCheck();
        if (!ActivityLauncher.isNotificationShown(this)) {
            // Unless the step notification is shown, a broadcast asks for it to be checked; errors
            // are logged.
            try {
                sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY")
                        .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        hideRibbon();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        app.backup.GoogleSignInHelper driveSyncHelper = app.backup.GoogleSignInHelper.getInstance(null);
        boolean handled;
        // The Drive helper gets the first look; handlePermissionResult handles code 300.
        if (driveSyncHelper != null) {
            handled = driveSyncHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } else {
            handled = false;
        }
        if (!handled && !handlePermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        u6e6u6d6u6e7.ۦۖ۫(this);
        super.onResume();
        profileSyncPending = false;
        resumed = true;
        isForeground = true;
        // Order matters here: the sync icon, the ad preload, billing, permission and notification
        // checks run first. Goal and achievement prompts are then marked due again, and the plan
        // page refresh and title are applied before the chain is scheduled.
        updateSyncIcon();
        preloadFullAd();
        checkBillingOnResume();
        checkActivityPermissionOnResume();
        checkNotifyReturned();
        checkGoalRecord = true;
        checkAchievement = true;
        ArrayList<TabPageFragment> pages = pageFragments;
        if (pages != null && pages.size() > 0) {
            refreshPlanPage();
            TabLayout tabs = tabLayout;
            if (tabs != null) {
                int selectedTabPosition = tabs.getSelectedTabPosition();
                if (selectedTabPosition >= 0 && selectedTabPosition < pageFragments.size()) {
                    setPageTitle(pageFragments.get(selectedTabPosition).getTitleRes());
                }
            }
        }
        boolean overlayActive = aj.OverlayGuide.INSTANCE.isActive(this);
        int savedIndex = savedTabIndex;
        if (savedIndex >= 0 && !overlayActive) {
            TabLayout tabs = tabLayout;
            if (tabs != null) {
                selectTab(tabs, savedIndex);
                savedTabIndex = -1;
            }
        }
        // A running workout whose session still exists sends the user back to it, and the chain
        // stays silent.
        if (helper.PrefsHelper.isRunning(this)) {
            canCheckDialogs = !resumeWorkoutIfActive();
        } else {
            canCheckDialogs = true;
        }
        // Tries bits 1 to 32 after the usual delay, unless an overlay guide is active.
        if (canCheckDialogs && !overlayActive) {
            checkDialogsDelayed(63);
        }
        LinearLayout banner = this.adContainer;
        if (banner != null) {
            // The banner stays hidden while the daily report is open, while sub-page 1 is full
            // screen, or while the water guide shows.
            banner.setVisibility(!dialogOpen && (!todayFullScreen || todaySubPage != 1) && !pi.WaterFragment.guideShowing ? bannerVisibility : 8);
        }
        justCreated = false;
        dj.EventTracker.Logger.INSTANCE.onMainResume(this);
        if (bj.UserInfo.isNewUser(this) && !ActivityLauncher.needsProfileSetup(this)) {
            EventLogger.INSTANCE.log(this, "new_main", "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        TabLayout tabs = tabLayout;
        if (tabs != null) {
            // The selected tab comes back through savedTabIndex in onCreate and is selected in
            // onResume.
            bundle.putInt("last_selected", tabs.getSelectedTabPosition());
        }
        ResourceDownloader downloader = imageDownloader;
        if (downloader != null) {
            downloader.saveState(bundle);
        }
    }

    /**
     * A null anchor dismisses the bubble. A visible anchor gets a fresh bubble 10 dp wide of it,
     * using the given margin, with the coach image chosen by the stored gender. Tapping the
     * anchor, the get text or the button closes the bubble; the button also opens the daily card.
     */
    public void showInviteCard(View anchorView, int marginTop) {
        if (anchorView == null) {
            InviteBubble bubble = inviteDialog;
            if (bubble != null) {
                bubble.dismiss();
                inviteDialog = null;
            }
            return;
        }
        if (anchorView.getVisibility() == 0) {
            InviteBubble bubble = inviteDialog;
            if (bubble == null) {
                (inviteDialog = new InviteBubble(this)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.this.inviteDialog.dismiss();
                        MainActivity.this.inviteDialog = null;
                    }
                });
            } else {
                bubble.dismiss();
            }
            inviteDialog.attachTo(anchorView, app.config.DensityUtils.dp2px(this, marginTop));
            inviteDialog.setWidthPercent(0.888);
            View inviteView = LayoutInflater.from(this).inflate(R.layout.daily_invite_dialog, inviteDialog, false);
            ImageView coachImage = (ImageView) inviteView.findViewById(R.id.iv_daily_coach);
            ((TextView) inviteView.findViewById(R.id.tv_daily_desc))
                    .setText(getString(R.string.free_exercise_arrived_des) + "\n"
                    + getString(R.string.pls_find_dis, getString(R.string.daily)));
            ((TextView) inviteView.findViewById(R.id.tv_daily_title))
                    .setText(Html.fromHtml(getResources().getString(R.string.free_exercise_arrived)));
            coachImage.setImageResource(ActivityLauncher.getGender(this) == 0 ? R.drawable.img_coach_female : R.drawable.img_coach_male);
            anchorView.setOnClickListener(new app.countdown.SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    MainActivity.this.showInviteCard(null, 0);
                }
            });
            inviteView.findViewById(R.id.tv_daily_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.showInviteCard(null, 0);
                }
            });
            inviteView.findViewById(R.id.btn_daily).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.showInviteCard(null, 0);
                    MainActivity.this.openDailyCard();
                    fi.AnalyticsUtils.event(MainActivity.this, "\u8001\u7528\u6237\u9080\u8bf7\u5f39\u7a97\u67e5\u770b", "");
                }
            });
            inviteDialog.setContent(inviteView, app.config.DensityUtils.dp2px(this, 10.0F), app.config.DensityUtils.dp2px(this, 16.0F));
            inviteDialog.show(getWindow());
        }
    }

    /**
     * Handles the in-process broadcasts registered in initTabs. Each action is matched in turn and
     * handled once, after which the method returns.
     */
    class LocalActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_ACTION_CLICKED".equals(action)) {
                // Any action click on a page runs a full-ad check.
                MainActivity.this.showFullAdIfReady(false);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED".equals(action)) {
                // Another screen closed: a full-ad check is queued for 1000 ms later and all chain
                // bits are freed.
                MainActivity.this.scheduleFullAdCheck(1000L);
                MainActivity.this.clearFlag(-1);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED".equals(action)) {
                MainActivity.this.clearFlag(-1);
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_RATE_CLOSED".equals(action)) {
                MainActivity.this.onRateClosed();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE".equals(action)) {
                MainActivity.this.onKilledStatus();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_PG_CLOSED".equals(action)) {
                // The permission guide closed: the guide bits are freed, the edit-steps tips
                // queued, and bits 1 to 32 tried now.
                MainActivity.this.resetGuideFlags();
                MainActivity.this.checkDialogs(32);
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY".equals(action)) {
                if (MainActivity.this.profileSyncPending) {
                    return;
                }
                MainActivity.this.triggerWebGuide();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP".equals(action)) {
                String from = intent.getStringExtra("from");
                MainActivity.this.startDriveSync(from);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_GOOGLE_DATA_LOST".equals(action)) {
                MainActivity.this.startDriveSyncAfterLoss();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS".equals(action)) {
                MainActivity.this.signOutDrive();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT".equals(action)) {
                MainActivity.this.doQuit(false);
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
                // Sync errors default to automatic and offer the backup action on the snack bar.
                MainActivity.this.showSyncResult(false, intent.getIntExtra("source", 0),
                        intent.getBooleanExtra("auto", true), "ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED".equals(action)
                    || "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
                MainActivity.this.triggerGoalRecordCheck();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
                MainActivity.this.showSyncResult(true, intent.getIntExtra("source", 0),
                        intent.getBooleanExtra("auto", true), null);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_CLEAR_MAIN_SYNC_STATUS".equals(action)) {
                MainActivity.this.syncingAccount = false;
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA".equals(action)) {
                new ej.DriveNoDataDialog(MainActivity.this).show();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT".equals(action)) {
                AchievementContainerActivity.start(context, intent.getIntExtra("type", 0));
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT".equals(action)) {
                // Frees the achievement bit set by openAchievement, then checks the backup
                // re-guide when that setting is on.
                MainActivity.this.clearFlag(2048);
                if (gi.SettingsChecker.isBackupReguideOn(context)) {
                    MainActivity.this.checkBackupReguide(context);
                }
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED".equals(action)) {
                MainActivity.this.showGoogleFitPrompt();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH".equals(action)) {
                boolean connect = intent.getBooleanExtra("key_google_fit_to_connect", false);
                MainActivity.this.applyFitAuthorizing(connect);
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.action.SYNC_RESULT".equals(action)) {
                int syncStatus = intent.getIntExtra("google_fit_sync_status", 1);
                // Only a negative status shows a toast; the message depends on whether Google Fit
                // is authorized.
                if (syncStatus != 0 && syncStatus < 0) {
                    Toast.makeText(context,
                            ActivityLauncher.isFlagSet(context, "key_google_fit_authed") ? R.string.sync_failed
                            : R.string.drive_sync_failed, 0).show();
                }
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CLOSE_MAIN".equals(action)) {
                // Sent by MainCloser from the back-key close flow; wh.i_2.c runs before the screen
                // finishes.
                wh.i_2.c(MainActivity.this);
                MainActivity.this.finish();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE".equals(action)) {
                MainActivity.this.finish();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE".equals(action)) {
                MainActivity.this.finish();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL".equals(action)) {
                MainActivity.this.triggerInnerAds();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action)) {
                MainActivity.this.refreshPlanPending = true;
                MainActivity.this.refreshPlanPage();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_SHOW_RATE".equals(action)) {
                MainActivity activity = MainActivity.this;
                // When the prompt shows while resumed, the chain is held on the rate bit until
                // RATE_CLOSED frees it, and the feedback question is ruled out.
                if (activity.resumed ? MainActivity.showRateIfNeeded(activity) : false) {
                    MainActivity.this.dialogFlags = 512;
                    MainActivity.feedbackAllowed = false;
                }
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM".equals(action)) {
                MainActivity.this.refreshMenuState();
                MainActivity.this.initResourceDownload(null);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
                MainActivity.this.triggerAchievementCheck();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED".equals(action)) {
                MainActivity activity = MainActivity.this;
                // Only the first start of the Today page counts: it ends tabsFirstLoad and runs
                // the whole chain.
                if (!activity.tabsFirstLoad) {
                    return;
                }
                activity.tabsFirstLoad = false;
                activity.checkDialogs(1073741824);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX".equals(action)) {
                // A workout that showed the fix guide counts as the kill guide, so neither guide
                // shows again this run.
                MainActivity.this.killGuidePending = false;
                MainActivity.this.killGuideShown = true;
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action)) {
                MainActivity.this.updatePlanSetting();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounterACTION_LOCAL_BROADCAST_DAILY_INDEX_FRAGMENT_STARTED".equals(action)) {
                MainActivity.this.mainHandler.sendEmptyMessage(40);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE".equals(action)) {
                // Declining the activity permission frees bit 1 and quits the app.
                MainActivity.this.clearFlag(1);
                MainActivity.this.doQuit(false);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_REQ_ACTIVITY_PERMISSION".equals(action)) {
                MainActivity.this.clearFlag(1);
                // The permission is requested again at once through bit 1.
                MainActivity.this.permissionCheckPending = true;
                MainActivity.this.checkDialogs(1);
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION".equals(action)) {
                // Opens the app settings. The marks set here let onResume show the dialog again
                // when the user returns still denied, or send the data request once the permission
                // is granted.
                ActivityLauncher.openAppSettings(context);
                MainActivity.this.clearFlag(1);
                MainActivity.this.permissionCheckPending = true;
                MainActivity.this.permissionRequestPending = true;
                MainActivity.this.showPermissionRationale = true;
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_SHOW_DAILY_PAGE".equals(action)) {
                MainActivity.selectTab(MainActivity.this.tabLayout, 0);
                MainActivity.this.openDailyCard();
                return;
            }
            if ("ACTION_LOCAL_BROADCAST_EDIT_STEPS_VIEW_READY".equals(action)) {
                MainActivity activity = MainActivity.this;
                activity.editStepsReady = true;
                activity.checkDialogsWithFlags(1073741824, 196608);
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG".equals(action)) {
                if (config.DebugFlags.enabled) {
                    MainActivity.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showDailyInvite(true);
                        }
                    }, 800L);
                }
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CLOSED_WATERGUIDE_HIGHLIGHT".equals(action)) {
                MainActivity.this.clearFlag(8);
                // The water guide bit is freed; the whole chain runs only when the sender asks for
                // it with checkDialog.
                if (!intent.getBooleanExtra("checkDialog", false)) {
                    return;
                }
                MainActivity.this.checkDialogs(1073741824);
                return;
            }
            if ("LOCALE_BROADCAST_STEPGOAL_GUIDE_SAVE_SUCCESS".equals(action)) {
                // A saved step goal shows the top snack bar as a success, with source 16.
                MainActivity.this.showTopSnack(true, 16, "");
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_HIDE_MAIN_BANNER".equals(action)) {
                BaseActivity base = MainActivity.this;
                // Hides the banner until the show broadcast, and calls wh.b_2.r().z().
                base.adEnabled = false;
                LinearLayout banner = base.adContainer;
                if (banner != null) {
                    banner.setVisibility(8);
                }
                wh.b_2.r().z();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_MAIN_BANNER".equals(action)) {
                BaseActivity base = MainActivity.this;
                base.adEnabled = true;
                LinearLayout banner = base.adContainer;
                if (banner != null) {
                    banner.setVisibility(0);
                }
                MainActivity.this.loadAd();
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_HIDE_NEW_FEATURE_DIALOG".equals(action)) {
                MainActivity.this.dismissFeatureDialogs();
            }
        }
    }

    /**
     * Handles the broadcasts registered in initTabs; the plain status broadcast itself does
     * nothing.
     */
    class SystemStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getExtras();
            if (!"pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS".equals(action)) {
                if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                    DateUtil.onTimezoneChanged();
                } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_NOTIFY_REG_FAIL".equals(action)) {
                    // A failed notification registration asks for the activity permission again
                    // through bit 1.
                    MainActivity.this.permissionCheckPending = true;
                    MainActivity.this.checkDialogs(1);
                } else if (!"pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST".equals(action)
                        && !"pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG".equals(action)) {
                    if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ONCE_KILLED".equals(action)) {
                        app.device.DeviceUtils.log("KillCheck", "got killed status");
                        MainActivity.this.onKilledStatus();
                    } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                        MainActivity.this.updateSyncIcon();
                    }
                } else {
                    // A list refresh or extra config reloads the step list into mainHandler, using
                    // the application context.
                    app.device.DeviceUtils.log("InitStepList", "from main action " + action);
                    gi.StepListManager.get(MainActivity.this.getApplicationContext())
                            .load(MainActivity.this.getApplicationContext(), MainActivity.this.mainHandler);
                }
            }
        }
    }

    /**
     * Holds one view and visibility. The tab transaction runs it on commit, and set(null, 0) drops
     * the view reference.
     */
    static class DelayedVisibility implements Runnable {
        private View view;
        private int visibility;

        public void set(View view, int visibility) {
            this.view = view;
            this.visibility = visibility;
        }

        @Override
        public void run() {
            View target = view;
            if (target != null) {
                target.setVisibility(visibility);
            }
        }
    }

    /**
     * Keeps only the application context, so the back-key close flow does not hold the screen;
     * closing sends CLOSE_MAIN, which LocalActionReceiver turns into finish.
     */
    static class MainCloser implements mf.a_2.d_2 {
        Context appContext;

        public MainCloser(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void close() {
            LocalBroadcastManager.getInstance(appContext)
                    .sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CLOSE_MAIN"));
        }
    }
}
