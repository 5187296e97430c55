/*
 * Home screen fragment that shows a vertical list of cards and keeps it in step with step
 * counting, water intake and heart-rate readings. Data comes in three ways: system broadcasts
 * handled by StepReceiver, local broadcasts forwarded to onAction, and the activity-scoped
 * CardViewModel, whose LiveData observers push each new value into its card through
 * updateCardValue. onCreateView must run first, because it binds the views and creates the
 * waterData, weekData and waterCupModel objects. onViewCreated then gets the view model and calls
 * setupTabs, which builds the adapter, fills the list through rebuildCards and loads the counting
 * state in loadInitialSettings. Delayed work goes through a WeakHandler into onMessage. Each
 * onResume checks the counting state, day and time-zone changes, and permission state again. The
 * static fields carry requests between callers and the live instance.
 */
package app.fragments;

import adapter.HomeCardAdapter;
import adapter.OnItemClickListener;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;

import app.compat.ApiLevelCheck;

import app.base.StringDecoder;

import permission.PermissionUtil;

import config.CalendarUtils;
import app.config2.DateUtil;
import app.config2.FeatureFlags;

import app.config.DensityUtils;

import app.dialog2.ToggleListDialog;
import dialog.WaterDialog;

import extra.ExtraDistance;

import feedback.GuideEffectA;
import feedback.GuideEffectB;
import app.feedback.WaterGuideHelper;

import guide.AppUtils;

import keepalive.DeviceChecker;
import keepalive.KeepAliveGuide;

import app.lottie.LayoutHeightListener;
import app.lottie.TabViewStyler;

import app.onboarding.AccessChecker;

import app.dialog3.PermissionGuideHelper;
import toast.ToastHolder;

import app.prompt.AppUsageTracker;


import statusbar.SystemBarUtils;

import timeline.CardKind;
import app.timeline2.CardType;
import app.timeline2.CardType2;
import app.timeline2.HomeCard;
import app.timeline2.TodayProgressCard;
import app.timeline2.WaterCard;
import app.timeline2.WeekDayInfo;

import tour.GuideBuilder;
import tour.GuideDialog;
import tour.GuideTarget;

import app.util.AnalyticsReporter;
import app.util.AppLogger;
import util.CardAnimator;
import app.util.DeviceChecks;
import prefs.PrefsReader;
import util.DeviceUtils;
import app.util.DisplayUtils;
import util.HomeCardUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.NotificationUtils;
import app.util.NumberFormatter;
import app.util.ServiceStateHelper;
import app.util.StepMetrics;
import app.util.StepUtils;
import app.util.ToastHelper;
import util.WaterUtils;
import app.util.WeekDayUtil;

import viewmodel.CardViewModel;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import kotlin.Pair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity;
import steptracker.stepcounter.pedometer.hr.HrGuideActivity;
import steptracker.stepcounter.pedometer.hr.HrHistoryActivity;
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo;
import steptracker.stepcounter.pedometer.view.TodayProgressBar;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;
import steptracker.stepcounter.pedometer.widgets.WeekGoalView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import steptracker.stepcounter.pedometer.R;

public class HomeFragment extends ReceiverFragment implements TabLayout.OnTabSelectedListener, WeakHandler.MessageListener {

    /**
     * Key passed to StepUtils.markDirty whenever updateWaterIntake writes a changed water record.
     */
    public static final String prefKey = StringDecoder.decode("", "");
    /**
     * Tag for this fragment's debug log lines in onResume and updateWaterState.
     */
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * True while the water-card guide overlay is showing. The callbacks of the overlay built in
     * showWaterCardGuide set and clear it, and onDestroyView clears it. While it is true, cup
     * clicks and the water card's settings entry are ignored.
     */
    public static boolean isDialogShowing = false;
    /**
     * Static request for a full rebuild. checkPermissionChange rebuilds the list on the next
     * resume when it is set, and rebuildCards clears it.
     */
    public static boolean needsRefresh = false;
    /**
     * Set by openCard together with pendingCard. When the requested card is the water card,
     * scrollToPendingCard then adds one cup before scrolling, and clears this flag.
     */
    private static boolean pendingHighlight = false;
    /**
     * Card kind requested through openCard. scrollToPendingCard acts on it and sets it back to
     * NONE whether or not the card was found.
     */
    private static CardKind pendingCard = CardKind.NONE;
    /**
     * System receiver registered in onCreateView and unregistered and cleared in onDestroyView.
     */
    StepReceiver stepReceiver;
    /**
     * Whether step counting is running. It is read from StepUtils.isCounting, flipped by the
     * start/pause click and by StepReceiver, and passed to refreshWaterDisplay as the counting
     * flag of the daily card.
     */
    boolean hasPermission = false;
    long lastSyncTime = 0L;
    double totalDistance = 0.0;
    double totalCalories = 0.0;
    /**
     * Set to 1 when loadInitialSettings has shown the keep-alive prompt. onResume skips its own
     * prompt analytics while it is non-zero and then resets it to 0, so the resume right after
     * setup does not log the prompt a second time.
     */
    int promptCount = 0;
    /**
     * Today's step count as last read from StepUtils.todaySteps or from a StepReceiver broadcast.
     * It feeds the daily card and the distance calculation.
     */
    int stepGoal = 0;
    /**
     * Active time in seconds. updateDistanceText divides it by 60 before formatting it as minutes.
     */
    int activeSeconds = 0;
    /**
     * Starts at 1000 and is replaced by the stored step goal in loadInitialSettings.
     */
    int targetCount = 1000;
    public ConstraintLayout cardContainer;
    View rootView;
    TabLayout tabLayout;
    /**
     * Value of FeatureFlags.isMetricFlag captured when the view is created.
     */
    boolean savedState;
    /**
     * Step count the progress display has already shown. It is kept equal to the stored shown
     * steps: read in onStart, synced in loadSettings, and falls back to stepGoal when negative.
     */
    int savedGoal;
    /**
     * Set true when the week-goal animation starts, and false again on the matching finish
     * broadcast handled in onAction.
     */
    public boolean measureFinished = false;
    /**
     * Model of the daily progress card. It is created in onCreateView and posted through the view
     * model's today data by updateWaterState.
     */
    private TodayProgressCard waterData;
    private WeekDayInfo weekData;
    /**
     * Model of the water card: cup labels, drunk volume, goal text and guide state.
     * updateWaterIntake rebuilds it.
     */
    private WaterCard waterCupModel;
    /**
     * Latest heart-rate record. onHeartRateInfo replaces it; null means none.
     */
    private HeartRateInfo heartRateInfo;
    /**
     * Cached item view of the water card. findWaterCardView refreshes it, and it is null while
     * that card is not laid out.
     */
    private ViewGroup cardView;
    private View progressContainer;
    /**
     * Posts delayed work and message codes to onMessage. It is created lazily in scheduleRefresh
     * or onViewCreated, and its queue is emptied in onDestroyView and onDestroy.
     */
    private WeakHandler<HomeFragment> handler;
    /**
     * Local broadcast receiver registered for the local filter in onCreateView. Its actions arrive
     * in onAction.
     */
    private WeakActionReceiver<HomeFragment> localReceiver;
    /**
     * Receives scroll notifications and starts the top-card animation. It is released and cleared
     * in onDestroyView.
     */
    private CardAnimator animationHelper;
    /**
     * Guide overlay currently or last built by showWaterCardGuide. It is dismissed before a new
     * one is shown and when the guide completes.
     */
    private GuideDialog guideDialog;
    /**
     * Set in onViewCreated. MSG_SCROLL_TO_WATER_CARD keeps retrying until it is true.
     */
    private boolean isViewReady;
    /**
     * True until the end of the first onResume. On that first pass checkPermissionChange only
     * records its baseline.
     */
    private boolean firstResume = true;
    /**
     * Whether the card area is shifted to its expanded offset. It is stored in the fragment
     * arguments so bindViews can restore it.
     */
    private boolean cardExpanded = false;
    /**
     * Prevents scheduleCardUpdate from queueing a second runnable while one is pending.
     */
    private boolean updatePending = false;
    /**
     * Set when a scroll-to-top request arrives while the fragment is not visible. onResume then
     * performs the scroll and clears it.
     */
    private boolean pendingRefresh = false;
    private RecyclerView recyclerView;
    /**
     * Backing list of the adapter. It is refilled in place by rebuildCards and edited by the
     * update and remove helpers.
     */
    private List<HomeCard> cardItems;
    private HomeCardAdapter cardAdapter;
    /**
     * Activity-scoped view model whose LiveData feeds the daily, week, water and heart-rate cards.
     */
    private CardViewModel viewModel;
    /**
     * Time of the first day check, later of the last detected day change. Zero means
     * checkDayChange has not run yet.
     */
    private long lastCheckTime;
    private String lastTimeZoneId;
    /**
     * Makes reportWaterCardShown log at most once for this fragment instance.
     */
    private boolean alertShown = false;
    /**
     * Height of the water card item in pixels, 0 while not measured. The water-guide action resets
     * it to 0 so findWaterCardView measures and positions the card again.
     */
    private int measuredCardHeight = 0;
    /**
     * Result of canSkipPrompt recorded at the last check. checkPermissionChange compares against
     * it to spot a change.
     */
    private boolean lastPermissionState = false;
    /**
     * Shows the step-goal dialog and records that it was shown, but only while the fragment is
     * attached and alive. A daily-card tap posts it with a 50 ms delay, and the tap handler
     * removes any earlier pending copy first, so quick repeated taps open a single dialog.
     */
    final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAttachedAndAlive() && getContext() != null) {
                Context context = getContext().getApplicationContext();
                StepGoalDialog.Companion.newInstance(
                        System.currentTimeMillis()
                ).show(getChildFragmentManager());
                StepUtils.setGoalDialogShown(
                        context,
                        Boolean.TRUE
                );
            }
        }
    };
    /**
     * toString of the last waterData posted to the view model. updateWaterState skips posting when
     * the new summary is equal. Setting it to "" forces the next post, and rebuildCards attaches
     * waterData to the daily card only after at least one post.
     */
    private String lastSummary = "";

    /**
     * Set when the heart-rate measurement screen is opened from the card. The next onResume then
     * refreshes the card once in refreshHeartRateCard.
     */
    private boolean pendingHeartRate = false;
    /**
     * Metric flag captured in onViewCreated. checkMetricFlagChange compares it again when the view
     * is destroyed.
     */
    private boolean lastMetricFlag = false;

    /**
     * Extra amount for today from ExtraDistance. It is added to totalDistance to build the
     * calories text of the daily card.
     */
    private double calendarOffset;

    /**
     * Forwards vertical scrolls to animationHelper, while horizontal-only movement (dy 0) is
     * ignored. It is added in bindViews and removed in onDestroyView.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy != 0) {
                if (animationHelper != null) {
                    animationHelper.onScroll();
                }
            }
        }
    };

    /**
     * Builds the whole card list again and copies it into cardItems. The order is: daily card at
     * position 1, week card at 2, then the optional permission card, then the water and heart-rate
     * cards in the order PermissionUtil.getCardStates returns them, and finally the manage and
     * feedback cards. Position values rise through cardIndex. For example, with no permission card
     * and both water and heart rate shown, they get 3 and 4, manage 5 and feedback 6. It needs
     * setupCardList to have created cardItems and cardAdapter.
     */
    private void rebuildCards() {
        // Cleared before the context check, so the request counts as handled even when the method
        // returns early.
        needsRefresh = false;

        Context ctx = getContext();
        if (ctx == null) return;

        RecyclerView rv = this.recyclerView;
        if (rv != null) {
            // The item animator is removed so that the full notifyDataSetChanged at the end does
            // not animate every card.
            rv.setItemAnimator(null);
        }

        List<HomeCard> cards = new ArrayList<HomeCard>();
        HomeCard dailyCard = new HomeCard();
        dailyCard.setKind(CardKind.DAILY);
        dailyCard.setType(CardType.DAILY);
        dailyCard.setPosition(1);
        // The daily card gets waterData only once updateWaterState has posted a summary. Before
        // that, it is added without data.
        if (!TextUtils.isEmpty(lastSummary) && waterData != null) {
            dailyCard.setData(waterData);
        }
        cards.add(dailyCard);

        HomeCard weekCard = new HomeCard();
        weekCard.setKind(CardKind.WEEK);
        weekCard.setType(CardType.WEEK);
        weekCard.setPosition(2);
        // Week data is attached only after loadWeek has filled a non-zero week start.
        if (weekData != null && weekData.getWeekStart() != 0L)
            weekCard.setData(weekData);
        cards.add(weekCard);

        // The local hasPermission is true only when a stored flag is set and the guide helper
        // reports support. For users who are not upgrade users, that stored flag is then cleared.
        boolean isUpgrade = FeatureFlags.isUpgradeUser(ctx);
        boolean hasPermission = false;
        if (StepUtils.getBoolean(ctx, StringDecoder.decode("", ""), false)) {
            hasPermission = PermissionGuideHelper.getInstance(ctx).isSupported(ctx);
        }
        if (!isUpgrade && hasPermission) {
            StepUtils.putBoolean(ctx, StringDecoder.decode("", ""), false);
        }

        boolean isFirstLaunch = StepUtils.getBoolean(ctx, StringDecoder.decode("", ""), false);
        boolean isEnglish = LocaleUtils.isEnglish(ctx);
        // The permission card is wanted for an upgrade user with support when the first-launch
        // flag read just above is false.
        boolean needShowPermissionCard = isUpgrade && hasPermission && !isFirstLaunch;

        boolean isSpecialModel = PermissionGuideHelper.getInstance(ctx).isRestrictedBrand();
        // On an English locale and a brand that is not restricted, the wanted flag alone decides.
        // Otherwise the card also needs backend eligibility and AppUtils.hasAccess.
        boolean shouldBypass = isEnglish && !isSpecialModel;

        boolean hasConditionMet;

        if (shouldBypass) {
            hasConditionMet = needShowPermissionCard;

            // These diagnostic lines are written only outside release builds.
            if (!ApiLevelCheck.isReleaseBuild()) {
                AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                                + isUpgrade + StringDecoder.decode("", "") + hasPermission
                                + StringDecoder.decode("", "") + isFirstLaunch
                                + StringDecoder.decode("", "") + hasConditionMet);
            }
        } else {
            boolean hasAccess = AppUtils.hasAccess(ctx);
            boolean backendPromptReady = PermissionGuideHelper.getInstance(ctx).isEligible(ctx, false);
            hasConditionMet = backendPromptReady && needShowPermissionCard && hasAccess;

            if (!ApiLevelCheck.isReleaseBuild()) {
                AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                                + isUpgrade + StringDecoder.decode("", "") + hasPermission
                                + StringDecoder.decode("", "") + isFirstLaunch
                                + StringDecoder.decode("", "") + hasConditionMet
                                + StringDecoder.decode("", "") + hasAccess
                                + StringDecoder.decode("", "") + backendPromptReady
                                + StringDecoder.decode("", "") + isSpecialModel);
            }
        }

        // A completed guide hides the permission card even when everything else allows it
        if (hasConditionMet && PermissionGuideHelper.getInstance(ctx).canSkipPrompt(ctx)) {
            if (!ApiLevelCheck.isReleaseBuild()) {
                AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
            hasConditionMet = false;
        }

        // Starts at 2 because the daily and week cards hold positions 1 and 2. Every later card
        // pre-increments it.
        int cardIndex = 2;
        // The debug flag on DebugAddStepActivity adds the permission card whatever the checks
        // above decided.
        if (hasConditionMet || DebugAddStepActivity.forcePermissionCard) {
            HomeCard permCard = new HomeCard();
            permCard.setKind(CardKind.PERMISSION);
            permCard.setType(CardType.PERMISSION);
            permCard.setPosition(++cardIndex);
            cards.add(permCard);
            // This analytics event fires on every rebuild that includes the permission card, not
            // only the first.
            AnalyticsReporter.INSTANCE.logEventPair(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
        }

        // Pairs whose Boolean is false, meaning the card is turned off, are skipped. Types other
        // than water and heart rate add nothing.
        for (Pair<PermissionUtil.PermissionType, Boolean> state : PermissionUtil.getCardStates(ctx)) {
            if (!state.getSecond()) continue;
            switch (state.getFirst()) {
                case WATER:
                    // The water card also needs the water feature flag. The heart-rate card needs
                    // StepUtils.isHeartRateAvailable.
                    if (FeatureFlags.isWaterEnabled(ctx)) {
                        HomeCard waterCard = new HomeCard();
                        waterCard.setKind(CardKind.WATER);
                        waterCard.setType(CardType.WATER);
                        waterCard.setPosition(++cardIndex);
                        // Takes the view model's current water value, which is still null until
                        // updateWaterIntake has posted one.
                        if (viewModel != null) waterCard.setData(viewModel.getWaterData().getValue());
                        cards.add(waterCard);
                        // Guarded by alertShown, so this logs at most once per fragment instance
                        // however often the list is rebuilt.
                        reportWaterCardShown();
                    }
                    break;
                case HEART_RATE:
                    if (StepUtils.isHeartRateAvailable(ctx)) {
                        HomeCard hr = new HomeCard();
                        hr.setKind(CardKind.HEART_RATE);
                        hr.setType(CardType.HEART_RATE);
                        hr.setPosition(++cardIndex);
                        hr.setData(heartRateInfo);
                        cards.add(hr);
                    }
                    break;
                default:
                    break;
            }
        }

        HomeCard publicGoal = new HomeCard();
        publicGoal.setKind(CardKind.MANAGE);
        publicGoal.setType(CardType.MANAGE);
        publicGoal.setPosition(++cardIndex);
        cards.add(publicGoal);

        HomeCard feedback = new HomeCard();
        feedback.setKind(CardKind.FEEDBACK);
        feedback.setType(CardType.FEEDBACK);
        feedback.setPosition(++cardIndex);
        cards.add(feedback);

        // cardItems is the list given to the adapter's constructor, so it is refilled in place
        // rather than replaced.
        this.cardItems.clear();
        this.cardItems.addAll(cards);
        this.cardAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false for an empty or missing list and for a null type. Null entries are skipped.
     */
    private boolean hasCard(CardType type) {
        if (cardItems == null || cardItems.isEmpty()) return false;
        if (type == null) return false;
        for (HomeCard card : cardItems) {
            if (card == null) continue;
            if (card.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the guide LiveData value. It may add the permission card through
     * updateHeartRateCard, and it sends a local broadcast only when the value is true. Null counts
     * as false.
     */
    private void onPermissionChanged(Context ctx, Boolean enabled) {
        if (!ApiLevelCheck.isReleaseBuild()) {
            AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + enabled);
        }
        updateHeartRateCard(enabled);
        if (enabled != null && enabled) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(StringDecoder.decode("", "")));
        }
    }

    /**
     * Receives the state LiveData value and applies the same permission-card check, without the
     * broadcast.
     */
    private void onStatusChanged(Boolean enabled) {
        if (!ApiLevelCheck.isReleaseBuild()) {
            AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + enabled);
        }
        updateHeartRateCard(enabled);
    }

    /**
     * Sends a local broadcast with the type 262144, a step count and an attempt number.
     * animateWeekGoal schedules it as its delayed retry.
     */
    private void sendLaunchBroadcast(long count, int attempt) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), 262144).putExtra(StringDecoder.decode("", ""), count).putExtra(StringDecoder.decode("", ""), attempt));
    }

    /**
     * Animates the first card's first image. If adapter position 0 has no bound holder, for
     * example while it is scrolled off screen, nothing happens.
     */
    private void refreshTopCard() {
        if (!isAttachedAndAlive()) return;
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, which
        // the instanceof check then rejects.
        RecyclerView.ViewHolder topHolder = this.recyclerView.findViewHolderForAdapterPosition(0);
        if (topHolder instanceof HomeCardAdapter.CardViewHolder) {
            HomeCardAdapter.CardViewHolder cvHolder = (HomeCardAdapter.CardViewHolder) topHolder;
            if (animationHelper != null) {
                animationHelper.start(true, 2, cvHolder.getFirstImageView(), handler);
            }
        }
    }

    /**
     * Loads the latest heart-rate record only when the device has heart-rate data. The result is
     * delivered to onHeartRateInfo.
     */
    private void observeHeartRate() {
        if (getContext() != null && DeviceUtils.hasHeartRateData(getContext())) {
            DeviceUtils.Companion.loadLatestHeartRate(this, info -> onHeartRateInfo(info));
        }
    }

    /**
     * Posts the record to the view model only when its id differs from the held one, or when it is
     * null, so that a missing record always clears the card. A missing record counts as id -1: a
     * held id 5 and a new id 5 post nothing, a held id 5 and a new id 6 post the new one. It
     * returns null because the Kotlin callback expects a Unit result.
     */
    private kotlin.Unit onHeartRateInfo(HeartRateInfo info) {
        long newId = info != null ? info.getId().longValue() : -1L;
        long oldId = heartRateInfo != null ? heartRateInfo.getId().longValue() : -1L;
        if (newId != oldId || info == null) {
            heartRateInfo = info;
            if (info != null) {
                // Marks the new record so the card plays its animation when it binds.
                info.isForceAnim = true;
            }

            viewModel.getHeartRateData().postValue(heartRateInfo);
        }
        return null;
    }

    /**
     * Called from onResume. It rebuilds the list when canSkipPrompt changed since the last check,
     * when the stored flag, guide support and AppUtils.hasAccess all hold, or when needsRefresh is
     * set. The second condition causes a rebuild on every resume for as long as it holds.
     */
    private void checkPermissionChange() {
        Context c = getContext();
        // Returns early while the activity is missing, finishing or destroyed.
        if (c == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;

        // The first resume only records the baseline, because setupTabs has just built the list.
        if (firstResume) {
            lastPermissionState = PermissionGuideHelper.getInstance(c).canSkipPrompt(c);
            return;
        }

        boolean before = lastPermissionState;
        boolean now = PermissionGuideHelper.getInstance(c).canSkipPrompt(c);

        boolean permissionChanged = before != now;

        if (permissionChanged) {
            // The baseline is updated only when it changed, so the next resume compares against
            // the latest value.
            lastPermissionState = PermissionGuideHelper.getInstance(c).canSkipPrompt(c);
        }

        boolean cond = (StepUtils.getBoolean(c, StringDecoder.decode("", ""), false) &&
                PermissionGuideHelper.getInstance(c).isSupported(c) &&
                AppUtils.hasAccess(c));

        boolean needRebuild = false;
        if (cond) {
            needRebuild = true;
        }
        if (permissionChanged) {
            needRebuild = true;
        }

        // needsRefresh, set elsewhere, also forces the rebuild.
        if (needRebuild || needsRefresh) {
            rebuildCards();
        }
    }

    /**
     * Detects a new calendar day or a time-zone change since the last check. It is called from
     * onResume and from a local action. The first call only records the time and zone.
     */
    private void checkDayChange() {
        // lastCheckTime moves only when a new day is found. For example, a check at 23:50 followed
        // by one at 00:10 counts as a new day and then becomes the new reference.
        if (lastCheckTime == 0) {
            lastCheckTime = System.currentTimeMillis();
            lastTimeZoneId = Calendar.getInstance().getTimeZone().getID();
            return;
        }
        long current = System.currentTimeMillis();
        boolean needUpdate = false;
        // On a new day it reloads today's values, sends a local broadcast and sends message 22 to
        // MainActivity's handler.
        if (!DateUtil.isSameDay(current, lastCheckTime) && getContext() != null) {
            lastCheckTime = current;
            StepUtils.refreshToday(getContext());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")));
            Activity act = getActivity();
            if (act instanceof MainActivity) {
                ((MainActivity) act).mainHandler.sendEmptyMessage(22);
            }
            needUpdate = true;
        }
        // A changed time-zone id also triggers the heart-rate reload below, even on the same day.
        if (!Objects.equals(lastTimeZoneId, Calendar.getInstance().getTimeZone().getID())) {
            lastTimeZoneId = Calendar.getInstance().getTimeZone().getID();
            needUpdate = true;
        }
        // Clears MainActivity.HrState.loaded and then reloads the latest heart-rate record.
        if (needUpdate) {
            MainActivity.HrState.loaded = false;
            observeHeartRate();
        }
    }

    /**
     * Rebuilds the list to add the permission card when enabled is true and the same upgrade,
     * support and first-launch conditions as needShowPermissionCard in rebuildCards hold. hasCard
     * prevents a rebuild when the card is already listed. It does not touch the heart-rate card
     * itself.
     */
    private void updateHeartRateCard(Boolean enabled) {
        Context ctx = getContext();
        if (null != ctx) {
            boolean canShow = (enabled != null && enabled);
            boolean isUpgrade = FeatureFlags.isUpgradeUser(ctx);

            boolean hasPermission = false;
            if (StepUtils.getBoolean(ctx, StringDecoder.decode("", ""), false)) {
                hasPermission = PermissionGuideHelper.getInstance(ctx).isSupported(ctx);
            }
            boolean isFirstLaunch = StepUtils.getBoolean(ctx, StringDecoder.decode("", ""), false);

            boolean shouldShow = canShow && isUpgrade && hasPermission && !isFirstLaunch;

            if (shouldShow && !hasCard(CardType.PERMISSION)) {
                rebuildCards();
            }
        }
    }

    /**
     * Moves the guide overlay's highlight onto the target view. The overlay is expected to be the
     * last child of the window's decor view; if it is not, the method returns. Any exception is
     * caught and printed.
     */
    private void updateTooltipTarget(View target) {
        try {
            if (target == null || recyclerView == null || getActivity() == null || getActivity().getWindow() == null) {
                return;
            }

            View decorView = getActivity().getWindow().getDecorView();
            if (!(decorView instanceof ViewGroup)) {
                return;
            }
            final ViewGroup root = (ViewGroup) decorView;
            // Only a GuideTarget in that last slot is accepted. Otherwise no overlay is showing
            // and nothing is moved.
            View guideTarget = root.getChildAt(root.getChildCount() - 1);
            if (!(guideTarget instanceof GuideTarget)) {
                return;
            }
            // Bring the water card into view when the target sits below the list
            if (target.getBottom() > recyclerView.getBottom()) {
                int index = indexOfWaterCard();

                if (index != -1) {
                    recyclerView.scrollToPosition(index);
                }
            }

            // Waits 100 ms so a scroll started above has moved the target before its rectangle is
            // read.
            recyclerView.postDelayed(() -> {
                try {
                    GuideTarget guideView = (GuideTarget) guideTarget;
                    guideView.setTargetRect(DisplayUtils.getViewRect(target, 0, 0));
                    guideView.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the water guide. It dismisses the overlay, restores the cup layout to more than one
     * line (showWaterCardGuide set it to one), clears the just-added state, and pushes the model
     * back into the water card. When markRead is true, the final broadcast carries an extra flag.
     */
    private void completeWaterGuide(boolean markRead) {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")));
        }
        // Uses the cached card view, or looks it up. The lookup returns null while the card is
        // scrolled away, and then only the first broadcast goes out.
        if (cardView == null) {
            cardView = findWaterCardView();
        }
        if (cardView != null) {
            // The fixed id finds the cup layout inside the water card item.
            WaterCupLayout cup = cardView.findViewById(2131362995);
            if (cup != null) {
                cup.setOnlyOneLine(false);
            }
            if (waterCupModel != null) {
                waterCupModel.setJustAdded(false);
            }
            // Refreshes the water card in place with the model, which it now holds with just-added
            // cleared.
            updateCardValue(CardType.WATER, waterCupModel);
            if (getContext() != null) {
                Intent flush = new Intent(StringDecoder.decode("", ""));
                if (markRead) {
                    flush.putExtra(StringDecoder.decode("", ""), true);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(flush);
            }
        }
    }

    /**
     * Smooth-scrolls the list to an adapter index; does nothing before the list is bound.
     */
    private void smoothScrollTo(int index) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(index);
        }
    }

    /**
     * Jumps the first card of the given type to the top of the list with no offset. A missing
     * type, or an empty or missing list, leaves the scroll unchanged.
     */
    private void scrollToCard(CardType type) {
        if (recyclerView == null || cardItems == null || cardItems.isEmpty()) return;

        int target = -1;
        for (int i = 0; i < cardItems.size(); i++) {
            if (type == cardItems.get(i).getType()) {
                target = i;
                break;
            }
        }

        // Only a LinearLayoutManager supports the offset scroll, so any other manager leaves the
        // list as it is.
        if (recyclerView != null && target >= 0 && target < cardItems.size()) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(target, 0);
            }
        }
    }

    /**
     * Scrolls the water card so its bottom ends a fixed dimension above the bottom of the list.
     * The offset is list height minus card height minus that dimension: with a 1600 px list, a 500
     * px card and a 100 px dimension, the card's top lands 1000 px below the list's top. Needs
     * recyclerView to be set.
     */
    private void scrollToCardWithOffset(int index) {
        Context ctx = getContext();
        if (ctx == null) return;

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int rvHeight = recyclerView.getMeasuredHeight();
            int targetHeight = rvHeight - measuredCardHeight - ctx.getResources().getDimensionPixelOffset(2131165360);
            int offset;
            // If the list is not measured, or the card does not fit, it falls back to half the
            // screen height.
            if (targetHeight <= 0 || rvHeight == 0) {
                offset = DensityUtils.getScreenHeight(ctx) / 2;
            } else {
                offset = targetHeight;
            }
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(index, offset);
        }
    }

    /**
     * Replaces the data of the first card of the given type and notifies only that item. If no
     * such card is listed, the value is dropped. The view model observers and the water-guide code
     * call it.
     */
    private void updateCardValue(CardType type, Object value) {
        if (cardAdapter == null || recyclerView == null || cardItems == null || cardItems.isEmpty())
            return;
        int index = -1;
        for (int i = 0; i < cardItems.size(); i++) {
            if (type == cardItems.get(i).getType()) {
                index = i;
                break;
            }
        }
        if (-1 != index) {
            if (recyclerView != null) {
                // The animator is removed so that the single-item change redraws without a change
                // animation.
                recyclerView.setItemAnimator(null);
            }
            cardItems.get(index).setData(value);
            cardAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Removes the first card of the given type with whatever item animator is installed. After
     * rebuildCards or updateCardValue, that is none.
     */
    private void removeCard(CardType type) {
        if (cardItems == null || cardItems.isEmpty()) return;
        int index = -1;
        for (int i = 0; i < cardItems.size(); i++) {
            if (type == cardItems.get(i).getType()) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            cardItems.remove(index);
            if (cardAdapter != null) {
                cardAdapter.notifyItemRemoved(index);
            }
        }
    }

    /**
     * Same removal, but a DefaultItemAnimator is installed first so the card animates out. A later
     * rebuildCards or updateCardValue sets the animator back to null.
     */
    private void removeCardAnimated(CardType type) {
        if (cardItems == null || cardItems.isEmpty()) return;
        int index = -1;
        for (int i = 0; i < cardItems.size(); i++) {
            if (type == cardItems.get(i).getType()) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            if (recyclerView != null) {
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
            cardItems.remove(index);
            if (cardAdapter != null) {
                cardAdapter.notifyItemRemoved(index);
            }
        }
    }

    /**
     * Sends a local broadcast from the host activity. The click handler calls it after starting or
     * pausing counting.
     */
    void sendCardBroadcast() {
        Activity parent = getActivity();
        if (parent != null) {
            LocalBroadcastManager.getInstance(parent).sendBroadcast(new Intent(StringDecoder.decode("", "")));
        }
    }

    /**
     * Binds the views from the inflated layout. The list view must exist, since a scroll listener
     * is added to it straight away.
     */
    void bindViews(View v) {
        this.rootView = v;

        cardContainer = (ConstraintLayout) v.findViewById(2131363938);

        recyclerView = (RecyclerView) v.findViewById(2131363950);
        recyclerView.addOnScrollListener(scrollListener);

        tabLayout = (TabLayout) v.findViewById(2131364165);

        progressContainer = v.findViewById(2131364718);

        // The expanded state is read from the arguments only while it is still false, so a value
        // already set through setCardExpanded is kept.
        if (getArguments() != null && !cardExpanded) {
            cardExpanded = getArguments().getBoolean(StringDecoder.decode("", ""), cardExpanded);
        }

        // Applies the expanded guideline offset once the container and progress views are bound.
        applyCardOffset();
    }

    /**
     * Creates the adapter and click handlers, attaches them to the list and then fills it through
     * rebuildCards. It runs from setupTabs and needs bindViews to have found the list.
     */
    private void setupCardList(Context ctx) {
        // Card sizes in dp, derived from the screen size with fixed minimums
        float ratio = ctx.getResources().getDisplayMetrics().density;
        float dpH = DensityUtils.getScreenHeight(ctx) / ratio;
        float firstSize = DensityUtils.getScreenWidth(ctx) / ratio * 0.85F;
        int available = (int) (dpH - 210.0F);
        float secondSize = 126.0F;
        // The default sizes are kept when the space below 210 dp fits both cards; otherwise the
        // space is split 70/30. On a 360x800 dp screen, the first size is 306 and the space is
        // 590, which fits 306 + 126, so the sizes stay 306 and 126. On 360x600 dp the space is
        // 390, so the sizes become 273 and 117. On 360x500 dp they would be 203 and 87, which the
        // minimums raise to 230 and 116.
        if (!(available >= firstSize + 126.0F)) {
            double availableD = available;
            firstSize = (int) (0.7 * availableD);
            secondSize = (int) (availableD * 0.3);
        }
        float topSize = firstSize < 230.0F ? 230.0F : firstSize;
        float bottomSize = secondSize < 116.0F ? 116.0F : secondSize;

        // The capacity of 4 is only the starting size; rebuildCards adds more.
        cardItems = new ArrayList<HomeCard>(4);
        // Orientation 1 is vertical, with the layout not reversed.
        recyclerView.setLayoutManager(new CatchLinearLayoutManager(ctx, 1, false));
        recyclerView.setItemAnimator(null);
        // Routes taps by the card's kind and then by the id of the tapped view. position indexes
        // cardItems, so the list must match the adapter's positions. Taps are ignored while the
        // fragment has no activity.
        cardAdapter = new HomeCardAdapter(topSize, bottomSize, cardItems, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position, Object holder) {
                Context context = getActivity();
                if (context == null) return;
                final CardKind cardKind = cardItems.get(position).getKind();
                if (cardKind == CardKind.DAILY) {
                    if (holder instanceof View) {
                        View view = (View) holder;
                        Context viewContext = view.getContext();

                        // Each daily-card target logs its own event. Three of them open the detail
                        // screen with modes 1, 3 and 2.
                        switch (view.getId()) {
                            case 2131362378:
                                AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                StepUtils.openDetail(getActivity(), 1, MainActivity.getEntrySource());
                                return;
                            case 2131362625:
                                AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                StepUtils.openDetail(getActivity(), 3, MainActivity.getEntrySource());
                                return;
                            case 2131363330: {
                                AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                // A tap state of 1 becomes 2 and logs a forward event, and -1
                                // becomes -2 and logs a backward event. Any other value is left as
                                // it is, so each direction is logged at most once.
                                int mode = MainActivity.lottieTapState;
                                if (mode == 1) {
                                    MainActivity.lottieTapState = mode + 1;
                                    Analytics.logEvent(
                                            viewContext,
                                            AnalyticsCategory.HOME_CARD,
                                            AnalyticsEvent.LOTTIE_FORWARD
                                    );
                                } else if (mode == -1) {
                                    MainActivity.lottieTapState = mode - 1;
                                    Analytics.logEvent(
                                            viewContext,
                                            AnalyticsCategory.HOME_CARD,
                                            AnalyticsEvent.LOTTIE_BACKWARD
                                    );
                                }

                                // Any earlier pending goal-dialog runnable is dropped before a new
                                // one is posted, so only one dialog opens.
                                view.removeCallbacks(resetRunnable);
                                view.postDelayed(resetRunnable, 50L);
                                return;
                            }
                            case 2131363426:
                            case 2131363454: {
                                // Two view ids share this toggle. Starting counting also shows the
                                // counting toast and cancels notification 33; pausing notifies
                                // ServiceStateHelper instead.
                                if (!StepUtils.isCounting(getActivity())) {
                                    AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                            StringDecoder.decode("", ""));
                                    StepUtils.startCounting(getActivity());
                                    hasPermission = true;
                                    ToastHelper.instance.showCountingState(getActivity(), true);
                                    NotificationUtils.cancelNotification(getActivity(), 33);
                                } else {
                                    AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                            StringDecoder.decode("", ""));
                                    StepUtils.pauseCounting(getActivity());
                                    hasPermission = false;
                                    ServiceStateHelper.onCountingPaused(getActivity());
                                    ToastHelper.instance.showCountingState(getActivity(), false);
                                }

                                // After either change, a broadcast goes out and the daily card is
                                // redrawn with the new counting flag.
                                sendCardBroadcast();
                                refreshWaterDisplay(hasPermission);
                                return;
                            }
                            case 2131363940:
                                AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                InstructionsActivity.start(getActivity(), MainActivity.getEntrySource());
                                return;
                            case 2131364397:
                                handleViewClick(view.getId());
                                return;
                            case 2131364854:
                                AnalyticsReporter.INSTANCE.logEvent(getActivity(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                StepUtils.openDetail(getActivity(), 2, MainActivity.getEntrySource());
                                return;
                            default:
                                break;
                        }
                    }
                } else if (cardKind == CardKind.WEEK) {
                    // Only this one view id on the week card opens the report.
                    if (holder instanceof View && ((View) holder).getId() == 2131363939) {
                        handleViewClick(2131363939);
                        return;
                    }
                } else if (cardKind == CardKind.WATER) {
                    if (holder instanceof View) {
                        View view = (View) holder;
                        Context viewContext = view.getContext();
                        // Finishing the water guide marks it shown, turns the water card on,
                        // records completion in the model and rebuilds the card through
                        // refreshWaterCard.
                        if (view.getId() == 2131362872) {
                            WaterGuideHelper.INSTANCE.markGuideShown(viewContext);
                            PermissionUtil.setCardEnabled(viewContext, PermissionUtil.PermissionType.WATER, true, true);
                            waterCupModel.setGuideCompleted(true);
                            refreshWaterCard();
                            AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            return;
                        }
                        // Closing the water card clears a guide flag, turns the card off, animates
                        // it out and broadcasts the change.
                        if (view.getId() == 2131363307) {
                            WaterGuideHelper.INSTANCE.saveFlag(viewContext, false);
                            PermissionUtil.setCardEnabled(viewContext, PermissionUtil.PermissionType.WATER, false, true);
                            removeCardAnimated(CardType.WATER);
                            LocalBroadcastManager.getInstance(viewContext)
                                    .sendBroadcast(new Intent(StringDecoder.decode("", "")));
                            AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            return;
                        }
                        // The water settings screen does not open while the guide overlay is
                        // showing.
                        if (view.getId() == 2131363255 && !isDialogShowing) {
                            AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            SettingListActivity.start(viewContext, 3);
                            return;
                        }
                    }
                } else if (cardKind == CardKind.TASK) {
                    if (holder instanceof View) {
                        View view = (View) holder;
                        Context viewContext = view.getContext();
                        // Both branches log, and both end by resetting AppUsageTracker.
                        if (view.getId() == 2131363307) {
                            LogUtils.log(viewContext, StringDecoder.decode("", ""));
                        } else {
                            LogUtils.log(viewContext, StringDecoder.decode("", ""));
                            onTaskCardOpened();
                        }
                        // The reset runs for every tap on a task card, whichever view was hit.
                        AppUsageTracker.resetState(viewContext);
                        return;
                    }
                } else if (cardKind == CardKind.PERMISSION) {
                    if (holder instanceof View) {
                        View view = (View) holder;
                        Context viewContext = view.getContext();
                        FragmentActivity parent = getActivity();
                        if (null != viewContext && null != parent) {
                            // Each of the three ids logs, and the two that are not the close
                            // button also open a guide. Any tap here, even on an id that matches
                            // none of them, then writes the two flags and removes the permission
                            // card.
                            if (view.getId() == 2131363307) {
                                AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            } else if (view.getId() == 2131362847) {
                                PermissionGuideHelper.getInstance(viewContext).showDefaultGuide(parent);
                                AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            } else if (view.getId() == 2131364529) {
                                InstructionsActivity.startGuide(viewContext, false, StringDecoder.decode("", ""));
                                AnalyticsReporter.INSTANCE.logEvent(viewContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }

                            // Sets one stored flag and clears another before the card is removed.
                            StepUtils.putBoolean(viewContext, StringDecoder.decode("", ""), true);

                            StepUtils.putBoolean(viewContext, StringDecoder.decode("", ""), false);

                            removeCardAnimated(CardType.PERMISSION);
                            return;
                        }
                    }
                } else if (cardKind == CardKind.HEART_RATE) {
                    // With heart-rate data on the device: an unavailable sensor shows a toast, one
                    // id starts a measurement, and any other view opens the history with the last
                    // bpm (0 when there is no record). Without data, only the close id and the
                    // measure id do anything.
                    if (holder instanceof View) {
                        int id = ((View) holder).getId();
                        if (DeviceUtils.hasHeartRateData(context)) {
                            if (!StepUtils.isHeartRateAvailable(context)) {
                                ToastHelper.instance.showHeartRateUnavailable(context);
                                return;
                            }
                            // Starting a measurement from a card that has data.
                            if (id == 2131362834) {
                                AnalyticsReporter.INSTANCE.logEvent(context, StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + FeatureFlags.getAbGroup(context));
                                // While AccessChecker.shouldShow returns true, the guide screen
                                // opens instead of the measurement, and the flag is not set.
                                if (AccessChecker.shouldShow(context)) {
                                    HrGuideActivity.start(context);
                                    return;
                                }
                                AccessChecker.setFlag(context);
                                StepUtils.startActivitySafely(context,
                                        new Intent(context, HeartRateMeasureActivity.class)
                                                .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                                return;
                            }
                            // The history screen receives the last bpm, or 0 when no record is
                            // held.
                            int bpm = heartRateInfo != null ? heartRateInfo.getBpm() : 0;
                            context.startActivity(new Intent(context, HrHistoryActivity.class)
                                    .putExtra(StringDecoder.decode("", ""), "")
                                    .putExtra(StringDecoder.decode("", ""), bpm));
                            return;
                        }
                        // The close button removes the heart-rate card and turns it off in
                        // PermissionUtil.
                        if (id == 2131363307) {
                            removeCardAnimated(CardType.HEART_RATE);
                            PermissionUtil.setCardEnabled(context, PermissionUtil.PermissionType.HEART_RATE, false, true);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                            return;
                        }
                        if (id == 2131362835) {
                            if (!StepUtils.isHeartRateAvailable(context)) {
                                ToastHelper.instance.showHeartRateUnavailable(context);
                                return;
                            }
                            AnalyticsReporter a = AnalyticsReporter.INSTANCE;
                            a.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + FeatureFlags.getAbGroup(context));
                            a.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + FeatureFlags.getAbGroup(context));
                            // Marks a measurement as started, so the next onResume refreshes the
                            // heart-rate card once.
                            pendingHeartRate = true;
                            if (AccessChecker.shouldShow(context)) {
                                HrGuideActivity.start(context);
                                return;
                            }
                            AccessChecker.setFlag(context);
                            StepUtils.startActivitySafely(context,
                                    new Intent(context, HeartRateMeasureActivity.class)
                                            .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                            return;
                        }
                    }
                } else if (cardKind == CardKind.FEEDBACK) {
                    if (holder instanceof View) {
                        View view = (View) holder;
                        Context viewContext = view.getContext();
                        Activity parent = getActivity();
                        if (null != viewContext && null != parent && view.getId() == 2131364386) {
                            MyFeedbackActivity.Launcher.start(view.getContext(), StringDecoder.decode("", ""));
                            return;
                        }
                    }
                } else if (cardKind == CardKind.MANAGE) {
                    // Any tap on the manage card logs, refreshes the plan and opens the card
                    // toggle dialog.
                    AnalyticsReporter.INSTANCE.logEvent(getSafeContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    PermissionUtil.PlanRefresher.refresh(getSafeContext());
                    FragmentActivity parent = getActivity();
                    if (parent != null) {
                        new ToggleListDialog().showSafely(parent.getSupportFragmentManager());
                    }
                }
            }
        });
        // Adds or removes cups on a cup tap. A negative mode means add one cup (diff 1). A mode
        // inside the current labels removes every cup from that index to the end: with 5 cups,
        // mode 3 gives diff -2, which removes the last two. A mode at or past the label count is
        // ignored.
        this.cardAdapter.setListener(new HomeCardAdapter.OnCupClickListener() {
            @Override
            public void onCupClick(RecyclerView.Adapter adapter, int position, Object selCup) {
                if (!isDialogShowing && getContext() != null) {
                    // The adapter passes the tapped cup as an Integer, and the cast relies on
                    // that.
                    int mode = (Integer) selCup;
                    CharSequence[] labels = waterCupModel.getCupLabels();
                    int cupCount = labels != null ? labels.length : 0;

                    int diff;
                    if (mode < 0) {
                        diff = 1;
                    } else if (mode < cupCount) {
                        diff = mode - cupCount;
                    } else {
                        return;
                    }

                    if (1 == diff) {
                        AnalyticsReporter.INSTANCE.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    // If the goal is still not reached after the change, the drink-countdown
                    // message (code 100) is scheduled again 2 s later, replacing any pending one.
                    if (!updateWaterIntake(getContext(), diff, true)) {
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 2000L);
                    }

                    // Redraws the tapped card right away, although the posted model also reaches
                    // it through the view model.
                    adapter.notifyItemChanged(position);

                    // cupCount was read before the change, so cupSize is the count after adding
                    // one cup. With a row count of 4, going from 3 to 4 cups starts a new row, and
                    // the list scrolls down by a dimension to keep it visible.
                    int cupSize = cupCount + 1;
                    boolean isNewRow = cupSize % WaterCupLayout.getRowCount() == 0;
                    if (1 == diff && isNewRow) {
                        recyclerView.scrollBy(0, recyclerView.getContext().getResources().getDimensionPixelOffset(2131165488));
                    }
                }
            }
        });
        recyclerView.setAdapter(cardAdapter);
        // This broadcast goes out after the list has been attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                }
            }
        });
        // Fills the freshly created list.
        rebuildCards();
    }

    /**
     * Records the card to open and whether to highlight it, then sends a local broadcast so a live
     * instance can act on the request. scrollToPendingCard reads and resets these static fields.
     */
    public static void openCard(Context context, CardKind cardKind, boolean z) {
        pendingCard = cardKind;
        pendingHighlight = z;
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(StringDecoder.decode("", "")));
    }

    /**
     * Index of the first water card, or -1 when none is listed.
     */
    private int indexOfWaterCard() {
        if (cardItems == null || cardItems.size() <= 0) return -1;

        for (int i = 0; i < cardItems.size(); i++) {
            if (cardItems.get(i).getType() == CardType.WATER) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the water card's item view and caches it in cardView. It takes the last water index,
     * since the loop does not stop early. If the card is not laid out, it starts a smooth scroll
     * and returns null. The first time the card is found while the list is idle, it records the
     * card's height and positions it with scrollToCardWithOffset. If the height is not yet
     * measured and the list is scrolling, it returns null so the caller retries.
     */
    private ViewGroup findWaterCardView() {
        if (recyclerView == null || cardItems == null || cardItems.size() <= 0) return null;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int count = cardItems.size();
        if (lm != null && count > 0) {
            int pos = -1;
            for (int i = 0; i < count; i++) {
                if (cardItems.get(i).getType() == CardType.WATER) {
                    pos = i;
                }
            }
            if (-1 != pos) {
                cardView = (ViewGroup) lm.findViewByPosition(pos);
                // The smooth scroll brings the card on screen, so a later retry from
                // MSG_SCROLL_TO_WATER_CARD can find it.
                if (cardView == null) {
                    smoothScrollTo(pos);
                }
                // The card is measured and positioned only once per reset of measuredCardHeight.
                if (cardView != null && measuredCardHeight == 0) {
                    if (recyclerView.getScrollState() != 0) {
                        return null;
                    }
                    measuredCardHeight = cardView.getMeasuredHeight();
                    scrollToCardWithOffset(pos);
                }
            }
        }
        return cardView;
    }

    /**
     * Copies the step count and shown steps into waterData and posts it only when its summary text
     * changed. Needs onCreateView to have created waterData and onViewCreated to have set
     * viewModel.
     */
    private void updateWaterState() {
        waterData.setSteps(stepGoal);
        waterData.setShownSteps(savedGoal);
        String summary = waterData.toString();
        // The toString summary is the change check, so a field that toString leaves out does not
        // trigger a post.
        if (summary.equals(lastSummary)) {
            return;
        } else {
            if (StepUtils.isDebug()) {
                AppLogger logger = AppLogger.getInstance();
                logger.debug(logTag, StringDecoder.decode("", "") + summary);
            }
            lastSummary = summary;
            viewModel.getTodayData().postValue(waterData);
        }
    }

    /**
     * Moves the guideline with the progress container's id to a dimension from the top, only while
     * expanded and once both views are bound. Nothing happens when it is not expanded.
     */
    private void applyCardOffset() {
        if (progressContainer == null) {
            return;
        }
        if (!cardExpanded) {
            return;
        }
        if (cardContainer == null) {
            return;
        }
        // The dimension is converted to whole pixels by truncation.
        int topPadding = (int) getResources().getDimension(2131165328);
        ConstraintSet statusBarConfig = new ConstraintSet();
        statusBarConfig.clone(cardContainer);
        statusBarConfig.setGuidelineBegin(2131364718, topPadding);
        statusBarConfig.applyTo(cardContainer);
    }

    /**
     * Reloads the current week into weekData, reusing the old object, and sets it on the view
     * model. It uses setValue, so it must run on the main thread.
     */
    private void loadWeekData() {
        Context context = getSafeContext();

        weekData = WeekDayUtil.Companion.loadWeek(context, CalendarUtils.currentWeekStart(), weekData);
        viewModel.getWeekData().setValue(weekData);
    }

    /**
     * Converts the step count to distance: kilometres when the unit setting is 0, miles otherwise.
     */
    private float getDistanceInUnits() {
        float km = StepMetrics.getInstance(getActivity()).getDistance(stepGoal);
        return StepUtils.getUnit(getActivity()) != 0 ? StepMetrics.toMiles(km) : km;
    }

    /**
     * Sends a system broadcast limited to one package, but only while counting is running.
     */
    void handleUnitChange() {
        if (hasPermission && getActivity() != null) {
            Intent intent = new Intent(
                    StringDecoder.decode("", ""));
            intent.setPackage(StringDecoder.decode("", ""));
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Stores today's extra amount from ExtraDistance, which updateDistanceText adds to the
     * calories text.
     */
    private void updateCalendarOffset() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        calendarOffset = ExtraDistance.INSTANCE.getForDay(c, 2);
    }

    /**
     * Asks MainActivity to show its pending dialog; any other host is ignored.
     */
    private void showPendingMainDialog() {
        FragmentActivity parent = getActivity();
        if (parent instanceof MainActivity) {
            ((MainActivity) parent).showPendingDialog();
        }
    }

    /**
     * Reads the stored shown steps and, if they differ from today's count, stores today's count in
     * their place. Nothing happens while the fragment is detached.
     */
    private void loadSettings() {
        if (isAttached()) {
            savedGoal = StepUtils.getShownSteps(getContext());
            int oldGoal = savedGoal;
            stepGoal = StepUtils.todaySteps;
            if (oldGoal != stepGoal) {
                savedGoal = stepGoal;
                StepUtils.setShownSteps(getContext(), savedGoal);
            }
        }
    }

    /**
     * Updates the daily card's paused-by-user and counting flags, then recomputes its texts and
     * posts it through updateDistanceText and updateWaterState.
     */
    void refreshWaterDisplay(boolean hasPermission) {
        FragmentActivity host = getActivity();
        if (host == null) return;
        boolean hidden = StepUtils.isPausedByUser(host);
        this.waterData.setPausedByUser(hidden);
        this.waterData.setCounting(hasPermission);
        updateDistanceText(true);
    }

    /**
     * Queues at most one scrollToPendingCard run for the next frame of the list.
     */
    void scheduleCardUpdate() {
        if (this.updatePending || getActivity() == null || this.recyclerView == null) return;
        this.updatePending = true;
        // updatePending is cleared only when the runnable finds the fragment attached and alive.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedAndAlive()) {
                    scrollToPendingCard();
                    updatePending = false;
                }
            }
        });
    }

    /**
     * Scrolls to the card asked for through openCard. Kinds at or below TOP are not acted on, and
     * neither are those at or above the LIMIT ordinal of CardType2. Kinds from two enums are
     * compared by ordinal.
     */
    void scrollToPendingCard() {
        // Outside that range pendingCard keeps its value. Inside it, the value is reset at the end
        // whether or not the card was found.
        if (pendingCard.ordinal() > CardKind.TOP.ordinal() && pendingCard.ordinal() < CardType2.LIMIT.ordinal()) {
            if (recyclerView == null) return;
            int pos = indexOfKind(pendingCard);
            final CardKind cardKind = pendingCard;
            if (pos >= 0) {
                // The water card is acted on after 100 ms, any other card after 1000 ms. pos is
                // worked out before the delay.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context ctx = getContext();
                        if (ctx == null) return;
                        // A highlighted water request adds one cup, saves the time and logs, and
                        // the flag is cleared so it happens once.
                        if (cardKind == CardKind.WATER && pendingHighlight) {
                            pendingHighlight = false;
                            updateWaterIntake(ctx, 1, true);
                            WaterGuideHelper.INSTANCE.saveLastTime(ctx);
                            AnalyticsReporter.INSTANCE.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        }
                        if (cardItems != null && cardAdapter != null) {
                            rebuildCards();
                        }
                        recyclerView.scrollToPosition(pos);
                    }
                }, cardKind == CardKind.WATER ? 100L : 1000L);
            }
            // The request is consumed here, so a second scheduleCardUpdate without a new openCard
            // does nothing.
            pendingCard = CardKind.NONE;
        }
    }

    /**
     * Index of the first card of the given kind, or -1 when none is listed.
     */
    private int indexOfKind(CardKind cardKind) {
        if (cardItems == null) return -1;
        for (int i = 0; i < cardItems.size(); i++) {
            if (cardItems.get(i).getKind() == cardKind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the goal and today's counters from StepUtils into the fields and waterData, and starts
     * counting automatically when the stored state allows it. It may then show the keep-alive
     * prompt. Runs from setupTabs, after waterData exists and viewModel is set, and again from
     * StepReceiver.
     */
    void loadInitialSettings() {
        FragmentActivity host = getActivity();
        if (host == null) return;

        int todayGoal = StepUtils.getStepGoal(host);
        targetCount = todayGoal;
        waterData.setGoal(todayGoal);
        StepUtils.refreshToday(host);

        savedGoal = StepUtils.getShownSteps(host);
        int todaySteps = StepUtils.todaySteps;
        stepGoal = todaySteps;
        // A negative stored shown-steps value means nothing has been stored, so today's count is
        // used instead.
        if (savedGoal < 0) savedGoal = todaySteps;
        activeSeconds = StepUtils.floorCount;
        totalDistance = StepUtils.distance;
        totalCalories = StepUtils.calories;
        hasPermission = StepUtils.isCounting(host);
        // The first time counting is seen running, the ever-started flag is stored and the event
        // is logged once.
        if (hasPermission && !StepUtils.hasEverStarted(host)) {
            StepUtils.setEverStarted(host, true);
            AnalyticsReporter.INSTANCE.logEvent(host, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        boolean hasTimestamp = StepUtils.hasEverStarted(host);
        boolean stopWater = StepUtils.isPausedByUser(host);
        boolean perm = StepUtils.shouldAutoStart(host, !stopWater);
        // Read before the auto-start below, so it uses the counting state as it was on entry. The
        // expression means (not counting and ever started) or pendingPrompt equal to 1.
        boolean showPrompt = !hasPermission && hasTimestamp || MainActivity.pendingPrompt == 1;
        // The stored flag counts only on API 29 and above.
        boolean pendingRefresh = Build.VERSION.SDK_INT >= 29
                && StepUtils.getBoolean(host, StringDecoder.decode("", ""), false);
        AppLogger.getInstance().writeLog(host, StringDecoder.decode("", "") + hasPermission + StringDecoder.decode("", "")
                + hasTimestamp + StringDecoder.decode("", "") + stopWater);
        // Either path ends with the floating window request unless the SDK flag is set
        l1: {
            // Example trace: not paused, not counting, ever started and not the first launch
            // starts counting and jumps to the 4097 post, unless the API 29 flag is set. On a
            // first launch, the 4097 post happens only when pendingPrompt is 1.
            l2: {
                if (!stopWater && !hasPermission && (perm || hasTimestamp || pendingRefresh)) {
                    boolean firstLaunch = StepUtils.firstLaunch;
                    // The counting toast and the notification cancel happen only for an auto-start
                    // on an install that never started counting and may show notifications.
                    if (perm && !hasTimestamp && StepUtils.canShowNotification(host)) {
                        NotificationUtils.cancelNotification(host, 33);
                        ToastHelper.instance.showCountingState(host, true);
                    }
                    StepUtils.startCounting(host);
                    hasPermission = true;
                    if (hasTimestamp && !firstLaunch) {
                        break l2;
                    }
                }
                if (MainActivity.pendingPrompt != 1) {
                    break l1;
                }
            }
            if (!pendingRefresh) {
                if (StepUtils.isDebug()) {
                    Log.d(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
                postState(4097, null);
            }
        }
        refreshWaterDisplay(hasPermission);

        if (!ApiLevelCheck.isReleaseBuild()) {
            AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + ToastHolder.INSTANCE.isShowing()
                            + StringDecoder.decode("", "") + showPrompt);
        }

        // The prompt is skipped while a toast from ToastHolder is showing.
        if (showPrompt && !ToastHolder.INSTANCE.isShowing()) {
            // When the guide flag is not set yet, a stored count is reset to 0 and a count of 1 is
            // saved.
            if (!PermissionGuideHelper.isFlagSet(host)) {
                AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));

                StepUtils.putInt(host, StringDecoder.decode("", ""), 0);
                PermissionGuideHelper.saveCount(host, 1);
            } else {
                AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }

            if (StepUtils.isDebug()) {
                Log.d(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
            AnalyticsReporter a = AnalyticsReporter.INSTANCE;
            a.logEvent(host, StringDecoder.decode("", ""), StringDecoder.decode("", "") + PrefsReader.getDeviceInfo(host));
            if (DeviceChecker.isSupportedRom(host)) {
                a.logEvent(host, StringDecoder.decode("", ""), StringDecoder.decode("", "") + FeatureFlags.getPermissionState(host));
            }
            KeepAliveGuide.showKeepAlivePermission(host);

            // Tells the next onResume that the prompt was already handled here.
            promptCount = 1;
        }
    }

    /**
     * Applies diff cups to today's water record, stores it, and rebuilds the water-card model when
     * updateBottomList is set. It returns true when today's volume has reached the goal. With diff
     * 0 it only recomputes the display. Without a context, or with the activity missing, finishing
     * or destroyed, it returns false and changes nothing.
     */
    private boolean updateWaterIntake(Context context, int diff, boolean updateBottomList) {
        if (context == null) {
            return false;
        }

        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return false;
        }

        // The current cup-size type and the volume unit decide both the volume of one new cup and
        // the labels.
        int waterVolumeType = StepUtils.getCupSize(context, null);
        long waterVolume = StepUtils.getWaterUnit(context, null);

        float pcupSingle = StepUtils.getCupVolume(
                context,
                waterVolumeType,
                waterVolume
        );

        String todayDate = StepUtils.waterRecord(context, null);
        ArrayList<Integer> indexList = new ArrayList<Integer>();

        // Parses today's record into indexList, one size type per cup, and returns the total
        // volume so far.
        float pVolumenow = StepUtils.parseWaterRecord(
                context,
                todayDate,
                waterVolume,
                indexList
        );

        boolean changed;
        // An addition appends diff cups of the current size type.
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                indexList.add(Integer.valueOf(waterVolumeType));
            }
            changed = true;
        } else if (diff < 0) {
            int len = indexList.size();
            // A removal drops cups from the end, up to -diff of them, and stops at an empty list.
            // With 5 cups and diff -2, indexes 4 and 3 are removed. With 1 cup and diff -3, only
            // index 0 is removed.
            for (int i = -1; i >= diff; i--) {
                int j = len + i;
                if (j < 0) {
                    break;
                }
                indexList.remove(j);
            }
            changed = true;
        } else {
            changed = false;
        }

        // Goal volume in the same unit, from the stored cup count.
        float promptValue = StepUtils.getWaterGoal(
                context,
                StepUtils.getWaterGoalCups(context, null),
                waterVolume
        );

        if (changed) {
            float[] valueBuff = new float[1];
            // Serializes the new list and writes its total volume into valueBuff[0].
            String finalResult = StepUtils.buildWaterRecord(
                    context,
                    indexList,
                    waterVolume,
                    valueBuff
            );

            // Goal reached by this change
            if (pVolumenow < promptValue && valueBuff[0] >= promptValue) {
                // For example, a goal of 2000 with 1800 before and a 250 cup added gives 2050,
                // which crosses the goal: the pending main dialog is requested and the event is
                // tracked.
                showPendingMainDialog();
                WaterGuideHelper.EventTracker.INSTANCE.trackEvent(context,
                        StringDecoder.decode("", ""),
                        "");
            }

            // The water dialog can appear only when cups were added, never on a removal.
            if (diff > 0 && shouldShowWaterDialog(context)) {
                LogUtils.logWithParams(
                        context,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        null,
                        null
                );
                new WaterDialog(context).show();
            }

            // From here on, pVolumenow holds the new total, so the card and the return value
            // reflect the change.
            pVolumenow = valueBuff[0];
            StepUtils.markWaterChanged(context);
            StepUtils.waterRecord(
                    context,
                    finalResult
            );

            StepUtils.markDirty(
                    context,
                    prefKey,
                    true
            );
        }

        if (updateBottomList && waterCupModel != null) {
            String waterVolumeBuffer;
            // Unit label resource picked by whether the unit value is 0.
            if (waterVolume == 0L) {
                waterVolumeBuffer = context.getString(2131887680);
            } else {
                waterVolumeBuffer = context.getString(2131887669);
            }

            waterCupModel.setDrunk(pVolumenow);
            waterCupModel.setGoalText(WaterCupLayout.buildLabel(
                    context,
                    pVolumenow,
                    promptValue,
                    waterVolumeBuffer
            ));

            // One label per cup, each formatted from that cup's own size type, so cups of mixed
            // sizes show their own volume.
            int size = indexList.size();
            CharSequence[] cupLabels = new CharSequence[size];
            String volumeSingleCup = NumberFormatter.formatVolume(
                    context,
                    pcupSingle
            ) + " " + waterVolumeBuffer;
            for (int i = 0; i < size; i++) {
                cupLabels[i] = NumberFormatter.formatVolume(
                        context,
                        StepUtils.getCupVolume(
                                context,
                                indexList.get(i),
                                waterVolume
                        )
                ) + " " + waterVolumeBuffer;
            }
            waterCupModel.setCupLabels(cupLabels);
            waterCupModel.setCupText(volumeSingleCup);
            // Number of days the goal was reached, as StepUtils.countGoalDays computes it, shown
            // on the card.
            int days = StepUtils.countGoalDays(
                    context,
                    indexList,
                    waterVolume,
                    pcupSingle,
                    promptValue
            );
            waterCupModel.setGoalDays(days);
            waterCupModel.setGuideCompleted(!WaterGuideHelper.INSTANCE.shouldShowGuide(context, null));
            // The just-added state is set only when exactly one cup was added; removals and bulk
            // changes clear it.
            waterCupModel.setJustAdded(diff == 1);

            viewModel.getWaterData().postValue(waterCupModel);
            // When the first recordUvEvent returns false, the second one is recorded instead.
            if (diff == 1 && WaterUtils.isWaterReportEnabled(context)) {
                AnalyticsReporter a = AnalyticsReporter.INSTANCE;
                if (!a.recordUvEvent(context,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))) {
                    a.recordUvEvent(context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
            }
        }
        // The result compares the final total with the goal, including when no change was made.
        if (promptValue <= pVolumenow) {
            return true;
        }

        return false;
    }

    /**
     * Starts counting if it is stopped, redraws the daily card and jumps to the top. The top-card
     * animation starts after the next layout pass, once position 0 has a holder.
     */
    private void scrollToTop() {
        Context ctx = getContext();
        if (ctx == null || recyclerView == null || !isAttachedAndAlive()) return;

        if (!StepUtils.isCounting(getActivity())) {
            StepUtils.startCounting(getActivity());
            hasPermission = true;
            ToastHelper.instance.showCountingState(getActivity(), true);
            NotificationUtils.cancelNotification(getActivity(), 33);
        }
        refreshWaterDisplay(hasPermission);
        recyclerView.scrollToPosition(0);
        // Posted so refreshTopCard runs after the jump has been laid out.
        recyclerView.post(() -> refreshTopCard());
    }

    /**
     * Decides, for an added cup, whether to open the water dialog. It keeps a stored JSON record
     * holding the start of a day and an open count. The first call ever stores today with count 1
     * and returns true unless a stored flag is set. Later calls on the same day update the count
     * and return false. On a later day, it returns true once, when the count reaches 5 and the
     * pref and flags checked below allow it.
     */
    private boolean shouldShowWaterDialog(Context context) {
        if (context == null) {
            return false;
        }
        String value = StepUtils.getString(context, StringDecoder.decode("", ""));
        // An empty stored string means no record yet.
        if (TextUtils.isEmpty(value)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(
                        StringDecoder.decode("", ""),
                        DateUtil.startOfTodayMillis()
                );
                jsonObject.put(
                        StringDecoder.decode("", ""),
                        1
                );
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            value = jsonObject.toString();
            StepUtils.putString(
                    context,
                    StringDecoder.decode("", ""),
                    value
            );
            // Tells MainActivity that this is the first water open.
            MainActivity.firstWaterOpen = 1;
            return !StepUtils.getBoolean(
                    context,
                    StringDecoder.decode("", ""),
                    false);
        }

        long nDate = 0L;
        JSONObject jsonObject = null;
        int nOpenCount;
        // If a field cannot be read, the count falls back to 0. The method goes on as long as the
        // JSON itself parsed.
        try {
            jsonObject = new JSONObject(value);
            nDate = jsonObject.getLong(StringDecoder.decode("", ""));
            nOpenCount = jsonObject.getInt(StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
            nOpenCount = 0;
        }

        // Only text that is not valid JSON leaves jsonObject null and returns false.
        if (null == jsonObject) {
            return false;
        }

        // Every call adds one to the count before the day comparison.
        nOpenCount++;
        long nCurDate = DateUtil.startOfTodayMillis();
        // A record still dated today stores nOpenCount back and never opens the dialog.
        if (nCurDate == nDate) {
            try {
                jsonObject.put(
                        StringDecoder.decode("", ""),
                        nOpenCount
                );
                value = jsonObject.toString();
                StepUtils.putString(
                        context,
                        StringDecoder.decode("", ""),
                        value
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        // On a later day, nOpenCount is stored only while it stays below 6, so the stored value
        // stops rising after that.
        if (DateUtil.daysBetween(nDate, nCurDate) > 0) {
            // For example, a count of 5 read back becomes 6, which is not stored, but it still
            // passes the threshold of 5 below.
            if (nOpenCount < 6) {
                try {
                    jsonObject.put(
                            StringDecoder.decode("", ""),
                            nOpenCount
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = jsonObject.toString();
                StepUtils.putString(
                        context,
                        StringDecoder.decode("", ""),
                        value
                );
            }
            // The dialog opens only when the count is at least 5, the int pref reads 0 and both
            // boolean flags are false. The intPref call made just before returning true passes 1
            // where this read passed null.
            if (nOpenCount >= 5 && StepUtils.intPref(
                    context,
                    StringDecoder.decode("", ""),
                    null,
                    0
            ) == 0 && !StepUtils.getBoolean(
                    context,
                    StringDecoder.decode("", ""),
                    false)
                    && !StepUtils.getBoolean(
                    context,
                    StringDecoder.decode("", ""),
                    false)) {
                StepUtils.intPref(
                        context,
                        StringDecoder.decode("", ""),
                        1,
                        0
                );
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the count the progress bar has shown, so onStart reads it back into savedGoal.
     */
    @Override
    public void onPause() {
        super.onPause();
        StepUtils.setShownSteps(getContext(), TodayProgressBar.Companion.getShownSteps());
    }

    /**
     * A tap on the already selected tab requests a full refresh for that tab's position through
     * the base class.
     */
    @Override
    public void onTabReselected(TabLayout.Tab g2) {
        postState(MSG_REFRESH_ALL_VIEW, g2.getPosition());
    }

    @Override
    public int getTitleResId() {
        return 2131887465;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Creates the handler if needed and, on the next loop pass, logs the heart-rate card event
     * while the fragment is still alive.
     */
    public void scheduleRefresh() {
        if (handler == null) {
            handler = new WeakHandler<HomeFragment>(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedAndAlive()) {
                    reportHeartRateCardShown();
                }
            }
        });
    }

    /**
     * Logs one of two events, depending on whether the device has heart-rate data. This happens
     * only when the heart-rate card is on, the sensor is available and counting is not paused by
     * the user.
     */
    private void reportHeartRateCardShown() {
        Context context = getContext();
        if (context != null && PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.HEART_RATE)
                && StepUtils.isHeartRateAvailable(context) && !StepUtils.isPausedByUser(context)) {
            if (DeviceUtils.hasHeartRateData(context)) {
                AnalyticsReporter.INSTANCE.logEvent(context, StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + FeatureFlags.getAbGroup(context));
                return;
            }
            AnalyticsReporter.INSTANCE.logEvent(context, StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + FeatureFlags.getAbGroup(context));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab g2) {
        postState(MSG_REFRESH_ALL_VIEW, g2.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab g2) {
    }

    /**
     * Passes this fragment's title resource to the base class once the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        postIntResult(getTitleResId());
    }

    @Override
    public int getLayoutId() {
        return 2131231743;
    }

    /**
     * Stores the expanded flag in the arguments, creating a Bundle if there is none, so bindViews
     * can restore it later, and applies the offset now.
     */
    public void setCardExpanded(boolean expanded) {
        this.cardExpanded = expanded;
        Bundle arg = getArguments();
        if (arg == null) {
            arg = new Bundle();
        }
        arg.putBoolean(StringDecoder.decode("", ""), cardExpanded);
        setArguments(arg);
        applyCardOffset();
    }

    /**
     * Inflates the layout, binds views and registers two receivers: StepReceiver for the system
     * filter and the weak local receiver for the local filter. It also creates the card models
     * that later setup steps fill. Both receivers are unregistered in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = inflater.inflate(2131558859, group, false);
        bindViews(view);
        // System broadcast actions handled by StepReceiver.
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        // Local broadcast actions, which reach onAction through localReceiver.
        IntentFilter localFilter = new IntentFilter(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        localFilter.addAction(StringDecoder.decode("", ""));
        stepReceiver = new StepReceiver();
        localReceiver = new WeakActionReceiver<HomeFragment>(this);
        StepUtils.registerReceiver(activity, stepReceiver, filter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, localFilter);
        (waterData = new TodayProgressCard()).setCounting(StepUtils.isCounting(activity));
        // waterData starts with the current counting state, and the water model with the guide
        // state.
        weekData = new WeekDayInfo();
        (waterCupModel = new WaterCard()).setGuideCompleted(!WaterGuideHelper.INSTANCE.shouldShowGuide(activity, null));
        // The animator holds this fragment and is released in onDestroyView.
        animationHelper = new CardAnimator(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity parent = getActivity();
        if (parent == null) return;
        isViewReady = true;

        // The view model is scoped to the activity, so other fragments of the same activity share
        // these LiveData objects.
        viewModel = new ViewModelProvider(parent).get(CardViewModel.class);
        observeHeartRate();

        // Each observer pushes its value into the matching card and is bound to the view
        // lifecycle, so it stops when the view is destroyed.
        viewModel.getTodayData().observe(getViewLifecycleOwner(), new Observer<TodayProgressCard>() {
            @Override
            public void onChanged(TodayProgressCard data) {
                updateCardValue(CardType.DAILY, data);
            }
        });
        viewModel.getWeekData().observe(getViewLifecycleOwner(), new Observer<WeekDayInfo>() {
            @Override
            public void onChanged(WeekDayInfo data) {
                updateCardValue(CardType.WEEK, data);
            }
        });
        viewModel.getWaterData().observe(getViewLifecycleOwner(), new Observer<WaterCard>() {
            @Override
            public void onChanged(WaterCard data) {
                updateCardValue(CardType.WATER, data);
            }
        });
        viewModel.getHeartRateData().observe(getViewLifecycleOwner(), new Observer<HeartRateInfo>() {
            @Override
            public void onChanged(HeartRateInfo data) {
                updateCardValue(CardType.HEART_RATE, data);
            }
        });

        // Tracks the water guide's category and tip text each time the view is created.
        WaterGuideHelper wgHelper = WaterGuideHelper.INSTANCE;
        WaterGuideHelper.EventTracker.INSTANCE.trackEvent(parent, StringDecoder.decode("", ""),
                wgHelper.getGuideCategory(parent) + StringDecoder.decode("", "") + wgHelper.getTipText(parent));

        savedState = FeatureFlags.isMetricFlag(parent);

        // Must come after viewModel is set: setupTabs leads through loadInitialSettings to
        // updateWaterState, which posts to the view model.
        setupTabs(parent);
        showHeartRateTooltip(view, parent);
        LocalBroadcastManager.getInstance(parent)
                .sendBroadcast(new Intent(StringDecoder.decode("", "")));
        handleUnitChange();
        // The handler may already exist if scheduleRefresh ran first.
        if (handler == null) {
            handler = new WeakHandler<HomeFragment>(this);
        }
        // When today's values were refreshed, the week record is reloaded through
        // MSG_REFRESH_WEEK_RECORD.
        if (StepUtils.refreshToday(parent)) {
            handler.sendEmptyMessage(MSG_REFRESH_WEEK_RECORD);
        }
        scheduleCardUpdate();
        // The water card is filled after the first layout pass, and only when it is turned on.
        if (PermissionUtil.isCardEnabled(view.getContext(), PermissionUtil.PermissionType.WATER)) {
            view.post(() -> refreshWaterCard());
        }
        Context ct = view.getContext();
        if (ct != null) {
            // Both guide LiveData values can add the permission card: the first through
            // onPermissionChanged, the second through onStatusChanged.
            PermissionGuideHelper.getInstance(ct).getGuideLiveData().observe(
                    getViewLifecycleOwner(), (new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean state) {
                            onPermissionChanged(ct, state);
                        }
                    })
            );
            PermissionGuideHelper.getInstance(ct).getStateLiveData()
                    .observe(getViewLifecycleOwner(), (new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean status) {
                            onStatusChanged(status);
                        }
                    }));
            // Baseline for checkMetricFlagChange when the view is destroyed.
            lastMetricFlag = FeatureFlags.isMetricFlag(ct);
        }
    }

    /**
     * When the int argument is non-zero and the host is MainActivity with a height listener, it
     * applies the banner height to the view.
     */
    private void showHeartRateTooltip(View view, Activity act) {
        if (getIntArg(StringDecoder.decode("", ""), 0) != 0 && act instanceof MainActivity) {
            MainActivity mainAct = (MainActivity) act;
            LayoutHeightListener listener = mainAct.heightListener;
            if (null != listener) {
                LayoutHeightListener.applyBannerHeight(mainAct, view, listener.getContentHeight());
            }
        }
    }

    /**
     * Sets the badge of the report tab from the intent's show flag, but only for one icon id and
     * only while the host MainActivity is live and the fragment is added.
     */
    private void updateTabBadge(Intent intent) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity && !activity.isFinishing() && isAdded()) {
            MainActivity main = (MainActivity) activity;
            TabViewStyler styler = main.tabFactory;
            if (tabLayout != null && styler != null) {
                int iconId = intent.getIntExtra(StringDecoder.decode("", ""), -1);
                boolean show = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
                // Intents carrying any other icon id, or none (-1), are ignored.
                if (iconId == 2131231707) {
                    int index = main.getReportTabIndex();
                    TabLayout.Tab tab = tabLayout.getTabAt(index);
                    if (tab != null) {
                        styler.setTabStateWithBadge(tab, false, show);
                    }
                }
            }
        }
    }

    /**
     * Sets the badge on the tab at index 3, only when the layout has more than three tabs.
     */
    private void setFourthTabBadge(boolean show) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            TabLayout layout = this.tabLayout;
            if (layout != null && main.tabFactory != null && 3 < layout.getTabCount()) {
                TabLayout.Tab tab = this.tabLayout.getTabAt(3);
                if (tab != null) {
                    main.tabFactory.setTabStateWithBadge(tab, false, show);
                }
            }
        }
    }

    /**
     * Plays the week-goal animation to the given step count. If the week card is not laid out, it
     * scrolls to it and, failing that, retries once through a delayed broadcast. After a final
     * failure it resets the goal state and broadcasts type 262144 with a false flag.
     */
    private void animateWeekGoal(long steps, int attempt) {
        if (getContext() != null && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            // attempt 0 gives nextAttempt 1, which still allows the scroll and one retry. attempt
            // 1 gives 2, which gives up.
            int nextAttempt = attempt + 1;
            View list = this.recyclerView;
            boolean animated;
            if (list != null) {
                // Looks up the goal view by id anywhere inside the list.
                View found = list.findViewById(2131364859);
                WeekGoalView goalView;
                if (found instanceof WeekGoalView) {
                    goalView = (WeekGoalView) found;
                } else {
                    // Scrolls to the week card's position: 1 when HomeCardUtils reports a card
                    // above it, 0 otherwise.
                    if (getContext() != null && nextAttempt < 2) {
                        if (!HomeCardUtils.hasCardAboveWeek(getContext())) {
                            this.recyclerView.scrollToPosition(0);
                        } else {
                            this.recyclerView.scrollToPosition(1);
                        }
                    }
                    goalView = null;
                }
                if (goalView == null) {
                    View again = this.recyclerView.findViewById(2131364859);
                    if (again instanceof WeekGoalView) {
                        goalView = (WeekGoalView) again;
                    }
                }
                if (goalView != null) {
                    WeekDayInfo info = weekData;
                    // Animates only when day value index 6 is non-zero; the array must have at
                    // least seven entries.
                    if (info != null && info.getDayValues()[6].floatValue() != 0.0F) {
                        goalView.setData(weekData.getLabels(), weekData.getTargets(), weekData.getDayValues());
                        goalView.setGoal(weekData.getGoalSteps());
                        if (!HomeCardUtils.hasCardAboveWeek(goalView.getContext())) {
                            this.recyclerView.smoothScrollToPosition(0);
                        } else {
                            this.recyclerView.smoothScrollToPosition(1);
                        }
                        // measureFinished and the follow-up dialogs depend on animateTo returning
                        // true.
                        animated = goalView.animateTo(steps);
                        if (animated) {
                            measureFinished = true;
                            // When the goal dialog is enabled, MainActivity refreshes its week
                            // goal and shows its pending dialog.
                            boolean showDialog = StepUtils.isGoalDialogEnabled(goalView.getContext());
                            if (StepUtils.isDebug()) {
                                AppLogger.getInstance().writeTaggedLog(goalView.getContext(), StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + showDialog);
                            }
                            if (showDialog) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof MainActivity) {
                                    MainActivity main = (MainActivity) activity;
                                    main.refreshWeekGoal();
                                    main.showPendingDialog();
                                }
                            }
                            LocalBroadcastManager.getInstance(goalView.getContext())
                                    .sendBroadcast(new Intent(StringDecoder.decode("", "")));
                        }
                    } else {
                        animated = false;
                    }
                } else {
                    animated = false;
                }
            } else {
                animated = false;
            }
            if (StepUtils.isDebug()) {
                AppLogger.getInstance().writeTaggedLog(getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + animated + StringDecoder.decode("", "") + steps
                                + StringDecoder.decode("", "") + nextAttempt);
            }
            if (!animated && getContext() != null) {
                // Retry once after the list has had time to lay out the week card
                if (nextAttempt < 2) {
                    // The retry goes through the handler 500 ms later, so the list has time to lay
                    // out the week card.
                    Handler h = handler;
                    if (h != null) {
                        h.postDelayed(() -> sendLaunchBroadcast(steps, nextAttempt), 500L);
                        return;
                    }
                }
                // Reached on the second failure, or when no handler exists.
                StepUtils.resetGoalState(getContext());
                Intent intent = new Intent(StringDecoder.decode("", ""));
                intent.putExtra(StringDecoder.decode("", ""), 262144);
                intent.putExtra(StringDecoder.decode("", ""), false);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    private void onTaskCardOpened() {
    }

    /** A tap on the steps card or the week card opens the steps report. */
    private void handleViewClick(int viewId) {
        StepUtils.showReport(getActivity(), 0, false);
    }

    /**
     * Shows the spotlight guide around the water card. It runs only while the activity is live and
     * the fragment is added and visible, and, when the host is MainActivity, only on tab 0 and
     * page 0. useFallback turns on the pointer and its animation.
     */
    private void showWaterCardGuide(View v, boolean useFallback) {
        Activity parent = getActivity();

        if (parent == null || parent.isFinishing() || parent.isDestroyed() || !isAdded() || !isVisible()) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        // A host that is not MainActivity skips the tab check.
        if (parent instanceof MainActivity) {
            MainActivity main = (MainActivity) parent;
            TabLayout layout = main.tabLayout;
            if (layout == null || layout.getSelectedTabPosition() != 0 || main.getCurrentPage() != 0) {
                return;
            }
        }
        // The cup layout is shown as a single line while the guide is up; completeWaterGuide
        // undoes this.
        WaterCupLayout cup = v.findViewById(2131362995);
        if (cup != null) {
            cup.setOnlyOneLine(true);
        }
        if (waterCupModel != null) {
            waterCupModel.setJustAdded(false);
        }
        updateCardValue(CardType.WATER, waterCupModel);
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")));
        }
        // The overlay is built 64 ms later, after the card has been redrawn, and only if the
        // fragment is still live and visible.
        recyclerView.postDelayed(new Runnable() {
            // Moves the overlay's highlight onto the target view through updateTooltipTarget.
            private void b(View targetView) {
                updateTooltipTarget(targetView);
            }

            @Override
            public void run() {
                Activity latest = getActivity();
                if (latest != null && !latest.isFinishing() && !latest.isDestroyed() && isAdded() && isVisible()) {
                    GuideBuilder builder = new GuideBuilder();
                    // Dims the outside with alpha 200, leaves the card clickable, keeps the
                    // overlay until dismissed and rounds the highlight to 26 dp.
                    builder.setTargetView(v)
                            .setAlpha(200)
                            .setOverlayTarget(false)
                            .setOutsideTouchable(true)
                            .setAutoDismiss(false)
                            .setTargetTouchable(true)
                            .setShowPointer(useFallback)
                            .setCornerRadius(DensityUtils.dpToPx(v.getContext(), 26.0F))
                            .setPadding(0);
                    if (useFallback) {
                        builder.setPointerAnim(R.anim.guide_pointer_float);
                    }
                    builder.addComponent(new GuideEffectA(v));
                    builder.addComponent(new GuideEffectB());
                    builder.setCallback(new GuideBuilder.Callback() {
                        @Override
                        public void onShown() {
                            // Blocks cup clicks and settings for as long as the overlay is shown,
                            // and hides the status bar when FeatureFlags asks for it.
                            isDialogShowing = true;
                            if (StepUtils.isDebug()) {
                                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                            if (getActivity() != null && FeatureFlags.shouldDimStatusBar(getActivity())) {
                                SystemBarUtils.setVisible(getActivity(), false);
                            }
                        }

                        @Override
                        public void onTargetClicked() {
                            // A tap on the highlighted card sends a local broadcast with a true
                            // extra and tracks the category.
                            if (getSafeContext() != null) {
                                if (StepUtils.isDebug()) {
                                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                }
                                Intent r = new Intent(StringDecoder.decode("", ""));
                                r.putExtra(StringDecoder.decode("", ""), true);
                                LocalBroadcastManager.getInstance(getSafeContext()).sendBroadcast(r);
                                WaterGuideHelper.EventTracker.INSTANCE.trackCategory(getSafeContext(),
                                        StringDecoder.decode("", ""));
                            }
                        }

                        @Override
                        public void onDismiss() {
                            // Releases the cup-click block and shows the status bar again.
                            isDialogShowing = false;
                            if (StepUtils.isDebug()) {
                                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                            if (getActivity() != null && FeatureFlags.shouldDimStatusBar(getActivity())) {
                                SystemBarUtils.setVisible(getActivity(), true);
                            }
                        }
                    });
                    guideDialog = builder.build();
                    guideDialog.show(latest);

                    WaterGuideHelper.EventTracker.INSTANCE.trackCategory(latest,
                            StringDecoder.decode("", ""));
                    if (StepUtils.isDebug()) {
                        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    // Counts one more guide showing, then moves the highlight to the card's
                    // position 500 ms later.
                    WaterGuideHelper.INSTANCE.addGuideCount(latest);
                    if (null != recyclerView) {
                        recyclerView.postDelayed(() -> b(v), 500L);
                    }
                } else if (getContext() != null) {
                    // If the fragment went away during the delay, a broadcast goes out instead of
                    // the guide.
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent(StringDecoder.decode("", "")));
                }
            }
        }, 64L);
    }

    /**
     * Applies the app's chosen locale to the context before views are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            LocaleUtils.applyLocale(getContext());
        }
    }

    /**
     * On every return to the fragment, it reads the counting state again, repeats the auto-start
     * rules of loadInitialSettings and logs the keep-alive prompt analytics. It then checks day,
     * permission and heart-rate state. super.onResume is called only after the daily card is
     * redrawn.
     */
    @Override
    public void onResume() {
        AppLogger logger = AppLogger.getInstance();
        String tag = logTag;
        logger.debug(tag, StringDecoder.decode("", ""));
        FragmentActivity parent = getActivity();
        // The tab bar is visible (0) only when the string argument equals the decoded value, and
        // gone (8) otherwise.
        if (tabLayout != null) {
            int visible = StringDecoder.decode("", "").equals(w2Value()) ? 0 : 8;
            tabLayout.setVisibility(visible);
        }
        // The first time counting is seen running, the ever-started flag is stored and logged
        // once.
        if (StepUtils.isCounting(parent)) {
            hasPermission = true;
            if (!StepUtils.hasEverStarted(parent)) {
                StepUtils.setEverStarted(parent, true);
                AnalyticsReporter.INSTANCE.logEvent(parent,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
        } else {
            hasPermission = false;
        }
        boolean highlight = StepUtils.hasEverStarted(parent);
        boolean shownPerm = StepUtils.isPausedByUser(parent);
        boolean authed = StepUtils.shouldAutoStart(parent, !shownPerm);
        // The stored flag counts only on API 29 and above.
        boolean cond3 = Build.VERSION.SDK_INT >= 29
                && StepUtils.getBoolean(parent, StringDecoder.decode("", ""), false);
        boolean counting = hasPermission;
        // Read before any auto-start below, so it uses the counting state on entry.
        boolean showPrompt = !counting && highlight || MainActivity.pendingPrompt == 1;

        // Either path ends with the floating window request unless the SDK flag is set
        l1: {
            // The rules match loadInitialSettings: an ever-started install that is not on its
            // first launch posts 4097 after starting, as does pendingPrompt equal to 1, unless the
            // API 29 flag is set.
            l2: {
                if ((authed || highlight || cond3) && !counting && !shownPerm) {
                    AppLogger.getInstance().debug(tag,
                            StringDecoder.decode("", ""));
                    boolean firstFlow = StepUtils.firstLaunch;
                    if (authed && !highlight && StepUtils.canShowNotification(parent)) {
                        NotificationUtils.cancelNotification(parent, 33);
                        ToastHelper.instance.showCountingState(parent, true);
                    }
                    StepUtils.startCounting(parent);
                    hasPermission = true;
                    // firstFlow holds StepUtils.firstLaunch read just above; while it is true,
                    // only pendingPrompt can lead to the 4097 post.
                    if (highlight && !firstFlow) {
                        break l2;
                    }
                }
                if (MainActivity.pendingPrompt != 1) {
                    break l1;
                }
            }
            if (!cond3) {
                if (StepUtils.isDebug()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }

                postState(4097, null);
            }
        }
        // Skipped when loadInitialSettings already handled the prompt in this cycle.
        if (showPrompt && !ToastHolder.INSTANCE.isShowing() && promptCount == 0) {
            if (StepUtils.isDebug()) {
                Log.d(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
            AnalyticsReporter a = AnalyticsReporter.INSTANCE;
            a.logEvent(parent,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + PrefsReader.getDeviceInfo(parent));
            if (DeviceChecker.isSupportedRom(parent)) {
                a.logEvent(parent,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + FeatureFlags.getPermissionState(parent));
            }
        }
        // Reset so the next resume logs the prompt if it is still needed.
        promptCount = 0;
        if (savedGoal < 0) {
            savedGoal = stepGoal;
        }
        refreshWaterDisplay(hasPermission);
        super.onResume();
        // The day check runs before the permission check, so a new day's reload happens before any
        // list rebuild.
        checkDayChange();
        checkPermissionChange();
        refreshHeartRateCard();
        reportWaterCardShown();
        // A scroll-to-top that arrived while the fragment was hidden is performed now.
        if (pendingRefresh) {
            pendingRefresh = false;
            scrollToTop();
        }
        // From here on, checkPermissionChange compares states instead of only recording them.
        firstResume = false;
    }

    /**
     * Reads the string argument that decides whether the tab bar is shown.
     */
    private String w2Value() {
        return getStringArg(StringDecoder.decode("", ""));
    }

    /**
     * Fills the daily card's distance, calories, duration and unit texts from the current
     * counters, then posts through updateWaterState.
     */
    void updateDistanceText(boolean forceRefresh) {
        float val = getDistanceInUnits();

        if (StepUtils.isDebug()) {
            AppLogger.getInstance().debug(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + val
                            + StringDecoder.decode("", "") + NumberFormatter.formatDistance(getContext(), val)
                            + StringDecoder.decode("", "") + stepGoal);
        }
        waterData.setDistance(NumberFormatter.formatDistance(getContext(), val));
        waterData.setCalories(NumberFormatter.formatDecimal(getContext(),
                (float) (totalDistance + calendarOffset)));
        // activeSeconds is turned into minutes with a fraction: 90 s become 1.5 minutes.
        String str = DateUtil.formatMinutes(getContext(), activeSeconds / 60.0F, false);
        waterData.setDuration(str);
        Context context = getContext();
        // Unit 0 uses a fixed string. Otherwise the text comes from formatDistanceUnit with the
        // distance rounded half-up to two decimals (3.14159 becomes 3.14), or from another fixed
        // string when there is no context.
        String unit = StepUtils.getUnit(getActivity()) == 0
                ? getString(2131886794)
                : context != null
                ? StepUtils.formatDistanceUnit(context,
                new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue())
                : getString(2131887677);
        waterData.setUnitText(unit);
        // Posts only if the summary text changed.
        updateWaterState();
    }

    /**
     * Logs the water-card action once per instance. It needs the water feature and card on, the
     * guide not completed, and counting not paused by the user.
     */
    private void reportWaterCardShown() {
        Context ctx = getContext();
        if (ctx == null) return;
        if (alertShown) return;
        if (!FeatureFlags.isWaterEnabled(getContext())) return;
        if (!PermissionUtil.isCardEnabled(getContext(), PermissionUtil.PermissionType.WATER)) return;
        if (waterCupModel != null && !waterCupModel.isGuideCompleted() && !StepUtils.isPausedByUser(ctx)) {
            Analytics.logAction(
                    ctx,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    "",
                    StringDecoder.decode("", "")
                            + WaterGuideHelper.INSTANCE.getHintText(ctx)
            );
            // The flag is set only when the event is logged, so a later call can still log once
            // the conditions hold.
            this.alertShown = true;
        }
    }

    /**
     * Passes the title again each time the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            postIntResult(getTitleResId());
        }
    }

    /**
     * Builds the card list and, when hosted by MainActivity, one tab per page fragment. It then
     * loads the counting settings and today's calendar offset.
     */
    void setupTabs(Context context) {
        setupCardList(context);
        // Tabs are added only when the layout has a tab bar and the context is MainActivity. The
        // list and settings are loaded either way.
        if (tabLayout != null && context instanceof MainActivity) {
            int state = StringDecoder.decode("", "").equals(getStringArg(StringDecoder.decode("", ""))) ? 0 : 8;
            tabLayout.setVisibility(state);
            MainActivity activity = (MainActivity) context;
            TabViewStyler stater = activity.tabFactory;
            tabLayout.addOnTabSelectedListener(this);

            // Every page's title resource is gathered first, so a common tab text size is worked
            // out before any tab is created.
            ArrayList<? extends ReceiverFragment> newLP = activity.pageFragments;
            ArrayList<Integer> drawableRes = new ArrayList<Integer>();
            for (ReceiverFragment fragment : newLP) {
                drawableRes.add(Integer.valueOf(fragment.getTitleResId()));
            }
            TabViewStyler.computeTabTextSize(
                    context,
                    drawableRes,
                    getResources().getDimension(2131165487)
            );
            for (ReceiverFragment fragment : newLP) {
                TabLayout layout = tabLayout;
                layout.addTab(TabViewStyler.createTab(context, layout, fragment));
            }
            // Styles the first tab as selected. An exception here is printed and does not stop the
            // settings from loading.
            try {
                stater.onTabSelected(tabLayout.getTabAt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loadInitialSettings();
        updateCalendarOffset();
    }

    /**
     * Drops any handler work still queued when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler h = handler;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reloads the shown steps that onPause stored.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            savedGoal = StepUtils.getShownSteps(getContext());
        }
    }

    /**
     * Returns getContext(), so it is null while the fragment is detached.
     */
    private Context getSafeContext() {
        return getContext();
    }

    /**
     * Checks the metric flag, unregisters both receivers, empties the handler and releases the
     * animation helper and scroll listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every step inside this block is wrapped together, so an exception in one of them skips
        // the ones after it but not the cleanup below.
        try {
            checkMetricFlagChange();
            getActivity().unregisterReceiver(stepReceiver);
            LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(localReceiver);
            Handler h = handler;
            if (h != null) {
                h.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stepReceiver = null;
        localReceiver = null;
        Handler h = handler;
        // A still-pending drink countdown is removed and the water reminder is scheduled directly,
        // so the request is not lost with the view.
        if (h != null && h.hasMessages(MSG_START_DRINK_COUNTDOWN)) {
            handler.removeMessages(MSG_START_DRINK_COUNTDOWN);
            ServiceStateHelper.scheduleWaterReminder(getContext());
        }
        // The guide overlay cannot outlive the view, so the static click block is released.
        isDialogShowing = false;
        if (animationHelper != null) {
            animationHelper.release();
            animationHelper = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Handles the handler messages: week reload, drink countdown, water-guide positioning, and
     * several refresh codes that only log or mark a pending scroll.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Reloads the week only while the fragment has a context.
            case MSG_REFRESH_WEEK_RECORD: {
                if (getSafeContext() != null) {
                    loadWeekData();
                }
                break;
            }
            case MSG_START_DRINK_COUNTDOWN: {
                ServiceStateHelper.scheduleWaterReminder(getContext());
                break;
            }
            // Retries every 50 ms until the view is ready, the water card is found and its height
            // is measured. It stops when the fragment is no longer visible or added.
            case MSG_SCROLL_TO_WATER_CARD: {
                if (!isVisible() || !isAdded()) {
                    handler.removeMessages(MSG_SCROLL_TO_WATER_CARD);
                    return;
                }
                // measuredCardHeight is read before findWaterCardView, so the pass that first
                // measures the card still retries once more.
                final int targetHeight = measuredCardHeight;
                ViewGroup group = cardView = findWaterCardView();
                if (!isViewReady || group == null || targetHeight == 0) {
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_WATER_CARD, 50L);
                    return;
                }
                View list = this.recyclerView;
                if (null == list) return;

                // 50 ms later, any existing overlay is dismissed and a new one is shown. The
                // pointer appears only when no overlay existed before.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && isAdded() && null != cardView) {
                            boolean noDialog = guideDialog == null;
                            if (guideDialog != null) {
                                guideDialog.dismiss();
                            }
                            showWaterCardGuide(cardView, noDialog);
                        }
                    }
                }, 50L);
                break;
            }
            // The scroll to the top waits for the next onResume.
            case MSG_WATER_WALL_REFRESH_ALL:
                if (StepUtils.isDebug()) {
                    Log.i(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
                pendingRefresh = true;
                break;
            // These two codes only write a debug log.
            case MSG_HEART_REFRESH_VIEW:
                if (StepUtils.isDebug()) {
                    Log.i(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
                break;
            case MSG_CALENDAR_TEXT_REFRESH_VIEW:
                if (StepUtils.isDebug()) {
                    Log.i(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the local broadcasts registered in onCreateView. Each action string is matched and
     * leads to one branch, after the base class has seen the broadcast. Broadcasts without a
     * context are ignored.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (context == null) {
            return;
        }
        super.onAction(context, action, intent);
        if (action.equals(StringDecoder.decode("", ""))) {
            loadWeekData();
            updateWaterState();
        } else if (StringDecoder.decode("", "").equals(action)) {
            scheduleCardUpdate();
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Resetting the height makes findWaterCardView measure and position the card again
            // before the guide is shown.
            if (PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER)) {
                measuredCardHeight = 0;
                handler.sendEmptyMessage(MSG_SCROLL_TO_WATER_CARD);
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            completeWaterGuide(intent.getBooleanExtra(StringDecoder.decode("", ""), false));
        } else if (StringDecoder.decode("", "").equals(action)) {
            // When the water card is turned on, its guide state is refreshed and the list is
            // rebuilt; when it is turned off, the card animates out.
            if (PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER)) {
                WaterGuideHelper helper = WaterGuideHelper.INSTANCE;
                // If refreshGuideState returns true, the guide is marked shown and the model
                // records it as completed.
                if (helper.refreshGuideState(context)) {
                    helper.markGuideShown(context);
                    waterCupModel.setGuideCompleted(true);
                }
                refreshWaterCard();
                rebuildCards();
            } else {
                removeCardAnimated(CardType.WATER);
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Animates the task card out, if one is listed.
            removeCardAnimated(CardType.TASK);
        } else if (StringDecoder.decode("", "").equals(action)) {
            checkDayChange();
        } else if (StringDecoder.decode("", "").equals(action)) {
            if (getActivity() instanceof MainActivity && !getActivity().isDestroyed()) {
                LayoutHeightListener.hideBannerViews(rootView);
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            rebuildCards();
        } else if (StringDecoder.decode("", "").equals(action)) {
            // The permission card is removed without animation once the prompt can be skipped.
            if (PermissionGuideHelper.getInstance(context).canSkipPrompt(context)) {
                removeCard(CardType.PERMISSION);
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            if (getContext() != null) {
                setFourthTabBadge(intent.getBooleanExtra(StringDecoder.decode("", ""), false));
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            updateTabBadge(intent);
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Only type 262144 starts the week-goal animation, with the step count and attempt
            // number from the extras.
            int type = intent.getIntExtra(StringDecoder.decode("", ""), -1);
            long steps = intent.getLongExtra(StringDecoder.decode("", ""), 0L);
            int attempt = intent.getIntExtra(StringDecoder.decode("", ""), 0);
            if (type == 262144) {
                animateWeekGoal(steps, attempt);
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            if (getSafeContext() != null) {
                loadWeekData();
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    MainActivity main = (MainActivity) activity;
                    // While MainActivity is in the foreground, it schedules its message 262144 one
                    // second later.
                    if (MainActivity.isForeground) {
                        main.scheduleMessage(262144, 1000L);
                    }
                }
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Restarts the daily progress animation from the current step count. Clearing
            // lastSummary and the shown steps makes updateWaterState post even if nothing else
            // changed.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()
                    && progressContainer != null && viewModel != null) {
                if (waterData != null) {
                    lastSummary = "";
                    waterData.setAnimFrom(stepGoal);
                }
                if (waterData != null) {
                    waterData.setShownSteps(0);
                }
                updateWaterState();
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            // The finish is accepted only for type 262144 with the second flag false and the done
            // flag true (true by default). It then clears measureFinished and, if needed, the
            // animation start.
            boolean done = intent.getBooleanExtra(StringDecoder.decode("", ""), true);
            if (intent.getIntExtra(StringDecoder.decode("", ""), -1) == 262144
                    && !intent.getBooleanExtra(StringDecoder.decode("", ""), false)
                    && done) {
                measureFinished = false;
                if (getContext() != null && waterData != null && waterData.getAnimFrom() != 0) {
                    waterData.setAnimFrom(0);
                    viewModel.getTodayData().postValue(waterData);
                }
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Only a zero long extra scrolls to the heart-rate card and reloads the latest record.
            if (intent.getLongExtra(StringDecoder.decode("", ""), 0L) == 0L) {
                scrollToCard(CardType.HEART_RATE);
                observeHeartRate();
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            // Scrolls to the top now when visible; otherwise onResume does it later.
            if (isVisible()) {
                pendingRefresh = false;
                scrollToTop();
            } else {
                pendingRefresh = true;
            }
        }
    }

    /**
     * One-shot refresh of the heart-rate card after a measurement started from the card. It runs
     * only while the fragment is added and the device has heart-rate data.
     */
    private void refreshHeartRateCard() {
        if (pendingHeartRate) {
            pendingHeartRate = false;
            Context context = getContext();
            if (null != context) {
                if (this.cardAdapter != null) {
                    if (isAdded() && DeviceUtils.hasHeartRateData(context)) {
                        int index = indexOfKind(CardKind.HEART_RATE);
                        if (index >= 0) {
                            this.cardAdapter.notifyItemChanged(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the water card from the stored record, with no cups added or removed, while the
     * water feature is on.
     */
    private void refreshWaterCard() {
        if (!isAdded() || getContext() == null)
            return;
        if (FeatureFlags.isWaterEnabled(getContext())) {
            updateWaterIntake(getContext(), 0, true);
        }
    }

    /**
     * Runs when the view is destroyed. If the metric flag changed since the view was created, and
     * one stored timestamp equals the start of today and differs from a second stored timestamp,
     * it resets the goal state and broadcasts type 262144 with a false flag.
     */
    private void checkMetricFlagChange() {
        Context ctx = getContext();
        if (ctx == null) return;
        if (lastMetricFlag == FeatureFlags.isMetricFlag(ctx))
            return;
        String key = StringDecoder.decode("", "");
        long floatingTs = StepUtils.getPrefs(ctx)
                .getLong(key, 0L);
        long broadcastTs = StepUtils.getLong(ctx,
                StringDecoder.decode("", ""),
                0L);
        if (DateUtil.startOfTodayMillis() == floatingTs && floatingTs != broadcastTs) {
            StepUtils.resetGoalState(getContext());

            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), 262144);
            intent.putExtra(StringDecoder.decode("", ""),
                    false);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }

    /**
     * Message codes handled in onMessage. The cup-click handler uses code 100 directly for the
     * drink countdown.
     */
    private static final int MSG_REFRESH_WEEK_RECORD = 1000;
    private static final int MSG_START_DRINK_COUNTDOWN = 100;
    private static final int MSG_SCROLL_TO_WATER_CARD = 101;

    private static final int MSG_WATER_WALL_REFRESH_ALL = 223;

    private static final int MSG_HEART_REFRESH_VIEW = 222;

    private static final int MSG_CALENDAR_TEXT_REFRESH_VIEW = 224;

    /**
     * Posted through the base class with the tab position when a tab is selected or reselected.
     */
    private static final int MSG_REFRESH_ALL_VIEW = 6;

    /**
     * Handles the system broadcasts from the filter built in onCreateView and updates the counters
     * and cards. After the action-specific part, two of the actions go on to refresh the water
     * card and reload the week.
     */
    class StepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            String action = broadcastIntent.getAction();
            Bundle b = broadcastIntent.getExtras();

            // Reads step count, active seconds, distance and calories. Counting is the negation of
            // the boolean extra. When that state did not change, a local broadcast goes out; when
            // it did, the field takes the new value.
            if ((StringDecoder.decode("", "")).equals(action)) {
                if (b != null) {
                    int values = b.getInt(StringDecoder.decode("", ""), 0);
                    if (values != stepGoal) {
                        stepGoal = values;
                    }
                    activeSeconds = b.getInt(StringDecoder.decode("", ""), 0);

                    totalDistance = b.getDouble(StringDecoder.decode("", ""), 0D);
                    totalCalories = b.getDouble(StringDecoder.decode("", ""), 0D);
                    boolean stepAttrU = !b.getBoolean(StringDecoder.decode("", ""), false);
                    if (stepAttrU != hasPermission) {
                        hasPermission = stepAttrU;
                    } else {
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent(StringDecoder.decode("", "")));
                    }
                    refreshWaterDisplay(hasPermission);
                }
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                if (b != null) {
                    // Pushes the received distance and two calorie values into StepMetrics, then
                    // redraws the daily texts.
                    float distance = b.getFloat(StringDecoder.decode("", ""));
                    float calorie2 = b.getFloat(StringDecoder.decode("", ""));
                    float calorie3 = b.getFloat(StringDecoder.decode("", ""));

                    StepMetrics metrics = StepMetrics.getInstance(getActivity());
                    metrics.update(distance, calorie2, calorie3);
                    updateDistanceText(false);
                }
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                // Reloads shown steps and all counters. When the stored step goal differs from the
                // week's, the week is refreshed with the new goal and set on the view model.
                loadSettings();
                loadInitialSettings();
                int goal = StepUtils.getStepGoal(context);
                if (weekData.getGoal() != goal) {
                    weekData.setGoal(goal);
                    weekData = WeekDayUtil.Companion.refreshWeek(weekData);
                    viewModel.getWeekData().setValue(weekData);
                }
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                updateDistanceText(false);
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                // Flips the counting flag without reading StepUtils, then redraws the daily card.
                hasPermission = !hasPermission;
                refreshWaterDisplay(hasPermission);
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                final FragmentActivity activity = getActivity();
                final View rvView = rootView;
                if (rvView != null && activity != null) {
                    showHeartRateTooltip(rvView, activity);
                }
            } else if ((StringDecoder.decode("", "")).equals(action)) {
                updateCalendarOffset();
                // The calories text is totalDistance plus today's offset, rounded half-up to one
                // decimal. For example, 12.34 + 0.5 becomes 12.8. It is set synchronously on the
                // view model.
                String totalDistanceGetText = new BigDecimal(totalDistance + calendarOffset).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "";
                waterData.setCalories(totalDistanceGetText);
                viewModel.getTodayData().setValue(waterData);
            }
            // Every other action returns here. Only these two refresh or remove the water card and
            // reload the week.
            if (!(StringDecoder.decode("", "")).equals(action)
                    && !(StringDecoder.decode("", "")).equals(action)) {
                return;
            }
            // The water card is rebuilt when it is turned on and animated out when it is turned
            // off.
            if (PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER)) {
                refreshWaterCard();
            } else {
                removeCardAnimated(CardType.WATER);
            }
            loadWeekData();
        }
    }

}
