/*
 * Builds a settings-style dashboard as a RecyclerView of ChoiceItem cards and reacts to taps on
 * them. buildItems clears and refills the shared items list from AppSettings, feature flags and
 * plan state, and DashboardAdapter renders that list. onItemClick maps each tapped item's level
 * back to a CardType2 constant and dispatches on it. The static scrollToCard and highlightCards
 * store a request in static fields and send a local broadcast; ActionReceiver then calls
 * scheduleScroll, which posts applyPendingScroll. Both receivers call refresh, which rebuilds the
 * list in place. Views and receivers are set up in onCreateView, and the receivers are released in
 * onDestroyView.
 */
package app.fragments;

import app.util.AppSettings;
import app.util.DialogUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.NumberFormatter;
import app.util.StepHelper;
import app.util.StepMetrics;
import app.util.AnalyticsReporter;

import app.dialog2.FeedbackDialog;
import app.dialog2.ShareInfoDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.dialog3.PermissionGuideHelper;
import app.dialog4.ConsentDialogFragment;
import app.dialog4.FeedbackDialogFragment;
import app.dialog4.MessageHandler;
import app.prompt.ValuePickerDialog;

import app.lottie.GroupedDividerDecoration;
import app.lottie.TextUpdater;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;

import app.capture.AppIntentHelper;

import app.compat.ApiLevelCheck;

import app.config.DensityUtils;
import app.config2.DateUtil;
import app.config2.FeatureFlags;

import app.constants.Constants;
import app.countdown.SafeClickListener;

import app.prefs.AppPrefs;

import app.billing.PlanStateTracker;
import app.achievement.AchievementText;

import app.backup.DriveBackupManager;

import app.device.SpannableHelper;

import app.guide.TextFormatter;

import app.signal.LevelIconSet;

import app.speech2.TtsManager;

import app.billing.SubscriptionHelper;

import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;

import app.ui.PlanType;

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import privacy.PrivacyPolicyHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.StepLengthActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.view.RippleView;
import steptracker.stepcounter.pedometer.widgets.SeekBarDialog;
import steptracker.stepcounter.pedometer.widgets.WeekDialog;
import steptracker.stepcounter.pedometer.widgets.WeightDialog;

/**
 * Implements OnItemClickListener so DashboardAdapter reports taps back with the adapter, the item
 * position and a payload. The payload is a Boolean for toggle rows and a View for list menus and
 * the backup card.
 */
public class DashboardFragment extends BaseFragment2 implements OnItemClickListener {

    /**
     * Passed to GroupedDividerDecoration in initViews together with CARD_CONTENT_PADDING_DP, after
     * a leading 0.0F argument. Both values are given in dp, unconverted.
     */
    private static final float CARD_GAP_DP = 6.0F;
    private static final float CARD_CONTENT_PADDING_DP = 16.0F;

    /**
     * Static, so a request made while no view exists survives until the next applyPendingScroll.
     * NONE means no request. Only ordinals strictly between FIRST and NONE are acted on, and the
     * field is reset to NONE after use.
     */
    private static CardType2 pendingScrollCard = CardType2.NONE;
    /**
     * Null or empty means nothing to highlight. It is cleared only after at least one listed card
     * is found in items, so a request that matches nothing stays pending for a later scroll pass.
     */
    private static List<CardType2> pendingHighlightCards = null;
    /**
     * Static scratch array sized from AppSettings.timeParts. Every CountdownUpdater fills it
     * through computeCountdown and reads entries 1 to 3 immediately afterwards.
     */
    private static int[] countdownParts = new int[AppSettings.timeParts.length];

    /**
     * Created lazily on the first backup account result and then reused for later results.
     */
    private MessageHandler backupHandler;
    /**
     * The same list object is handed to DashboardAdapter and GroupedDividerDecoration. buildItems
     * clears and refills it in place so both keep a valid reference. Click positions index
     * directly into it.
     */
    List<ChoiceItem> items;
    RecyclerView recyclerView;
    DashboardAdapter dashboardAdapter;
    ActionReceiver actionReceiver;
    RefreshReceiver refreshReceiver;
    /**
     * Loaded in initViews. The week-start dialog callback indexes it by the selected day to set
     * the row subtitle.
     */
    String[] weekDays;
    /**
     * Loaded in initViews and passed to AppSettings.getReminderSummary for the reminder row.
     */
    String[] reminderDays;
    String[] manualInputLabels;
    /**
     * True while an applyPendingScroll post is queued, so repeated scroll broadcasts queue at most
     * one run.
     */
    private boolean scrollPending = false;
    /**
     * Set after the developer options dialog is shown and cleared by that dialog's dismiss
     * listener. VERSION taps open nothing while it is true.
     */
    private boolean optionsDialogShowing = false;
    /**
     * Created once in initViews and shared by every rebuilt backup card, so the spinning icon uses
     * one animation object.
     */
    private Animation rotateAnimation = null;
    /**
     * -1 means no backup spin is running. Otherwise it holds the first spin's start time, reused
     * on rebuilds so the rotation continues instead of restarting.
     */
    private long animationStartTime = -1L;
    long lastTapTime = 0L;
    int tapCount = 0;
    /**
     * Set when a card is dismissed and cleared 400 ms later. It blocks every click while the
     * removal animation runs and positions in items are shifting.
     */
    private boolean removingCard = false;
    /**
     * Read from AppPrefs in onCreateView. buildItems and ActionReceiver re-query it only while it
     * is false, so once true it stays true for this fragment.
     */
    private boolean premium = false;
    private String[] unitNames = null;
    /**
     * promoIconShown is set in onPrepareOptionsMenu and read in onStart for an impression log.
     */
    private boolean promoIconShown = false;
    /**
     * promoClicked is set by openSubscription. It is logged once if ads are found removed on the
     * next menu preparation, then reset.
     */
    private boolean promoClicked = false;
    /**
     * Stays true until the first onResume finishes, so onStart skips the rate prompt on the very
     * first start.
     */
    boolean firstResume = true;
    /**
     * -1 means no build has run yet; otherwise 0 or 1 records the last seen state. buildItems
     * compares against these to decide whether to invalidate the options menu.
     */
    private int lastAdsRemovedState = -1;
    private int lastPromoState = -1;

    /**
     * Doubles as getter and setter for MainActivity.backupInProgress. A null argument reads the
     * flag; any other value writes it and returns it. The state therefore lives on the activity
     * rather than on the fragment.
     */
    private boolean backupFlag(final Boolean flag) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (flag == null) {
            return mainActivity.backupInProgress;
        }
        mainActivity.backupInProgress = flag;
        return flag;
    }

    /** Counts quick taps on the version row; true once ten taps arrive less than 700 ms apart. */
    private boolean registerVersionTap() {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // The first tap of a run only records its time and is not counted. Unlocking therefore
        // takes eleven taps in total: tap 1 starts the run, and taps 2 through 11, each under 700
        // ms after the previous one, raise tapCount to 10. Further fast taps keep returning true.
        if (lastTapTime == 0L) {
            lastTapTime = elapsedRealtime;
            return false;
        }
        if (elapsedRealtime - lastTapTime < 700L) {
            ++tapCount;
            lastTapTime = elapsedRealtime;
            if (tapCount >= 10) {
                return true;
            }
        } else {
            // A gap of 700 ms or more resets both fields, and the slow tap itself is not counted.
            // The tap after it starts a fresh run.
            tapCount = 0;
            lastTapTime = 0L;
        }
        return false;
    }

    /**
     * Logs an analytics event only when MainActivity is running, hosts this fragment, and
     * tryShowRateDialog(3) returns true. It is called from onStart after the first resume.
     */
    private void maybeLogRatePrompt() {
        if (MainActivity.isRunning && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).tryShowRateDialog(3)) {
            AnalyticsReporter.instance.logEvent(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Turns the codes from getStepSensorMode into display text. -1, 0, 1 and 2 have their own
     * labels, and -2 or any other value falls to the default. For 1 and 2, an extra suffix is
     * appended when AppSettings reports that software counting is forced.
     */
    private String getStepModeLabel(int mode) {
        boolean isForceUseSoft = AppSettings.isForceUseSoft(getActivity());
        switch (mode) {
            case -1:
                return StringDecoder.decode("", "");
            case 0:
                return StringDecoder.decode("", "");
            case 1:
                String str = StringDecoder.decode("", "");
                return str + (isForceUseSoft ? StringDecoder.decode("", "") : "");
            case 2:
                String str2 = StringDecoder.decode("", "");
                return str2 + (isForceUseSoft ? StringDecoder.decode("", "") : "");
            default:
                return StringDecoder.decode("", "");
        }
    }

    /**
     * Checks three decoded system features in order and returns the first match. The first feature
     * gives 2 and the second gives 1. If neither is present, it returns 0 when the third is
     * present and -1 when it is not. It returns -2 when the fragment has no activity.
     */
    private int getStepSensorMode() {
        final Context context = getActivity();
        if (context != null) {
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            int mode;
            if (packageManager.hasSystemFeature(StringDecoder.decode("", ""))) {
                mode = 2;
            } else if (packageManager.hasSystemFeature(StringDecoder.decode("", ""))) {
                mode = 1;
            } else {
                mode = 0;
            }
            if (mode == 0 && !packageManager.hasSystemFeature(StringDecoder.decode("", ""))) {
                return -1;
            }
            return mode;
        }
        return -2;
    }

    /**
     * Returns five strings in a fixed order: steps, calories, distance, step count label and
     * distance unit. Steps are lastDayIndex plus todaySteps. Calories and distance are each a
     * stored total plus today's share, rounded half up by setScale(0, 4), so 12.5 becomes 13 and
     * 12.4 becomes 12. Distance is converted to miles, with the matching unit string, when the
     * unit type is non-zero.
     */
    private String[] buildLastDayValues(final Context context) {
        final int steps = AppSettings.lastDayIndex + AppSettings.todaySteps;
        final double calories = AppSettings.calories + AppSettings.caloriesCache;
        float distance = (float) (AppSettings.distanceKm + StepMetrics.getInstance(context).stepsToDistance(AppSettings.todaySteps));
        String unit = context.getString(2131887674);
        if (AppSettings.getUnitType2(getActivity()) != 0) {
            distance = StepMetrics.kilometersToMiles(distance);
            unit = context.getString(2131887677);
        }
        return new String[] {
                NumberFormatter.formatDoubleLocalized(context, steps),
                NumberFormatter.formatDoubleLocalized(context, new BigDecimal(calories).setScale(0, 4).intValue()),
                NumberFormatter.formatDoubleLocalized(context, new BigDecimal(distance).setScale(0, 4).intValue()),
                LocaleUtils.getCountLabel(context, steps),
                unit
        };
    }

    /**
     * Runs 400 ms after a card is removed. removingCard is cleared first, so clicks resume even
     * when the activity is finishing and no dialog is shown.
     */
    private void showFeedbackAfterDismiss(final FragmentActivity activity) {
        removingCard = false;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            new FeedbackDialog().showSafely(activity.getSupportFragmentManager());
        }
    }

    /**
     * Runs 800 ms after the removal, after the removal animation and the feedback dialog. It
     * rebuilds the list from settings, but only while the fragment still has a context and the
     * activity is alive.
     */
    private void refreshAfterDismiss(final FragmentActivity activity) {
        if (getContext() != null && !activity.isDestroyed() && !activity.isFinishing()) {
            refresh();
        }
    }

    /**
     * Called for each LiveData value from PermissionGuideHelper. It refreshes on a true value and
     * also whenever the helper still reports eligibility, so a false or null value can still
     * trigger a rebuild.
     */
    private void onIssueStateChanged(final Context context, final Boolean hasIssue) {
        if (hasIssue != null && hasIssue || PermissionGuideHelper.getInstance(context).isEligible(context, true)) {
            refresh();
        }
    }

    /**
     * Posted from applyPendingScroll. The isAdded guard stops ripples from being drawn if the
     * fragment was detached before the post ran.
     */
    private void highlightPositions(final List<Integer> positions) {
        if (isAdded()) {
            for (Integer position : positions) {
                highlightPosition(position);
            }
        }
    }

    /**
     * Sets promoClicked before opening the subscription screen. The next onPrepareOptionsMenu can
     * then log a conversion if ads have become removed.
     */
    private void openSubscription() {
        if (getActivity() == null) {
            return;
        }
        promoClicked = true;
        SubscriptionHelper.open(getActivity());
    }

    /**
     * Ignores a null activity. Otherwise it passes the result flag and the lazily created
     * MessageHandler to AppSettings, which handles the account outcome.
     */
    private void handleBackupAccountResult(final FragmentActivity activity, final boolean show) {
        if (activity == null) {
            return;
        }
        if (backupHandler == null) {
            backupHandler = new MessageHandler(activity);
        }
        AppSettings.handleBackupAccountResult(activity, show, backupHandler);
    }

    /**
     * Callable from any screen. The card is stored before the broadcast so ActionReceiver's
     * scheduleScroll sees it. A second call before the scroll runs overwrites the first, so only
     * the latest card is scrolled to.
     */
    public static void scrollToCard(final Context context, final CardType2 card) {
        pendingScrollCard = card;
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent(StringDecoder.decode("", "")));
    }

    /**
     * Stores the given list itself and then broadcasts. applyPendingScroll scrolls to the first
     * card found and ripples all cards that are found.
     */
    public static void highlightCards(final Context context, final List<CardType2> list) {
        pendingHighlightCards = list;
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent(StringDecoder.decode("", "")));
    }

    /**
     * Does nothing until initViews has created items and the adapter. Because buildItems can add
     * or drop cards and change the count, the whole adapter is notified rather than single rows.
     */
    public void refresh() {
        if (getActivity() != null) {
            final List<ChoiceItem> items = this.items;
            if (items != null && dashboardAdapter != null) {
                buildItems(items);
                dashboardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the saved locale before any view is inflated, so the strings that buildItems reads
     * come out in the chosen language.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            LocaleUtils.applyLocale(getContext());
        }
    }

    @Override
    public int getIconResId() {
        return 2131231720;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(2131623942, menu);
    }

    /**
     * Order matters here. bindViews must set recyclerView before initViews attaches the adapter.
     * Receivers are registered only after the list exists, because their handlers rebuild it.
     * scheduleScroll then serves any scroll or highlight request made before this view existed.
     * The options menu is enabled only when ads are not removed and the availability check passes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View root = inflater.inflate(2131558834, container, false);
        premium = AppPrefs.instance.isPremium(activity);
        bindViews(root);
        initViews(activity);
        if (AppSettings.hasRemovedAds(activity) || AppSettings.isGooglePlayUnavailable(activity)) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
        registerReceivers();
        scheduleScroll();
        return root;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Receivers are registered in onCreateView, so they are paired with the view lifecycle and
     * released here rather than in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers();
    }

    /**
     * Each time the menu is prepared, the action view is shown or hidden from the current ads
     * state. While ads are shown, the promo icon follows the feature flag and gets a debounced
     * click listener that opens the subscription screen.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final Context context = getContext();
        if (context == null) {
            return;
        }
        final View actionView = menu.findItem(2131363684).getActionView();
        final boolean adsRemoved = AppSettings.hasRemovedAds(context);
        // Debug-only log of the ads-removed state.
        if (AppSettings.isDebugLogEnabled()) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adsRemoved);
        }
        if (actionView != null) {
            actionView.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);
            if (!adsRemoved) {
                final boolean promoEnabled = FeatureFlags.isPromoIconEnabled(getContext());
                final ImageView icon = (ImageView) actionView.findViewById(2131363452);

                if (promoEnabled) {
                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                        promoIconShown = true;
                        LogUtils.log(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        icon.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(View clicked) {
                                openSubscription();
                                LogUtils.log(icon.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                        });
                    }
                } else {
                    if (icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                    promoIconShown = false;
                }
            } else {
                final ImageView icon = (ImageView) actionView.findViewById(2131363452);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                    promoIconShown = false;
                    // Ads are removed and the promo icon was clicked earlier, so a follow-up event
                    // is logged for that click.
                    if (promoClicked) {
                        LogUtils.log(icon.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                }
            }
            // Reset on every preparation that has an action view, so one promo click produces at
            // most one follow-up log.
            promoClicked = false;
        }
    }

    /**
     * Posting runs applyPendingScroll after the current layout pass, when freshly bound rows
     * exist. Calls made while a post is queued, before the view exists, or without an activity are
     * dropped.
     */
    void scheduleScroll() {
        if (scrollPending || getActivity() == null || recyclerView == null) {
            return;
        }
        scrollPending = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                applyPendingScroll();
                // Cleared only after the run, so broadcasts that arrive while the post is queued
                // do not stack extra runs.
                scrollPending = false;
            }
        });
    }

    @Override
    public void onItemClick(final RecyclerView.Adapter adapter, final int index, final Object view) {
        // Negative positions come from rows that are no longer bound. removingCard blocks taps
        // while a removed card's animation shifts the positions.
        if (index < 0 || removingCard) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ChoiceItem item = items.get(index);
        // Each card stores its CardType2 ordinal as its level, and fromOrdinal turns it back into
        // the constant that the switch uses.
        final CardType2 card = CardType2.fromOrdinal(item.getLevel());
        // VERSION taps are excluded from detail logging because that row is tapped repeatedly to
        // unlock developer mode.
        if (card != CardType2.VERSION) {
            LogUtils.logDetail(activity, StringDecoder.decode("", ""), this.getScreenName(), card.name(), null);
        }
        switch (card) {
            case SUBSCRIPTION:
                Analytics.log(activity, AnalyticsCategory.SETTINGS_SUBSCRIPTION, AnalyticsEvent.SUBSCRIBE_CLICK);
                AnalyticsReporter.instance.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                SubscriptionHelper.open(getActivity());
                break;

            case FIRST_DAY_OF_WEEK: {
                final MaterialDialog.Builder builder = DialogUtils.createBuilder(activity).positiveText(2131886311).negativeText(2131886310);

                builder.title(2131886610).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction dialogAction) {
                        // The dialog is built as a WeekDialog, so the cast is valid here. The new
                        // first day is saved, the stored week record date is reset and the change
                        // flag raised. The two broadcasts tell other components, and the row
                        // subtitle is set from weekDays at the chosen index.
                        final int selected = ((WeekDialog) dialog).getSelectedDay();
                        AppSettings.setFirstOfWeek(activity, selected, true);
                        AppSettings.resetWeekRecordDate(activity);
                        AppSettings.weekStartChanged = true;
                        activity.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")));
                        activity.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")));
                        LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(selected), null);
                        item.setSubtitle(DashboardFragment.this.weekDays[selected]);
                        adapter.notifyItemChanged(index);
                    }
                });

                final WeekDialog weekStartDialog = new WeekDialog(activity, weekDays, builder);
                weekStartDialog.show();
                break;
            }

            case INSTRUCTIONS:
                InstructionsActivity.start(activity, false);
                // The first open of the instructions marks the intro guide as done (step 4). It
                // also clears the badge drawable that buildItems set through extraSpace, and
                // redraws the row.
                if (AppSettings.getIntroGuideSteps(activity) < 4) {
                    AppSettings.setIntroGuideSteps(activity, 4);
                    item.setExtraSpace(0);
                    adapter.notifyItemChanged(index);
                }
                break;

            case SETTINGS:
                SettingListActivity.start(activity, 0);
                break;

            case ACHIEVEMENTS:
                AchievementListActivity.start(activity, 13, false);
                adapter.notifyItemChanged(index);
                break;

            case RECORDS:
                RecordsContainerActivity.start(activity, false, false);
                break;

            case REMINDER:
                ReminderActivity.startForType(activity, 0);
                break;

            case SHARE: {
                final String text = activity.getResources().getString(2131886197);
                final String title = activity.getResources().getString(2131887331);
                AppIntentHelper.shareText(getContext(), text, title);
                break;
            }

            case PRIVACY:
                PrivacyPolicyHelper.openPolicy(activity);
                FeatureFlags.onPrivacyOpened();
                break;

            case FEEDBACK_DIALOG:
                new feedback.ui.FeedbackDialog().show(getActivity(), false);
                break;

            case NOTIFICATION:
                // The payload is the switch's previous state, and the new state is its negation.
                // For example, a payload of true disables notifications and shows the switch off.
                if (view instanceof Boolean) {
                    final boolean wasOn = (Boolean) view;
                    final boolean enabled = !wasOn;
                    AppSettings.setNotificationEnabled(activity, enabled);
                    final String label;
                    if (!wasOn) {
                        label = StringDecoder.decode("", "");
                    } else {
                        label = StringDecoder.decode("", "");
                    }
                    LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), label, null);
                    item.setCheckable(enabled);
                    adapter.notifyItemChanged(index);
                }
                break;

            case DISMISS_CARD: {
                final FragmentActivity current = getActivity();
                if (current == null) {
                    break;
                }
                // Records a preference flag before the row is removed, then animates the single
                // removal instead of rebuilding the list.
                AppSettings.putBooleanPref(current, StringDecoder.decode("", ""), true);
                if (dashboardAdapter != null && items != null && recyclerView != null) {
                    items.remove(index);
                    dashboardAdapter.notifyItemRemoved(index);
                    // Clicks stay blocked until the 400 ms callback. The feedback dialog follows
                    // at 400 ms and a full rebuild at 800 ms.
                    removingCard = true;
                    recyclerView.postDelayed(() -> showFeedbackAfterDismiss(current), 400L);
                    recyclerView.postDelayed(() -> refreshAfterDismiss(current), 800L);
                }
                break;
            }

            case VERSION: {
                // The tap is counted before the guards, so taps made while the options dialog is
                // open still count toward unlocking.
                final boolean unlocked = registerVersionTap();
                if (ApiLevelCheck.isSuppressed() || optionsDialogShowing) {
                    break;
                }
                // The tap that completes unlocking turns developer mode on once and shows a toast.
                if (unlocked && !Constants.developerMode) {
                    Constants.developerMode = true;
                    Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                }
                // Shows the options dialog only for taps that do not complete an unlock while
                // developer mode is already on. Worked through: mode on and not unlocked gives
                // true == true, so the dialog opens. On the unlocking tap, true == false, so no
                // dialog. With mode off and not unlocked, false == true, so no dialog.
                if (Constants.developerMode == !unlocked) {
                    final MaterialDialog.Builder builder = DialogUtils.showOptionsDialog(activity, getStepSensorMode());
                    builder.dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            optionsDialogShowing = false;
                        }
                    });
                    // The dialog cannot be cancelled by outside taps. The dismiss listener is the
                    // only place that clears optionsDialogShowing.
                    builder.cancelable(false);
                    builder.show();
                    optionsDialogShowing = true;
                }
                break;
            }

            case LANGUAGE:
                DialogUtils.showListMenu(activity, (View) view, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(final int selected) {
                        // Reselecting the saved language does nothing. When the row follows the
                        // system language (isVisible false), picking the same index still applies
                        // it, which saves it explicitly.
                        if (selected == item.getSelection() && item.isVisible()) {
                            return;
                        }
                        LocaleUtils.setLanguage(activity, selected);
                        LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), LocaleUtils.getLanguageName(activity), null);
                        AppSettings.setLanguageChanged(activity, true);
                        AppSettings.setNeedRefresh(activity, true);
                        if (MainActivity.RateState.shown) {
                            AppSettings.putBooleanPref(activity, StringDecoder.decode("", ""), true);
                        }
                        // commit writes preferences synchronously, so every change above is on
                        // disk before the process is killed at the end of this callback.
                        AppSettings.getConfigPreferences(activity).edit().commit();
                        item.setSelection(selected);
                        item.setVisible(true);
                        LocaleUtils.applyLocale(activity);
                        LevelIconSet.getIconSets(activity);
                        activity.sendBroadcast(new Intent(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), selected)
                                .setPackage(StringDecoder.decode("", "")));
                        item.setSubtitle(null);
                        adapter.notifyItemChanged(index);
                        // TTS engines are released and reset so that they start again with the new
                        // language.
                        TtsManager.getInstance(activity).release();
                        TtsManager.resetAll(activity);
                        // The host activity is finished and MainActivity restarted, then the
                        // current process is ended. The next launch therefore loads every resource
                        // under the new locale.
                        final Activity current = DashboardFragment.this.getActivity();
                        if (current != null) {
                            current.finish();
                            AppSettings.startActivitySafely(current, new Intent(current, MainActivity.class));
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                break;

            case TTS_CONFIG:
                TTSConfigActivity.startTtsConfig(activity, false);
                break;

            case UNIT_TYPE:
                AnalyticsReporter.instance.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                DialogUtils.showListMenu(activity, (View) view, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(final int selected) {
                        // Only a real change is saved and broadcast. The analytics value joins the
                        // locale's country, that country's default unit and the chosen unit,
                        // separated by decoded strings.
                        if (selected != item.getSelection()) {
                            AppSettings.setUnitType(activity, selected, true);
                            LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                            final String unitLabel;
                            if (selected == 0) {
                                unitLabel = StringDecoder.decode("", "5J0ComzH");
                            } else {
                                unitLabel = StringDecoder.decode("", "");
                            }
                            LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), unitLabel, null);
                            // Despite its name, newUnit holds the locale's country code, which
                            // getUnitTypeByCountry maps to a unit type.
                            final String newUnit = LocaleUtils.getLocale().getCountry();
                            String baseUnit;
                            if (AppSettings.getUnitTypeByCountry(newUnit) == 0) {
                                baseUnit = StringDecoder.decode("", "");
                            } else {
                                baseUnit = StringDecoder.decode("", "");
                            }
                            String settingUnit;
                            if (selected == 0) {
                                settingUnit = StringDecoder.decode("", "");
                            } else {
                                settingUnit = StringDecoder.decode("", "");
                            }
                            final String unitCountry = newUnit + StringDecoder.decode("", "") + baseUnit + StringDecoder.decode("", "")
                                    + settingUnit;
                            AnalyticsReporter.instance.logEventPair(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), unitCountry);
                        }
                    }
                });
                break;

            case WEIGHT: {
                final MaterialDialog.Builder builder = DialogUtils.createBuilder(activity).positiveText(2131886311).negativeText(2131886310);
                builder.title(2131887751).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction dialogAction) {
                        final WeightDialog weightDialog = (WeightDialog) dialog;
                        // The weight and unit index are saved as entered. rounded is used only for
                        // the log: a non-zero unit index is converted through
                        // poundsToKilogramsRaw, then rounded to one decimal.
                        final float weight = weightDialog.getWeight();
                        final int unitIndex = weightDialog.getUnit();
                        final float rounded = StepMetrics.roundToOneDecimal(unitIndex != 0 ? StepMetrics.poundsToKilogramsRaw(weight) : weight);
                        AppSettings.saveWeight(activity, weight, unitIndex, true);
                        // Stores today's date key next to the weight, then broadcasts the change
                        // and shows the formatted weight as the subtitle.
                        AppSettings.putLongPref(activity, StringDecoder.decode("", ""), DateUtil.keyFromCalendar(Calendar.getInstance()));
                        activity.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")));
                        LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(rounded), null);
                        item.setSubtitle(AppSettings.getWeightLabel(activity));
                        adapter.notifyItemChanged(index);
                    }
                });
                new WeightDialog(activity, builder, true).show();
                break;
            }

            case GENDER:
                DialogUtils.showListMenu(activity, (View) view, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(final int selected) {
                        // Only a different choice is saved. The row selection is updated and a
                        // local broadcast announces the change.
                        if (selected != item.getSelection()) {
                            AppSettings.setGender(activity, selected, true);
                            final String genderLabel;
                            if (selected == 0) {
                                genderLabel = StringDecoder.decode("spS3", "");
                            } else {
                                genderLabel = StringDecoder.decode("", "");
                            }
                            LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), genderLabel, null);
                            item.setSelection(selected);
                            adapter.notifyItemChanged(index);
                            LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                        }
                    }
                });
                break;

            case BACKUP: {
                // Taps are ignored while either the shared AppSettings flag or the activity's
                // backup flag says a backup is running.
                if (AppSettings.backupRunning || backupFlag(null)) {
                    break;
                }

                // buildItems leaves extraSpace at 0 only when no account is set, because the
                // running case is already excluded above. Without an account, any tap starts a
                // backup. With an account, only the icon starts one, and a tap on the row body
                // opens the info dialog.
                if (item.getExtraSpace() == 0 || (view instanceof ImageView)) {
                    AnalyticsReporter.instance.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // Marks the backup as running on the activity and shows the in-progress
                    // summary. The spin starts now and the time is stored, so rebuilds during the
                    // backup continue the same rotation. A local broadcast with an extra then asks
                    // for the backup.
                    backupFlag(Boolean.TRUE);
                    item.setSummary(SpannableHelper.withIcon(activity, getString(2131886476), 2131232595, 0));
                    animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                    rotateAnimation.setStartTime(animationStartTime);
                    item.setAnimation(rotateAnimation);
                    adapter.notifyItemChanged(index);
                    final Intent backup = new Intent(StringDecoder.decode("", ""));
                    backup.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    LocalBroadcaster.getInstance(activity).sendBroadcast(backup);
                } else if (view instanceof LinearLayout) {
                    LogUtils.logAction(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
                    final ShareInfoDialog shareInfoDialog = new ShareInfoDialog(activity);
                    shareInfoDialog.show();
                }
                break;
            }

            case STEP_GOAL:
                ValuePickerDialog.newInstance(false).showSafely(activity.getSupportFragmentManager());
                break;

            case FEEDBACK_PAGE:
                MyFeedbackActivity.Launcher.launch(activity, StringDecoder.decode("", ""));
                break;

            case FEEDBACK_FRAGMENT:
                FeedbackDialogFragment.Factory.create(false).showSafely(activity.getSupportFragmentManager());
                AnalyticsReporter.instance.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;

            case STEP_LENGTH:
                AppSettings.startActivitySafely(activity, new Intent(activity, StepLengthActivity.class));
                break;

            case SENSITIVITY: {
                // The three labels and the thresholds 2 and 4 match those buildItems uses for the
                // subtitle. For example, a stored value of 3 selects the middle label. The current
                // sensitivity is passed as the starting value.
                final MaterialDialog.Builder builder = DialogUtils.createLayoutDialog(activity).positiveText(2131886312).negativeText(2131886310);
                builder.title(2131887250).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction dialogAction) {
                        final SeekBarDialog sensitivityDialog = (SeekBarDialog) dialog;
                        final int selectedValue = sensitivityDialog.getSelectedValue();
                        final String selectedLabel = sensitivityDialog.getSelectedLabel();
                        AppSettings.setSensitivity(activity, selectedValue);
                        LogUtils.logDetail(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(selectedValue), null);
                        item.setSubtitle(selectedLabel);
                        adapter.notifyItemChanged(index);
                    }
                });

                final SeekBarDialog sensitivityDialog = SeekBarDialog.create(builder);
                sensitivityDialog.setTitle(getString(2131887250));
                sensitivityDialog.setOptions(new String[]{getString(2131886834), getString(2131886848), getString(2131886705)}, new int[]{2, 4}, AppSettings.getSensitivity(activity), 5, 1);
                sensitivityDialog.show();
                break;
            }

            case PLAN_BANNER:
                PlanType.open(activity, 7, AnalyticsCategory.SETTINGS_PLAN.ordinal());
                break;

            case PROVERB_TOGGLE:
                // As with NOTIFICATION, the payload is the previous state, so the saved value is
                // its negation. A local broadcast announces the change.
                if (view instanceof Boolean) {
                    AppSettings.setStartPageProverbShown(activity, !((Boolean) view));
                    LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                }
                break;

            case FIX_ISSUE: {
                final FragmentActivity current = getActivity();
                if (current != null) {
                    PermissionGuideHelper.getInstance(activity).showGuideFor(current);
                    // The first tap switches the row from its attention colour to the normal card
                    // colour. buildItems keeps that colour on later builds because the clicked
                    // flag is saved.
                    if (!AppSettings.isFixIssueClicked(activity)) {
                        AppSettings.setFixIssueClicked(activity, true);
                        item.setPriority(ContextCompat.getColor(activity, 2131100305));
                        adapter.notifyItemChanged(index);
                    }
                }
                break;
            }

            case INFO_TOAST:
                Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                break;

            case SENSOR_INFO:
                // The toast with the step sensor mode appears only in developer mode. Otherwise
                // the tap does nothing.
                if (Constants.developerMode) {
                    Toast.makeText(activity, getString(2131886317) + " " + getStepModeLabel(getStepSensorMode()), Toast.LENGTH_SHORT).show();
                }
                break;

            case ADD_STEP: {
                final FragmentActivity current = getActivity();
                // Works only when MainActivity hosts the fragment. The first time a decoded string
                // preference is empty, an int preference is set to 1. A user id is then composed
                // from decoded pieces, a variant-dependent suffix, the literal "164" and another
                // stored string.
                if (current instanceof MainActivity) {
                    final MainActivity mainActivity = (MainActivity) current;
                    mainActivity.onAddStepClicked();
                    AnalyticsReporter.instance.logEvent(mainActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    if (TextUtils.isEmpty(AppSettings.getStringPref(activity, StringDecoder.decode("", ""), null, null))) {
                        AppSettings.putIntPref(current, StringDecoder.decode("", ""), 1);
                        final String suffix;
                        if (FeatureFlags.isVariantEnabled(current)) {
                            suffix = StringDecoder.decode("", "");
                        } else {
                            suffix = StringDecoder.decode("", "");
                        }
                        AppSettings.setUserId(current,
                                StringDecoder.decode("", "") + suffix + StringDecoder.decode("", "") + "164"
                                + StringDecoder.decode("", "") + AppSettings.getStringPref(current,
                                StringDecoder.decode("", ""), null, ""));
                    }
                    TextFormatter.start(mainActivity.stepData, mainActivity);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        firstResume = false;
    }

    void bindViews(final View root) {
        recyclerView = (RecyclerView) root.findViewById(2131363950);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a promo impression only when the last menu preparation showed the icon and the
        // fragment is visible.
        if (getContext() != null && promoIconShown && isVisible()) {
            LogUtils.log(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!firstResume) {
            maybeLogRatePrompt();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        if (context != null) {
            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed. A recreated view therefore never gets duplicate callbacks.
            PermissionGuideHelper.getInstance(context).getStateLiveData().observe(getViewLifecycleOwner(), hasIssue -> onIssueStateChanged(context, hasIssue));
        }
    }

    /**
     * Linear search by CardType2 ordinal that returns the first match. It returns -1 before items
     * exist or when the card is absent, for example an optional card that was not built.
     */
    int findPosition(final int level) {
        if (items == null) {
            return -1;
        }
        for (int index = 0; index < items.size(); ++index) {
            if (items.get(index).getLevel() == level) {
                return index;
            }
        }
        return -1;
    }

    String buildSettingsSummary(final Context context) {
        // The two strings are joined by a decoded separator and used as the summary of the
        // settings row.
        return context.getString(2131886630) + StringDecoder.decode("", "") + context.getString(2131887397);
    }

    /**
     * Clears the list and appends cards in display order. Cards with the same group number form
     * one visual block for GroupedDividerDecoration, and layout type 15 items are dividers inside
     * a block. Optional cards move the group counter only when they are added, so later groups are
     * numbered consecutively. Without an activity, the list is left untouched.
     */
    void buildItems(final List<ChoiceItem> list) {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        list.clear();
        final int color = ContextCompat.getColor(context, 2131100305);

        int index;
        // The plan banner appears only when no plan is active, new features are enabled and the
        // plan status is non-zero. The banner takes group 0 and pushes the next cards to group 1.
        if (!PlanStateTracker.getInstance(context).isActive() && FeatureFlags.isNewFeaturesEnabled(context)
                && StepHelper.getPlanStatus(context, true) != 0) {
            final boolean annual = FeatureFlags.isAnnualPlan(context);
            final long current = PlanType.durationOf(context, annual ? PlanType.ANNUAL_BASE : PlanType.STANDARD_BASE);
            final PlanType offer = annual ? PlanType.ANNUAL_OFFER : PlanType.STANDARD_OFFER;
            // Savings are the fraction of the base duration saved by the offer: with a base of 100
            // and an offer of 60, savings = (100 - 60) / 100 = 0.4. The division is done in float,
            // so a base of 0 gives NaN or Infinity rather than an exception.
            final float savings = (current - PlanType.durationOf(context, offer)) * 1.0F / current;
            final ChoiceItem planItem = new ChoiceItem();
            planItem.setLayoutType(31);
            final String savingStr = AppSettings.formatPercent(context, savings, 0, StringDecoder.decode("", "").equals(LocaleUtils.getLanguageCode(context)));
            planItem.setTitle(context.getString(2131887104, savingStr));
            planItem.setSubtitle(context.getString(FeatureFlags.useAlternateCta(context) ? 2131886781 : 2131886622));
            planItem.setLevel(CardType2.PLAN_BANNER.ordinal());
            planItem.setGroup(0);
            list.add(planItem);
            index = 1;
        } else {
            index = 0;
        }

        // The previous day's summary card appears only while the stored last-day key is earlier
        // than today's key. It shares a group with the achievements card.
        if (AppSettings.getLastDayKey(context) < DateUtil.todayKey()) {
            final ChoiceItem lastDayItem = new ChoiceItem();
            lastDayItem.setLayoutType(17);
            lastDayItem.setPriority(color);
            lastDayItem.setEntries(buildLastDayValues(context));
            lastDayItem.setLevel(CardType2.RECORDS.ordinal());
            lastDayItem.setGroup(index);
            list.add(lastDayItem);
        }

        final ChoiceItem achievementItem = new ChoiceItem();
        achievementItem.setLayoutType(32);
        achievementItem.setPriority(color);
        achievementItem.setSubtitle(AchievementText.getSummary(context, false));
        achievementItem.setLevel(CardType2.ACHIEVEMENTS.ordinal());
        achievementItem.setGroup(index);
        list.add(achievementItem);

        // The achievements card always exists and closes the first block, so the standalone cards
        // that follow start one group higher.
        int group = index + 1;

        if (MainActivity.isRunning || DebugAddStepActivity.enabled) {
            final ChoiceItem addStepItem = new ChoiceItem();
            addStepItem.setLayoutType(41);
            addStepItem.setPriority(color);
            addStepItem.setLevel(CardType2.ADD_STEP.ordinal());
            addStepItem.setGroup(group);
            list.add(addStepItem);
            group++;
        }

        // The backup card appears only when Play Services is reported available. Without an
        // account, it shows a default title with no summary and no spin. With an account and no
        // backup running, it shows the last backup time and a badge drawable through extraSpace.
        // With a backup running, it shows the waiting or in-progress text with the spin.
        if (DriveBackupManager.checkPlayServices(context)) {
            final ChoiceItem backupItem = new ChoiceItem();
            backupItem.setLayoutType(33);
            backupItem.setIcon(2131231596);
            backupItem.setPriority(color);
            final String backupAcc = AppSettings.getStringValue(context, StringDecoder.decode("", ""));
            backupItem.setExtraSpace(0);
            if (backupAcc.length() > 0) {
                backupItem.setTitle(backupAcc);
            } else {
                backupItem.setSummary("");
                backupItem.setAnimation(null);
                backupItem.setTitle(getString(2131886224));
            }
            if (backupAcc.length() > 0) {
                if (!AppSettings.backupRunning && !backupFlag(null)) {
                    final long lastBackup = AppSettings.getLongPref(context, StringDecoder.decode("", ""), 0L);
                    // An idle backup ends any spin, so the next backup starts a new rotation time.
                    animationStartTime = -1L;
                    backupItem.setSummary(AppSettings.formatBackupTime(context, lastBackup));
                    backupItem.setAnimation(null);
                    backupItem.setExtraSpace(2131232616);
                } else {
                    final String waiting = getString(2131886482);
                    backupItem.setSummary(SpannableHelper.withIcon(context, backupFlag(null) ? getString(2131886476) : waiting, 2131232595, 0));
                    // The first rebuild during a backup fixes the start time, and later rebuilds
                    // reuse it so the icon does not jump back.
                    if (animationStartTime < 0L) {
                        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                    }
                    rotateAnimation.setStartTime(animationStartTime);
                    backupItem.setAnimation(rotateAnimation);
                }
            } else if (backupFlag(null)) {
                if (animationStartTime < 0L) {
                    animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                }
                rotateAnimation.setStartTime(animationStartTime);
                backupItem.setAnimation(rotateAnimation);
            }
            backupItem.setLevel(CardType2.BACKUP.ordinal());
            backupItem.setGroup(group);
            list.add(backupItem);
            group++;
        }

        // The goal list is every multiple of 500 up to the maximum goal. With a maximum of 40000,
        // there are 80 entries from "500" to "40000". A maximum below 500 gives an empty list.
        final int max = AppSettings.getMaxStepGoal(context) / 500;
        final String[] numbers = new String[max];
        for (int goalIndex = 0; goalIndex < max; goalIndex++) {
            numbers[goalIndex] = String.valueOf((goalIndex + 1) * 500);
        }
        // Maps the current goal to its entry index. A goal of 10000 gives 10000 / 500 - 1 = 19,
        // the entry "10000". A goal below 500 gives -1.
        final int size = AppSettings.getStepGoal(context) / 500 - 1;

        final ChoiceItem goalItem = new ChoiceItem();
        goalItem.setLayoutType(10);
        goalItem.setIcon(2131231733);
        goalItem.setIconScale(1.0F);
        goalItem.setTitle(getString(2131886645));
        goalItem.setEntries(numbers);
        goalItem.setSelection(size);
        goalItem.setPriority(color);
        goalItem.setLevel(CardType2.STEP_GOAL.ordinal());
        goalItem.setGroup(group);
        list.add(goalItem);

        final ChoiceItem divider1 = new ChoiceItem();
        divider1.setLayoutType(15);
        divider1.setGroup(group);
        list.add(divider1);

        final int sensitivity = AppSettings.getSensitivity(context);
        // A sensitivity of 4 or more selects the first string, 2 or 3 the second, and anything
        // lower the third. These are the same labels the sensitivity dialog offers.
        final int summaryRes = sensitivity >= 4 ? 2131886705 : sensitivity >= 2 ? 2131886848 : 2131886834;

        final ChoiceItem sensitivityItem = new ChoiceItem();
        sensitivityItem.setLayoutType(6);
        sensitivityItem.setIcon(2131231717);
        sensitivityItem.setIconScale(1.0F);
        sensitivityItem.setTitle(getString(2131887250));
        sensitivityItem.setSubtitle(getString(summaryRes));
        sensitivityItem.setPriority(color);
        sensitivityItem.setLevel(CardType2.SENSITIVITY.ordinal());
        sensitivityItem.setSummary(getString(2131887251));
        sensitivityItem.setGroup(group);
        list.add(sensitivityItem);

        final ChoiceItem divider2 = new ChoiceItem();
        divider2.setLayoutType(15);
        divider2.setGroup(group);
        list.add(divider2);

        final int unitIndex = AppSettings.getUnitType2(context);

        final ChoiceItem unitItem = new ChoiceItem();
        unitItem.setLayoutType(10);
        unitItem.setIcon(2131232556);
        unitItem.setIconScale(1.0F);
        unitItem.setTitle(getString(2131886458));
        unitItem.setPriority(color);
        unitItem.setLevel(CardType2.UNIT_TYPE.ordinal());
        unitItem.setGroup(group);
        // unitNames is loaded in initViews before the first buildItems call. Rebuilds reuse those
        // names, so they stay in the language that was active at creation.
        unitItem.setEntries(unitNames);
        unitItem.setSelection(unitIndex);
        unitItem.setVisible(true);
        unitItem.setSummary(getString(2131886459));
        list.add(unitItem);

        final ChoiceItem divider = new ChoiceItem();
        divider.setLayoutType(15);
        divider.setGroup(group);
        list.add(divider);

        final ChoiceItem weightItem = new ChoiceItem();
        weightItem.setLayoutType(6);
        weightItem.setIcon(2131231759);
        weightItem.setIconScale(1.0F);
        weightItem.setTitle(getString(2131887751));
        weightItem.setSubtitle(AppSettings.isWeightSet(context) ? AppSettings.getWeightText(context) : NumberFormatter.getPlaceholder(context));
        weightItem.setPriority(color);
        weightItem.setLevel(CardType2.WEIGHT.ordinal());
        weightItem.setSummary(getString(2131887752));
        weightItem.setGroup(group);
        list.add(weightItem);

        final ChoiceItem divider21 = new ChoiceItem();
        divider21.setLayoutType(15);
        divider21.setGroup(group);
        list.add(divider21);

        final ChoiceItem settingItem = new ChoiceItem();
        settingItem.setLayoutType(6);
        settingItem.setIcon(2131231718);
        settingItem.setIconScale(1.0F);
        settingItem.setTitle(getString(2131886867));
        settingItem.setSummary(buildSettingsSummary(context));
        settingItem.setPriority(color);
        settingItem.setLevel(CardType2.SETTINGS.ordinal());
        settingItem.setGroup(group);
        list.add(settingItem);

        // The settings block ends here. Goal, sensitivity, unit, weight and settings share one
        // group.
        group++;

        // The fix-issue card forms its own group. It keeps an attention colour until its first tap
        // is recorded.
        if (PermissionGuideHelper.getInstance(context).isEligible(context, true)) {
            final ChoiceItem issueItem = new ChoiceItem();
            issueItem.setLayoutType(0);
            issueItem.setIcon(2131231706);
            issueItem.setIconScale(1.0F);
            issueItem.setIconPadding(DensityUtils.dpToPx(16.0F));
            issueItem.setGravity(80);
            issueItem.setLevel(CardType2.FIX_ISSUE.ordinal());
            issueItem.setTitle(AppSettings.formatTag(getString(2131886716)));
            if (!AppSettings.isFixIssueClicked(context)) {
                issueItem.setPriority(ContextCompat.getColor(context, 2131100262));
            } else {
                issueItem.setPriority(color);
            }
            issueItem.setGroup(group);
            list.add(issueItem);
            group++;
        }

        // The dismissible card appears on devices that are not restricted, until its decoded
        // preference flag is set. A divider follows it in the same group.
        if (!AppSettings.isRestrictedDevice(context) && !AppSettings.isFlagSet(context, StringDecoder.decode("", ""))) {
            final ChoiceItem dismissItem = new ChoiceItem();
            dismissItem.setLayoutType(44);
            dismissItem.setLevel(CardType2.DISMISS_CARD.ordinal());
            dismissItem.setPriority(color);
            dismissItem.setGroup(group);
            list.add(dismissItem);

            final ChoiceItem dismissDivider = new ChoiceItem();
            dismissDivider.setLayoutType(15);
            dismissDivider.setGroup(group);
            list.add(dismissDivider);
        }

        final boolean notifyStatus = AppSettings.isNotificationEnabled(context);
        // The notification toggle row exists only below API 25. From API 25 on, there is no row,
        // and notifications are switched back on whenever they were off.
        if (Build.VERSION.SDK_INT < 25) {
            final ChoiceItem notifyItem = new ChoiceItem();
            notifyItem.setLayoutType(2);
            notifyItem.setIcon(2131231654);
            notifyItem.setIconScale(1.0F);
            notifyItem.setTitle(getString(2131887391));
            notifyItem.setCheckable(notifyStatus);
            notifyItem.setPriority(color);
            notifyItem.setLevel(CardType2.NOTIFICATION.ordinal());
            notifyItem.setGroup(group);
            list.add(notifyItem);

            final ChoiceItem notificationDivider = new ChoiceItem();
            notificationDivider.setLayoutType(15);
            notificationDivider.setGroup(group);
            list.add(notificationDivider);
        } else if (!notifyStatus) {
            AppSettings.setNotificationEnabled(context, true);
        }

        // Premium is re-queried only while it is false, so a purchase made elsewhere shows up on
        // the next rebuild.
        if (!premium) {
            premium = AppPrefs.instance.isPremium(context);
        }

        if (premium) {
            final ChoiceItem proverbItem = new ChoiceItem();
            proverbItem.setLayoutType(38);
            proverbItem.setIcon(2131232574);
            proverbItem.setIconScale(1.0F);
            proverbItem.setTitle(getString(2131887714));
            proverbItem.setCheckable(AppSettings.isStartPageProverbShown(context));
            proverbItem.setPriority(color);
            proverbItem.setLevel(CardType2.PROVERB_TOGGLE.ordinal());
            proverbItem.setSummary(getString(2131887713));
            proverbItem.setGroup(group);
            list.add(proverbItem);
        }

        if (FeatureFlags.isNewFeaturesEnabled(context)) {
            // The divider before the TTS row is added only when the proverb row precedes it in the
            // same group.
            if (premium) {
                final ChoiceItem ttsDivider = new ChoiceItem();
                ttsDivider.setLayoutType(15);
                ttsDivider.setGroup(group);
                list.add(ttsDivider);
            }

            final ChoiceItem ttsItem = new ChoiceItem();
            ttsItem.setLayoutType(0);
            ttsItem.setIcon(2131231748);
            ttsItem.setIconScale(1.0F);
            ttsItem.setTitle(getString(2131887645));
            ttsItem.setPriority(color);
            ttsItem.setLevel(CardType2.TTS_CONFIG.ordinal());
            ttsItem.setGroup(group);
            list.add(ttsItem);
        }

        final ChoiceItem reminderDivider = new ChoiceItem();
        reminderDivider.setLayoutType(15);
        reminderDivider.setGroup(group);
        list.add(reminderDivider);

        final ChoiceItem reminderItem = new ChoiceItem();
        reminderItem.setLayoutType(6);
        reminderItem.setIcon(2131231697);
        reminderItem.setIconScale(1.0F);
        reminderItem.setTitle(getString(2131887148));
        reminderItem.setPriority(color);
        reminderItem.setLevel(CardType2.REMINDER.ordinal());
        reminderItem.setSummary(AppSettings.getReminderSummary(context, reminderDays));
        // When the decoded reminder flag (default true) is on and reminder days exist, the
        // subtitle shows the stored time. That time is a long preference with default 830, cast to
        // int for formatTime. Otherwise the subtitle shows a fixed string.
        if (AppSettings.getBooleanPref(context, StringDecoder.decode("", ""), true) && AppSettings.hasReminderDays(context)) {
            reminderItem.setSubtitle(AppSettings.formatTime(context, (int) AppSettings.getLongPref(context, StringDecoder.decode("", ""), 830L)));
        } else {
            reminderItem.setSubtitle(getString(2131887021));
        }
        reminderItem.setGroup(group);
        list.add(reminderItem);

        final ChoiceItem reminder2Divider = new ChoiceItem();
        reminder2Divider.setLayoutType(15);
        reminder2Divider.setGroup(group);
        list.add(reminder2Divider);

        final ChoiceItem languageItem = new ChoiceItem();
        languageItem.setLayoutType(10);
        languageItem.setIcon(2131231626);
        languageItem.setIconScale(1.0F);
        languageItem.setTitle(getString(2131887254));
        languageItem.setPriority(color);
        languageItem.setEntries(LocaleUtils.getLanguageNames());
        // A saved index of -1 means the app follows the system language. The row then selects the
        // system index and is marked not visible, which lets onItemClick apply a reselection of
        // that same index.
        final int savedLanguage = LocaleUtils.getSavedLanguageIndex(getActivity());
        if (savedLanguage != -1) {
            languageItem.setSelection(savedLanguage);
            languageItem.setVisible(true);
        } else {
            languageItem.setSelection(LocaleUtils.getSystemLanguageIndex(getActivity()));
            languageItem.setVisible(false);
        }
        languageItem.setLevel(CardType2.LANGUAGE.ordinal());
        languageItem.setGroup(group);
        list.add(languageItem);

        // The help, feedback, share, subscription, privacy and feedback-form rows form the next
        // group.
        final int lowerGroup = group + 1;

        final ChoiceItem instructionsItem = new ChoiceItem();
        instructionsItem.setLayoutType(0);
        instructionsItem.setIcon(2131231623);
        instructionsItem.setIconScale(1.0F);
        instructionsItem.setTitle(getString(2131886772));
        instructionsItem.setPriority(color);
        // The instructions row shows a badge drawable until the intro guide reaches step 4.
        // onItemClick clears it on the first open.
        if (AppSettings.getIntroGuideSteps(context) < 4) {
            instructionsItem.setExtraSpace(2131232352);
        } else {
            instructionsItem.setExtraSpace(0);
        }
        instructionsItem.setLevel(CardType2.INSTRUCTIONS.ordinal());
        instructionsItem.setGroup(lowerGroup);
        list.add(instructionsItem);

        final ChoiceItem instructionsDivider = new ChoiceItem();
        instructionsDivider.setLayoutType(15);
        instructionsDivider.setGroup(lowerGroup);
        list.add(instructionsDivider);

        final ChoiceItem feedbackItem = new ChoiceItem();
        feedbackItem.setLayoutType(0);
        feedbackItem.setIcon(2131231584);
        feedbackItem.setIconScale(1.0F);
        feedbackItem.setTitle(getString(2131886591));
        feedbackItem.setPriority(color);
        feedbackItem.setLevel(CardType2.FEEDBACK_PAGE.ordinal());
        feedbackItem.setGroup(lowerGroup);
        list.add(feedbackItem);

        final ChoiceItem feedbackDivider = new ChoiceItem();
        feedbackDivider.setLayoutType(15);
        feedbackDivider.setGroup(lowerGroup);
        list.add(feedbackDivider);

        final ChoiceItem shareItem = new ChoiceItem();
        shareItem.setLayoutType(0);
        shareItem.setIcon(2131231620);
        shareItem.setIconScale(1.0F);
        shareItem.setTitle(getString(2131887279));
        shareItem.setPriority(color);
        shareItem.setLevel(CardType2.SHARE.ordinal());
        shareItem.setGroup(lowerGroup);
        list.add(shareItem);

        final ChoiceItem shareDivider = new ChoiceItem();
        shareDivider.setLayoutType(15);
        shareDivider.setGroup(lowerGroup);
        list.add(shareDivider);

        final ChoiceItem feedbackDialogItem = new ChoiceItem();
        feedbackDialogItem.setLayoutType(0);
        feedbackDialogItem.setIcon(2131231708);
        feedbackDialogItem.setIconScale(1.0F);
        feedbackDialogItem.setTitle(getString(2131887158));
        feedbackDialogItem.setPriority(color);
        feedbackDialogItem.setLevel(CardType2.FEEDBACK_DIALOG.ordinal());
        feedbackDialogItem.setGroup(lowerGroup);
        list.add(feedbackDialogItem);

        // The subscription row and the divider before it appear only under the same conditions
        // that enable the options menu. The divider after it is added in both cases.
        if (!AppSettings.hasRemovedAds(getActivity()) && !AppSettings.isGooglePlayUnavailable(getActivity())) {
            final ChoiceItem feedbackDialogDivider = new ChoiceItem();
            feedbackDialogDivider.setLayoutType(15);
            feedbackDialogDivider.setGroup(lowerGroup);
            list.add(feedbackDialogDivider);

            final ChoiceItem subscriptionItem2 = new ChoiceItem();
            subscriptionItem2.setLayoutType(6);
            subscriptionItem2.setIcon(2131231702);
            subscriptionItem2.setIconScale(1.0F);
            subscriptionItem2.setTitle(getString(2131887150));
            subscriptionItem2.setPriority(color);
            subscriptionItem2.setLevel(CardType2.SUBSCRIPTION.ordinal());
            subscriptionItem2.setGroup(lowerGroup);
            list.add(subscriptionItem2);
        }

        final ChoiceItem subscriptionDivider = new ChoiceItem();
        subscriptionDivider.setLayoutType(15);
        subscriptionDivider.setGroup(lowerGroup);
        list.add(subscriptionDivider);

        final ChoiceItem privacyItem = new ChoiceItem();
        privacyItem.setLayoutType(0);
        privacyItem.setIcon(2131231687);
        privacyItem.setIconScale(1.0F);
        privacyItem.setTitle(getString(2131886167));
        privacyItem.setPriority(color);
        privacyItem.setLevel(CardType2.PRIVACY.ordinal());
        privacyItem.setGroup(lowerGroup);
        list.add(privacyItem);

        final ChoiceItem feedbackFragmentDivider = new ChoiceItem();
        feedbackFragmentDivider.setLayoutType(15);
        feedbackFragmentDivider.setGroup(lowerGroup);
        list.add(feedbackFragmentDivider);

        final ChoiceItem feedbackFragmentItem = new ChoiceItem();
        feedbackFragmentItem.setLayoutType(0);
        feedbackFragmentItem.setIcon(2131231565);
        feedbackFragmentItem.setIconScale(1.0F);
        feedbackFragmentItem.setTitle(getString(2131887161));
        feedbackFragmentItem.setPriority(color);
        feedbackFragmentItem.setLevel(CardType2.FEEDBACK_FRAGMENT.ordinal());
        feedbackFragmentItem.setGroup(lowerGroup);
        list.add(feedbackFragmentItem);

        final int versionGroup = lowerGroup + 1;

        final ChoiceItem versionItem = new ChoiceItem();
        versionItem.setLayoutType(12);
        String version = "";
        // Builds a title from a decoded prefix, the package version name, the literal "164" and an
        // optional value from a properties asset. A missing asset is only logged and leaves that
        // value empty. Any other Exception or Error is logged, and the title keeps whatever was
        // assigned before the failure, often "".
        try {
            final Properties prop = new Properties();
            try {
                prop.load(context.getAssets().open(StringDecoder.decode("", "")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (prop.containsKey(StringDecoder.decode("", ""))) {
                version = prop.getProperty(StringDecoder.decode("", ""));
            }
            version = StringDecoder.decode("", "") + context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName + "164" + version;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        versionItem.setLevel(CardType2.VERSION.ordinal());
        versionItem.setTitle(version);
        versionItem.setGroup(versionGroup);
        list.add(versionItem);

        // Menu visibility is recomputed on every build because the ads state can change while the
        // screen is open.
        if (AppSettings.hasRemovedAds(context) || AppSettings.isGooglePlayUnavailable(context)) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        // Rebuild the options menu when the ads state or the promo flag changed since the last build.
        boolean shouldInvalidateMenu = false;
        // The first build only records a baseline. Later builds invalidate when a state flips, for
        // example when ads-removed changes from 0 to 1. onPrepareOptionsMenu then hides the action
        // view.
        if (lastAdsRemovedState == -1) {
            lastAdsRemovedState = AppSettings.hasRemovedAds(context) ? 1 : 0;
        } else {
            final int adsRemoved = AppSettings.hasRemovedAds(context) ? 1 : 0;
            if (adsRemoved != lastAdsRemovedState) {
                lastAdsRemovedState = adsRemoved;
                shouldInvalidateMenu = true;
            }
        }
        if (lastPromoState == -1) {
            lastPromoState = FeatureFlags.isPromoIconEnabled(context) ? 1 : 0;
        } else {
            final int promoState = FeatureFlags.isPromoIconEnabled(context) ? 1 : 0;
            if (promoState != lastPromoState) {
                lastPromoState = promoState;
                shouldInvalidateMenu = true;
            }
        }

        if (shouldInvalidateMenu) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * The order matters. unitNames, the rotation animation and the string arrays must exist before
     * buildItems reads them. The adapter and the divider decoration are then given the same items
     * list that buildItems filled.
     */
    void initViews(final Context context) {
        unitNames = AppSettings.getUnitNames(context);
        // The type argument 1 is Animation.RELATIVE_TO_SELF, so the icon turns about its own
        // centre. Each turn takes 2.5 s, the repeat count of -1 (INFINITE) keeps it spinning, and
        // fillAfter holds the last frame.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setDuration(2500L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setFillAfter(true);
        manualInputLabels = new String[] { getString(2131886477) };
        weekDays = getResources().getStringArray(2130903047);
        reminderDays = getResources().getStringArray(2130903046);
        items = new ArrayList<>();
        buildItems(items);
        dashboardAdapter = new DashboardAdapter(context, items);
        dashboardAdapter.setListener(this);
        recyclerView.setAdapter(dashboardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new GroupedDividerDecoration(context, items, 0.0F,
                CARD_GAP_DP, CARD_CONTENT_PADDING_DP));
    }

    /**
     * ActionReceiver listens on the in-process LocalBroadcaster for ten decoded actions.
     * RefreshReceiver is registered on the activity context through registerNotExportedReceiver
     * for three more. unregisterReceivers releases the two through those same channels.
     */
    void registerReceivers() {
        actionReceiver = new ActionReceiver();
        final IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(getContext()).registerReceiver(actionReceiver, filter);
        refreshReceiver = new RefreshReceiver();
        final IntentFilter refreshFilter = new IntentFilter(StringDecoder.decode("", ""));
        refreshFilter.addAction(StringDecoder.decode("", ""));
        refreshFilter.addAction(StringDecoder.decode("", ""));
        AppSettings.registerNotExportedReceiver(getActivity(), refreshReceiver, refreshFilter);
    }

    @Override
    public int getTitleResId() {
        // The title resource depends on whether MainActivity.variant matches a decoded string,
        // compared case-insensitively.
        if (StringDecoder.decode("", "").equalsIgnoreCase(MainActivity.variant)) {
            return 2131886865;
        }
        return 2131886864;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    void applyPendingScroll() {
        // Only real cards, strictly between FIRST and NONE, are handled. The highlight is posted
        // after the scroll so that the target row has a bound view holder by the time the ripple
        // is added.
        if (pendingScrollCard.ordinal() > CardType2.FIRST.ordinal() && pendingScrollCard.ordinal() < CardType2.NONE.ordinal()) {
            if (recyclerView == null) {
                return;
            }
            final int position = findPosition(pendingScrollCard.ordinal());
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    highlightPosition(position);
                }
            });
            pendingScrollCard = CardType2.NONE;
        }

        // Positions of cards that are not in the list are skipped. The list scrolls to the first
        // card found, then every found row gets a ripple on the next frame.
        if (pendingHighlightCards != null && !pendingHighlightCards.isEmpty() && recyclerView != null) {
            final List<Integer> indices = new ArrayList<>(pendingHighlightCards.size());
            for (CardType2 card : pendingHighlightCards) {
                final int index = findPosition(card.ordinal());
                if (index != -1) {
                    indices.add(index);
                }
            }

            if (!indices.isEmpty()) {
                recyclerView.scrollToPosition(indices.get(0));
                recyclerView.post(() -> highlightPositions(indices));
                pendingHighlightCards = null;
            }
        }
    }

    /**
     * Only rows with a bound view holder get a ripple. A position that is off-screen or -1 is
     * ignored.
     */
    void highlightPosition(final int position) {
        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                RippleView.addRipple(holder.itemView);
            }
        }
    }

    void unregisterReceivers() {
        // The two receivers are released through the same channels they were registered on. The
        // fields are then cleared so a recreated view registers new instances.
        if (getContext() != null) {
            LocalBroadcaster.getInstance(getContext()).unregisterReceiver(actionReceiver);
            getContext().unregisterReceiver(refreshReceiver);
            actionReceiver = null;
            refreshReceiver = null;
        }
    }

    /**
     * Handles local broadcasts. One action schedules a scroll. Six actions rebuild the list. One
     * forwards a backup account result and another shows the consent dialog, each with a boolean
     * extra. The last re-checks premium and rebuilds only when the fragment has just become
     * premium.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (StringDecoder.decode("", "").equals(action)) {
                scheduleScroll();
                return;
            } else if (StringDecoder.decode("", "").equals(action) || StringDecoder.decode("", "").equals(action)
                    || StringDecoder.decode("", "").equals(action) || StringDecoder.decode("", "").equals(action)
                    || StringDecoder.decode("", "").equals(action) || StringDecoder.decode("", "").equals(action)) {
                refresh();
                return;
            } else if (StringDecoder.decode("", "").equals(action)) {
                final boolean result = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
                handleBackupAccountResult(getActivity(), result);
            } else if (StringDecoder.decode("", "").equals(action)) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    final boolean backupInfo = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
                    ConsentDialogFragment.Factory.create(backupInfo).showSafely(activity.getSupportFragmentManager());
                }
            } else if (StringDecoder.decode("", "").equals(action)) {
                if (!premium && isAdded() && context != null) {
                    premium = AppPrefs.instance.isPremium(context);
                    if (premium) {
                        refresh();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list for any of its three decoded actions and ignores all other intents.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!StringDecoder.decode("", "").equals(action) && !StringDecoder.decode("", "").equals(action)
                    && !StringDecoder.decode("", "").equals(action)) {
                return;
            }
            refresh();
        }
    }

    /**
     * Counts down on a TextView once a second, by posting itself to that view (TextUpdater is used
     * as a Runnable). The view's tag names its current updater. When a recycled view is attached
     * to a new updater, the old one stops at its next run.
     */
    public static class CountdownUpdater extends TextUpdater<TextView> {

        long endTime;
        CharSequence finishedText;

        @Override
        public void update(final TextView textView) {
            // A stale updater whose view now belongs to another updater stops here without
            // rescheduling.
            if (textView.getTag() != this) {
                return;
            }
            // While computeCountdown reports time left, the update reposts itself after one second
            // and writes parts 1 to 3 of the shared array with an English-locale format. Once time
            // runs out, it shows finishedText, applies the tint and sends two local broadcasts,
            // and it is not posted again.
            if (AppSettings.computeCountdown(endTime, android.text.format.DateUtils.HOUR_IN_MILLIS, countdownParts)) {
                textView.postDelayed(this, 1000L);
                textView.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""),
                        countdownParts[1], countdownParts[2], countdownParts[3]));
            } else {
                textView.setText(finishedText);
                StepHelper.applyNoOpTint(textView, true);
                LocalBroadcaster.getInstance(textView.getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")));
                LocalBroadcaster.getInstance(textView.getContext()).sendBroadcast(new Intent(StringDecoder.decode("", "")));
            }
        }

        /**
         * Binds the view and cancels any callbacks still queued for the view's previous updater.
         * It then sets the tag to this updater so that update accepts this instance only.
         */
        public void attach(final TextView textView) {
            super.bind(textView);
            final Object tag = textView.getTag();
            if (tag instanceof CountdownUpdater) {
                textView.removeCallbacks((CountdownUpdater) tag);
            }
            textView.setTag(this);
        }
    }
}
