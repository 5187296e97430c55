/*
 * Hosts exactly one screen fragment, chosen by an integer type stored in the launching intent, and
 * carries out the in-app purchase flow and paywall analytics for that screen. Callers build the
 * intent through createIntent or start, which run prepareIntent to store the type and a
 * type-specific value; onCreate reads them back, creates the matching fragment with its arguments
 * and attaches it to the container view. The fragment talks back through onEvent: it sets the
 * title, asks for the purchase manager, picks a product or closes the screen. Purchase callbacks
 * then log success, dismissal or error against the event arrays onCreate picked for the paywall
 * category, and a successful purchase opens a follow-up screen and finishes this one.
 */
package steptracker.stepcounter.pedometer.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;

import app.util.AnalyticsReporter;
import app.util.AppSettings;
import app.util.StepHelper;
import app.util.TextAutoSize;

import app.fragments.BaseStateFragment;
import app.fragments.FeedbackPromptFragment;
import app.fragments.GoalChoiceFragment;
import fragments.PaceFragment;
import app.fragments.PermissionFragment;
import fragments.ReportFragment;
import app.fragments.SettingsFragment;
import app.fragments.SettingsFragment2;
import app.fragments.SettingsFragment3;
import app.fragments.SettingsFragment4;
import app.fragments.StatsResultFragment;
import fragments.StepTrackerFragment;
import app.fragments.TitledFragment;
import app.fragments.WarmupPagerFragment;
import app.fragments.WorkoutStartFragment;

import app.dialog2.UpdatePromptDialog;

import app.base.StringDecoder;

import app.lifecycle.AdGatedActivity;

import app.deviceinfo.NetworkChannelInfo;

import app.billing.BillingConstants;
import app.billing.PurchaseManager;

import app.ui.PlanType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsEventGroup;

import app.broadcast.LocalBroadcaster;

import log.ErrorLogger;

import app.billing.PlanStateTracker;

import app.ui2.StatusBarUtils;

import app.lottie.ScreenUtils;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.R;

public class ContainerActivity extends AdBaseActivity
        implements BaseStateFragment.EventListener, PurchaseManager.BillingListener, AdGatedActivity, PurchaseManager.FlowListener {

    /**
     * Intent extra key for the integer screen type; onCreate and canShowAdHere read it back with
     * -1 as the default when it is absent.
     */
    public static final String EXTRA_TYPE = StringDecoder.decode("", "");
    /**
     * Intent extra key for the type-specific value; its extra type depends on the screen type, as
     * prepareIntent writes it and onCreate reads it.
     */
    public static final String EXTRA_VALUE_KEY = StringDecoder.decode("", "");

    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Screen type taken from the intent; it picks the fragment in onCreate, the theme in
     * getThemeRes, ad gating in canShowAdHere and which back and exit events are logged.
     */
    private int type = 0;
    /**
     * The single hosted fragment; it is assigned in onCreate before setupToolbar runs, since
     * setupToolbar calls it without a null check.
     */
    private TitledFragment fragment = null;
    boolean adFlow = false;

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    public static int refreshIntervalMs = 60 * 60 * 1000;

    private UpdatePromptDialog updateDialog;

    public PurchaseManager purchaseManager;
    /**
     * Product position last picked through an event of type 9; it stays 0 until then, and
     * onPurchaseSuccess and handleDismiss use it to choose which analytics events to log.
     */
    int modeIndex;

    /**
     * Paywall category for type 7 screens; for the legacy paywall onCreate overwrites it with the
     * combined category, so it can differ from secondaryCategory.
     */
    AnalyticsCategory category = null;
    /**
     * Keeps the category as first decoded from the intent, so the entry-point purchase event
     * (banner, dialog, card, menu, notification, tab) is still logged after category has been
     * rewritten.
     */
    AnalyticsCategory secondaryCategory = null;
    /**
     * Click events for the current paywall, indexed 0 or 1 by modeIndex; only onCreate sets it,
     * and only when category is non-null.
     */
    AnalyticsEvent[] primaryEvents = null;
    /**
     * Purchase events for the current paywall, indexed like primaryEvents and logged from
     * onPurchaseSuccess.
     */
    AnalyticsEvent[] secondaryEvents = null;
    /**
     * Dismiss events for the current paywall, logged from handleDismiss; the legacy paywall leaves
     * this null, so nothing is logged there on dismissal.
     */
    AnalyticsEvent[] tertiaryEvents = null;
    /**
     * Extra click and purchase sets that only the legacy paywall fills in; they are logged next to
     * primaryEvents and secondaryEvents at the same index.
     */
    AnalyticsEvent[] altEvents = null;
    AnalyticsEvent[] altEvents2 = null;
    AnalyticsEvent backEvent = null;
    AnalyticsEvent exitEvent = null;
    AnalyticsEvent startEvent = null;

    /**
     * Product-list click events indexed directly by modeIndex 0 to 2 in onEvent; pageEvents and
     * sessionEvents below are the matching purchase and dismiss sets.
     */
    AnalyticsEvent[] stepEvents = {
            AnalyticsEvent.PRODUCT_CLICK_0,
            AnalyticsEvent.PRODUCT_CLICK_1,
            AnalyticsEvent.PRODUCT_CLICK_2
    };

    /**
     * Each two-element pair below holds one paywall's click, purchase or dismiss events; onCreate
     * assigns them in groups of three to primaryEvents, secondaryEvents and tertiaryEvents.
     */
    AnalyticsEvent[] distanceEvents = {
            AnalyticsEvent.BASIC_CLICK_MAIN,
            AnalyticsEvent.BASIC_CLICK_ALT
    };

    AnalyticsEvent[] calorieEvents = {
            AnalyticsEvent.BASIC_PURCHASED_MAIN,
            AnalyticsEvent.BASIC_PURCHASED_ALT
    };

    AnalyticsEvent[] timeEvents = {
            AnalyticsEvent.BASIC_DISMISSED_MAIN,
            AnalyticsEvent.BASIC_DISMISSED_ALT
    };

    AnalyticsEvent[] paceEvents = {
            AnalyticsEvent.PLAN_CLICK_MAIN,
            AnalyticsEvent.PLAN_CLICK_ALT
    };

    AnalyticsEvent[] speedEvents = {
            AnalyticsEvent.PLAN_PURCHASED_MAIN,
            AnalyticsEvent.PLAN_PURCHASED_ALT
    };

    AnalyticsEvent[] heartEvents = {
            AnalyticsEvent.PLAN_DISMISSED_MAIN,
            AnalyticsEvent.PLAN_DISMISSED_ALT
    };

    AnalyticsEvent[] weightEvents = {
            AnalyticsEvent.SALE_CLICK_MAIN,
            AnalyticsEvent.SALE_CLICK_ALT
    };

    AnalyticsEvent[] goalEvents = {
            AnalyticsEvent.SALE_PURCHASED_MAIN,
            AnalyticsEvent.SALE_PURCHASED_ALT
    };

    AnalyticsEvent[] streakEvents = {
            AnalyticsEvent.SALE_DISMISSED_MAIN,
            AnalyticsEvent.SALE_DISMISSED_ALT
    };

    AnalyticsEvent[] reminderEvents = {
            AnalyticsEvent.REPORT_CLICK_MAIN,
            AnalyticsEvent.REPORT_CLICK_ALT
    };

    AnalyticsEvent[] alertEvents = {
            AnalyticsEvent.REPORT_PURCHASED_MAIN,
            AnalyticsEvent.REPORT_PURCHASED_ALT
    };

    AnalyticsEvent[] syncEvents = {
            AnalyticsEvent.REPORT_DISMISSED_MAIN,
            AnalyticsEvent.REPORT_DISMISSED_ALT
    };

    AnalyticsEvent[] backupEvents = {
            AnalyticsEvent.THEME_CLICK_MAIN,
            AnalyticsEvent.THEME_CLICK_ALT
    };

    AnalyticsEvent[] shareEvents = {
            AnalyticsEvent.THEME_PURCHASED_MAIN,
            AnalyticsEvent.THEME_PURCHASED_ALT
    };

    AnalyticsEvent[] rateEvents = {
            AnalyticsEvent.THEME_DISMISSED_MAIN,
            AnalyticsEvent.THEME_DISMISSED_ALT
    };

    AnalyticsEvent[] loginEvents = {
            AnalyticsEvent.WORKOUT_CLICK_MAIN,
            AnalyticsEvent.WORKOUT_CLICK_ALT
    };

    AnalyticsEvent[] logoutEvents = {
            AnalyticsEvent.WORKOUT_PURCHASED_MAIN,
            AnalyticsEvent.WORKOUT_PURCHASED_ALT
    };

    AnalyticsEvent[] upgradeEvents = {
            AnalyticsEvent.WORKOUT_DISMISSED_MAIN,
            AnalyticsEvent.WORKOUT_DISMISSED_ALT
    };

    AnalyticsEvent[] searchEvents = {
            AnalyticsEvent.HISTORY_CLICK_MAIN,
            AnalyticsEvent.HISTORY_CLICK_ALT
    };
    AnalyticsEvent[] filterEvents = {
            AnalyticsEvent.HISTORY_PURCHASED_MAIN,
            AnalyticsEvent.HISTORY_PURCHASED_ALT
    };
    AnalyticsEvent[] sortEvents = {
            AnalyticsEvent.HISTORY_DISMISSED_MAIN,
            AnalyticsEvent.HISTORY_DISMISSED_ALT
    };

    AnalyticsEvent[] pageEvents = {
            AnalyticsEvent.PRODUCT_PURCHASED_0,
            AnalyticsEvent.PRODUCT_PURCHASED_1,
            AnalyticsEvent.PRODUCT_PURCHASED_2,
    };

    AnalyticsEvent[] sessionEvents = {
            AnalyticsEvent.PRODUCT_DISMISSED_0,
            AnalyticsEvent.PRODUCT_DISMISSED_1,
            AnalyticsEvent.PRODUCT_DISMISSED_2,
    };

    /**
     * Lets onStart skip the purchase manager refresh on the first start, when the manager has not
     * yet been created by onEvent.
     */
    boolean firstStart = true;

    private void findToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Builds the launch intent without starting it, so the caller can start it itself, for example
     * to get a result back.
     */
    public static Intent createIntent(Context context, int type, Object value) {
        Intent i = new Intent(context, ContainerActivity.class);
        prepareIntent(context, i, type, value);
        return i;
    }

    protected boolean useLightIcon() {
        return false;
    }

    protected int getLayoutId() {
        // Layout inflated in onCreate; it must hold the views looked up later: the toolbar, the
        // toolbar title, the container and the content view.
        return 2131558441;
    }

    private void setupViews() {
    }

    /**
     * The up indicator resource depends on useLightIcon, which this class answers with false; the
     * toolbar title is handed to TextAutoSize together with whether the fragment allows back
     * navigation.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (useLightIcon()) {
                actionBar.setHomeAsUpIndicator(2131231526);
            } else {
                actionBar.setHomeAsUpIndicator(2131231524);
            }
        }
        TextAutoSize.removeViewIfSmallScreen(this, R.id.toolbarTitle, fragment.allowsBack());
    }

    /**
     * The three notify methods forward purchase manager state changes to the fragment; the
     * callbacks run them on the UI thread and only while the activity is alive.
     */
    private void notifyShow() {
        if (fragment != null) {
            fragment.onShow();
        }
    }

    private void notifyFirstShow() {
        if (fragment != null) {
            fragment.onFirstShow();
        }
    }

    private void notifyHide() {
        if (fragment != null) {
            fragment.onHide();
        }
    }

    /**
     * The isShowing check keeps repeated requests from showing the same dialog twice.
     */
    private void showUpdatePrompt() {
        if (updateDialog != null && !updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * Same intent as createIntent, but it is started right away through AppSettings.launch.
     */
    public static void start(Context context, int type, Object value) {
        Intent i = new Intent(context, ContainerActivity.class);
        i = prepareIntent(context, i, type, value);
        AppSettings.launch(context, i);
    }

    @Override
    public String getPageName() {
        // Falls back to a fixed decoded name when no fragment has been created yet, for example
        // while onCreate is still running.
        return fragment != null ? fragment.getScreenName() : StringDecoder.decode("", "");
    }

    private void startPurchase(String productId) {
        PurchaseManager manager = purchaseManager;
        if (manager != null) {
            manager.beginPurchase(this, productId);
        }
    }

    /**
     * Creates the manager lazily and only once; this activity is both its purchase listener and
     * its state listener, and the query starts in the background.
     */
    private void initPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager(this, false);
            purchaseManager.setListener(this);
            purchaseManager.setStateListener(this);
            purchaseManager.startInBackground(true, 0);
        }
    }

    /**
     * Writes the screen type and then the value in the form onCreate reads back for that type.
     * Types 1, 7 and 9 cast the value to Integer and types 2 and 3 cast it to Boolean, so a value
     * of another class throws ClassCastException. Types 10, 11 and 12 drop a value of the wrong
     * array type, and every other type stores value.toString() unless the value is null.
     */
    protected static Intent prepareIntent(Context context, Intent intent, int type, Object value) {
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_TYPE, type);
        switch (type) {
            case 2:
            case 3:
                intent.putExtra(EXTRA_VALUE_KEY, (Boolean) value);
                break;

            case 1:
                // A workout-start launch clears the step helper's resume-pending flag as a side
                // effect, before the activity even opens.
                StepHelper.resumePending = false;
                intent.putExtra(EXTRA_VALUE_KEY, (Integer) value);
                break;

            case 7:
                intent.putExtra(EXTRA_VALUE_KEY, (Integer) value);
                break;

            case 9:
                intent.putExtra(EXTRA_VALUE_KEY, (Integer) value);
                break;

            case 11:
                // Types 10, 11 and 12 only add the extra when the array type matches; otherwise
                // onCreate gets null and creates the fragment without arguments.
                if (value instanceof float[]) {
                    intent.putExtra(EXTRA_VALUE_KEY, (float[]) value);
                }
                break;

            case 10:
            case 12:
                if (value instanceof int[]) {
                    intent.putExtra(EXTRA_VALUE_KEY, (int[]) value);
                }
                break;
            default:
                if (value != null) {
                    intent.putExtra(EXTRA_VALUE_KEY, value.toString());
                }
                break;
        }

        return intent;
    }

    /**
     * Builds the fragment for the intent's type, chooses the paywall analytics sets for type 7,
     * logs the paywall shown event and only then inflates the layout and attaches the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is read before super.onCreate so that getThemeRes and canShowAdHere already see
        // the right value if the base class calls them while it is being created.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(EXTRA_TYPE, -1);
        }
        super.onCreate(savedInstanceState);

        StatusBarUtils.applyStyle(this, true, true);
        ScreenUtils.updateWindow(false, this);

        // Without an intent there is no type to decide the screen on, so the activity closes; the
        // style calls above have already run by then.
        if (intent == null) {
            finish();
            return;
        }
        setIntent(intent);

        Bundle args = new Bundle();
        switch (type) {
            case 1:
                fragment = new WorkoutStartFragment();
                // Types 1 and 7 default a missing value to -1 and type 9 defaults it to 0.
                int workoutId = intent.getIntExtra(EXTRA_VALUE_KEY, -1);
                args.putInt(StringDecoder.decode("", ""), workoutId);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new SettingsFragment4();
                boolean enabled = intent.getBooleanExtra(EXTRA_VALUE_KEY, false);
                args.putBoolean(StringDecoder.decode("", ""), enabled);
                fragment.setArguments(args);
                break;
            case 3:
                fragment = new SettingsFragment3();
                // Unlike the other cases, this one reuses the intent's value key as the argument
                // key.
                args.putBoolean(EXTRA_VALUE_KEY, intent.getBooleanExtra(EXTRA_VALUE_KEY, false));
                fragment.setArguments(args);
                break;

            case 13:
                fragment = new SettingsFragment();
                break;
            case 14:
                fragment = new SettingsFragment2();
                break;

            case 6:
            case 15:
                // Types 6 and 15 share ReportFragment; the flag is true only for 15, so type 6
                // gets false.
                boolean includesTrial = type == 15;
                fragment = new ReportFragment();
                args.putBoolean(StringDecoder.decode("", ""), includesTrial);
                fragment.setArguments(args);
                break;

            case 8:
                fragment = new StepTrackerFragment();
                break;

            case 7:
                int categoryId = intent.getIntExtra(EXTRA_VALUE_KEY, -1);
                // Only this case sets category, so the paywall event selection after the switch
                // runs only for type 7 screens.
                secondaryCategory = category = AnalyticsCategory.fromId(categoryId);
                fragment = new GoalChoiceFragment();
                break;

            case 9:
                fragment = new StatsResultFragment();
                int statsType = intent.getIntExtra(EXTRA_VALUE_KEY, 0);
                args.putInt(StringDecoder.decode("", ""), statsType);
                fragment.setArguments(args);
                break;

            case 11:
                fragment = new PaceFragment();
                float[] values = intent.getFloatArrayExtra(EXTRA_VALUE_KEY);
                // The float pair needs at least two elements; with fewer, or no extra at all, the
                // fragment is attached with no arguments.
                if (values != null && values.length >= 2) {
                    args.putFloat(StringDecoder.decode("", ""), values[0]);
                    args.putFloat(StringDecoder.decode("", ""), values[1]);
                    fragment.setArguments(args);
                }
                break;

            case 10:
                fragment = new WarmupPagerFragment();
                int[] ivalues = intent.getIntArrayExtra(EXTRA_VALUE_KEY);
                // Needs at least three ints; only the first three are passed, and any extra
                // elements are ignored.
                if (ivalues != null && ivalues.length >= 3) {
                    args.putInt(StringDecoder.decode("", ""), ivalues[0]);
                    args.putInt(StringDecoder.decode("", ""), ivalues[1]);
                    args.putInt(StringDecoder.decode("", ""), ivalues[2]);
                    fragment.setArguments(args);
                }
                break;

            case 12:
                fragment = new FeedbackPromptFragment();
                ivalues = intent.getIntArrayExtra(EXTRA_VALUE_KEY);
                // Here the whole array is passed on once it has at least two elements.
                if (ivalues != null && ivalues.length >= 2) {
                    args.putIntArray(StringDecoder.decode("", ""), ivalues);
                    fragment.setArguments(args);
                }
                break;

            case 5:
                // Type 5 is the permission offer: it marks the ad flow and logs both shown events
                // before the fragment exists.
                adFlow = true;
                Analytics.log(this, AnalyticsCategory.PERMISSION_GUIDE, AnalyticsEvent.PERMISSION_GUIDE_SHOWN);
                Analytics.log(this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_SHOWN);
                fragment = new PermissionFragment();
                break;

            // An unknown type finishes and returns before the layout is set, so setupToolbar is
            // never reached with a null fragment.
            default:
                finish();
                return;
        }
        // Pick the event sets reported for the paywall category
        if (category != null) {
            // Event sets are cleared before the switch, so a category with no case leaves them
            // null; each later log call checks for null and then logs nothing.
            tertiaryEvents = null;
            backEvent = null;
            exitEvent = null;
            primaryEvents = null;
            secondaryEvents = null;
            switch (category) {
                case BASIC_PAYWALL:
                    startEvent = AnalyticsEvent.BASIC_SHOWN;
                    primaryEvents = distanceEvents;
                    secondaryEvents = calorieEvents;
                    tertiaryEvents = timeEvents;
                    backEvent = AnalyticsEvent.BASIC_BACK;
                    exitEvent = AnalyticsEvent.BASIC_EXIT;
                    break;

                case PLAN_PAYWALL_BANNER:
                case PLAN_PAYWALL_DIALOG:
                case PLAN_PAYWALL_CARD:
                case PLAN_PAYWALL_MENU:
                case PLAN_PAYWALL_NOTIFICATION:
                case PLAN_PAYWALL_TAB:
                    startEvent = AnalyticsEvent.PLAN_SHOWN;
                    primaryEvents = paceEvents;
                    secondaryEvents = speedEvents;
                    tertiaryEvents = heartEvents;
                    backEvent = AnalyticsEvent.PLAN_BACK;
                    exitEvent = AnalyticsEvent.PLAN_EXIT;
                    break;
                case SALE_PAYWALL_BANNER:
                case SALE_PAYWALL_DIALOG:
                case SALE_PAYWALL_CARD:
                case SALE_PAYWALL_MENU:
                case SALE_PAYWALL_NOTIFICATION:
                case SALE_PAYWALL_TAB:
                    startEvent = AnalyticsEvent.SALE_SHOWN;
                    primaryEvents = weightEvents;
                    secondaryEvents = goalEvents;
                    tertiaryEvents = streakEvents;
                    backEvent = AnalyticsEvent.SALE_BACK;
                    exitEvent = AnalyticsEvent.SALE_EXIT;
                    break;

                case REPORT_PAYWALL:
                    startEvent = AnalyticsEvent.REPORT_SHOWN;
                    primaryEvents = reminderEvents;
                    secondaryEvents = alertEvents;
                    tertiaryEvents = syncEvents;
                    backEvent = AnalyticsEvent.REPORT_BACK;
                    exitEvent = AnalyticsEvent.REPORT_EXIT;
                    break;

                case THEME_PAYWALL:
                    startEvent = AnalyticsEvent.THEME_SHOWN;
                    primaryEvents = backupEvents;
                    secondaryEvents = shareEvents;
                    tertiaryEvents = rateEvents;
                    backEvent = AnalyticsEvent.THEME_BACK;
                    exitEvent = AnalyticsEvent.THEME_EXIT;
                    break;

                case WORKOUT_PAYWALL:
                    startEvent = AnalyticsEvent.WORKOUT_SHOWN;
                    primaryEvents = loginEvents;
                    secondaryEvents = logoutEvents;
                    tertiaryEvents = upgradeEvents;
                    backEvent = AnalyticsEvent.WORKOUT_BACK;
                    exitEvent = AnalyticsEvent.WORKOUT_EXIT;
                    break;

                case HISTORY_PAYWALL:
                    startEvent = AnalyticsEvent.HISTORY_SHOWN;
                    primaryEvents = searchEvents;
                    secondaryEvents = filterEvents;
                    tertiaryEvents = sortEvents;
                    backEvent = AnalyticsEvent.HISTORY_BACK;
                    exitEvent = AnalyticsEvent.HISTORY_EXIT;
                    break;

                case LEGACY_PAYWALL:
                    // The legacy paywall is reported under the combined category and fills in the
                    // alt sets; its dismiss, back and exit events stay null and are never logged.
                    category = AnalyticsCategory.COMBINED_PAYWALL;
                    startEvent = AnalyticsEvent.COMBINED_SHOWN;
                    primaryEvents = AnalyticsEventGroup.COMBINED_CLICK;
                    secondaryEvents = AnalyticsEventGroup.COMBINED_PURCHASED;
                    altEvents = AnalyticsEventGroup.COMBINED_EXTRA_CLICK;
                    altEvents2 = AnalyticsEventGroup.COMBINED_EXTRA_PURCHASED;
                    break;

                default:
            }
            // Only a category that matched a case sets startEvent, so the shown event is logged
            // once per creation and only for recognised paywalls.
            if (startEvent != null) {
                Analytics.log(this, category, startEvent);
            }
        }

        // This order is required: the toolbar must be found before setupToolbar runs, and the
        // container view must exist before the transaction replaces its contents.
        setContentView(getLayoutId());
        findToolbar();
        setupViews();
        setupToolbar();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment);
        trans.commit();
    }

    protected int getThemeRes() {
        // Type 3 gets one theme and every other type the other.
        return type == 3 ? 2131099916 : 2131099936;
    }

    @Override
    public int getContentViewId() {
        return R.id.content_view;
    }

    /**
     * Blocks ads on the permission offer (type 5) and the paywall (type 7). The type is re-read
     * when it is still unset, as this can be called before onCreate has stored it.
     */
    @Override
    public boolean canShowAdHere() {
        if (type <= 0) {
            if (getIntent() != null) {
                type = getIntent().getIntExtra(EXTRA_TYPE, -1);
            }
        }
        return type != 5 && type != 7;
    }

    /**
     * Purchases checked tells the fragment to refresh its display; the alive check avoids touching
     * a fragment of a finishing activity.
     */
    @Override
    public void onPurchasesChecked(int planId, boolean result, String currency) {
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(() -> notifyShow());
        }
    }

    /**
     * Logs the purchase for the product picked at modeIndex, then sends the user on to a follow-up
     * screen. Positions 3 and 4 map to index 0 and 1, and so do positions 7 and 5, so modeIndex 5
     * logs index 1 of the purchase pair.
     */
    @Override
    public void onPurchaseSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything runs on the UI thread, because this is a billing callback and the
                // code below finishes the activity and starts another one.
                switch (modeIndex) {
                    case 3:
                    case 4:
                        // True when the hosted fragment is a GoalChoiceFragment with a pending
                        // action; a second event pair is then logged with the same value.
                        boolean handled = false;
                        if (getFragment(ContainerActivity.this) instanceof GoalChoiceFragment) {
                            handled = ((GoalChoiceFragment) getFragment(ContainerActivity.this)).hasPendingAction;
                        }
                        // The event value is built as channel tag, then a plan suffix (one for
                        // mode 4, one for a free-trial plan, one otherwise), then the network type
                        // when known, then the extra channel info.
                        PlanType pt = PlanType.fromIndex(modeIndex);
                        String eventValue = NetworkChannelInfo.getChannelTag(ContainerActivity.this);
                        if (pt != null) {
                            if (modeIndex == 4) {
                                eventValue += StringDecoder.decode("", "");
                            } else if (PlanType.isFreeTrial(ContainerActivity.this, pt)) {
                                eventValue += StringDecoder.decode("", "");
                            } else {
                                eventValue += StringDecoder.decode("", "");
                            }
                        }
                        String netEvent = NetworkChannelInfo.getNetworkType(ContainerActivity.this);
                        if (!TextUtils.isEmpty(netEvent)) {
                            eventValue += StringDecoder.decode("", "") + netEvent;
                        }
                        eventValue += StringDecoder.decode("", "") + NetworkChannelInfo.extraInfo;
                        AnalyticsReporter.instance.logEventPair(ContainerActivity.this, StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""), eventValue);
                        if (handled) {
                            AnalyticsReporter.instance.logEventPair(ContainerActivity.this, StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""), eventValue);
                        }
                        // Example: modeIndex 4 gives index 1, so the purchase event at index 1 is
                        // logged, and with the legacy paywall altEvents2[1] as well.
                        int index = modeIndex == 3 ? 0 : 1;
                        if (category != null) {
                            if (secondaryEvents != null && secondaryEvents.length >= 2) {
                                Analytics.log(ContainerActivity.this, category, secondaryEvents[index]);
                            }
                            if (altEvents2 != null && altEvents2.length >= 2) {
                                Analytics.log(ContainerActivity.this, category, altEvents2[index]);
                            }
                        }
                        // The entry-point event is keyed by the original category, so a legacy
                        // paywall, whose category was rewritten, matches none of these cases.
                        if (secondaryCategory != null) {
                            switch (secondaryCategory) {
                                case PLAN_PAYWALL_BANNER:
                                case SALE_PAYWALL_BANNER:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.BANNER_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_DIALOG:
                                case SALE_PAYWALL_DIALOG:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.DIALOG_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_CARD:
                                case SALE_PAYWALL_CARD:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.CARD_PURCHASE);

                                    break;
                                case PLAN_PAYWALL_MENU:
                                case SALE_PAYWALL_MENU:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.MENU_PURCHASE);

                                    break;
                                case PLAN_PAYWALL_NOTIFICATION:
                                case SALE_PAYWALL_NOTIFICATION:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.NOTIFICATION_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_TAB:
                                case SALE_PAYWALL_TAB:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.TAB_PURCHASE);
                                    break;
                            }
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                        // modeIndex here is 0 to 2, so it is a valid index into the three-element
                        // pageEvents.
                        Analytics.log(ContainerActivity.this, AnalyticsCategory.PRODUCT_LIST, pageEvents[modeIndex]);
                        break;

                    case 5:
                    case 7:
                        int index2 = modeIndex == 7 ? 0 : 1;
                        if (category != null) {
                            if (secondaryEvents != null && secondaryEvents.length >= 2) {
                                Analytics.log(ContainerActivity.this, category, secondaryEvents[index2]);
                            }
                            if (altEvents2 != null && altEvents2.length >= 2) {
                                Analytics.log(ContainerActivity.this, category, altEvents2[index2]);
                            }
                        }
                        if (secondaryCategory != null) {
                            switch (secondaryCategory) {
                                case PLAN_PAYWALL_BANNER:
                                case SALE_PAYWALL_BANNER:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.BANNER_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_DIALOG:
                                case SALE_PAYWALL_DIALOG:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.DIALOG_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_CARD:
                                case SALE_PAYWALL_CARD:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.CARD_PURCHASE);

                                    break;
                                case PLAN_PAYWALL_MENU:
                                case SALE_PAYWALL_MENU:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.MENU_PURCHASE);

                                    break;
                                case PLAN_PAYWALL_NOTIFICATION:
                                case SALE_PAYWALL_NOTIFICATION:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.NOTIFICATION_PURCHASE);
                                    break;
                                case PLAN_PAYWALL_TAB:
                                case SALE_PAYWALL_TAB:
                                    Analytics.log(ContainerActivity.this, AnalyticsCategory.PAYWALL_ENTRY, AnalyticsEvent.TAB_PURCHASE);
                                    break;
                            }
                        }
                        break;

                    case 6:
                        // The permission offer always checks the trial state of the
                        // permission-offer plan, whatever modeIndex points to.
                        PlanType pt2 = PlanType.PERMISSION_OFFER;

                        boolean trialPlan = PlanType.isFreeTrial(ContainerActivity.this, pt2);
                        String eventValue2 = NetworkChannelInfo.getChannelTag(ContainerActivity.this)
                                + (trialPlan ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        String netEvent2 = NetworkChannelInfo.getNetworkType(ContainerActivity.this);
                        if (!TextUtils.isEmpty(netEvent2)) {
                            eventValue2 += StringDecoder.decode("", "") + netEvent2;
                        }
                        AnalyticsReporter.instance.logEventPair(ContainerActivity.this, StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""), eventValue2);
                        Analytics.log(ContainerActivity.this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_PURCHASED);
                        break;
                }
                PurchaseManager.initAds(ContainerActivity.this);
                // Follow-up screen value: 15 for modeIndex 3, 6, 8 or 9 and 6 otherwise; for
                // example modeIndex 4 passes 6.
                int respValue = 6;
                if (modeIndex == 3) {
                    respValue = 15;
                } else if (modeIndex == 6 || modeIndex == 8 || modeIndex == 9) {
                    respValue = 15;
                }
                TitleLessContainerActivity.startContainerOnly(ContainerActivity.this, respValue);
                // RESULT_OK is set before finish so a caller waiting for a result sees the
                // purchase; the local broadcast tells other listeners in the app that a purchase
                // succeeded.
                setResult(RESULT_OK);
                finish();
                LocalBroadcaster.getInstance(ContainerActivity.this).send(new Intent(StringDecoder.decode("", "")));
            }
        });
    }

    /**
     * An unavailable purchase and a failed purchase are both logged as a dismissal of the selected
     * product.
     */
    @Override
    public void onPurchaseUnavailable() {
        handleDismiss();
    }

    @Override
    public void onPurchaseError() {
        handleDismiss();
    }

    /**
     * The end of a query triggers the fragment's first-show hook; the start of a query, below,
     * hides it.
     */
    @Override
    public void onQueryFinished(int status) {
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(() -> notifyFirstShow());
        }
    }

    @Override
    public void onQueryStarted(int resultCode) {
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(() -> notifyHide());
        }
    }

    /**
     * Carries out requests from the fragment: type 1 sets the title, 5 closes the screen, 8
     * creates the purchase manager, 9 buys a product and 10 re-queries the manager; other types
     * are ignored.
     */
    @Override
    public void onEvent(BaseStateFragment.Event event) {
        switch (event.type) {
            case 1:
                if (actionBar != null) {
                    String actionTitle = null;
                    // An Integer payload is taken as a string resource id; any other payload is
                    // shown through toString, and null becomes an empty title.
                    if (event.payload instanceof Integer) {
                        actionTitle = getString(((Integer) event.payload).intValue());
                    } else {
                        actionTitle = event.payload != null ? event.payload.toString() : "";
                    }

                    // The title is set on both the activity and the action bar.
                    Spanned title = AppSettings.formatTitle(actionTitle, getString(2131887212));
                    setTitle(title);
                    actionBar.setTitle(title);
                }
                break;

            case 5:
                // The exit event is logged before finish, so only this path logs it; closing
                // through back or the home button does not.
                handleExit();
                finish();
                break;

            case 8:
                // Type 8 must come before type 9: startPurchase does nothing while the manager is
                // still null.
                initPurchaseManager();
                break;

            case 9:
                if (event.payload instanceof Integer) {
                    int productPosition = (Integer) event.payload;

                    // Positions outside the product id table are dropped without changing
                    // modeIndex, so later callbacks keep using the previous selection.
                    if (productPosition >= 0 && productPosition < BillingConstants.productIds.length) {
                        // Saved before the purchase starts, so the success, error and dismiss
                        // callbacks know which product the user picked.
                        modeIndex = productPosition;

                        int index3;
                        switch (modeIndex) {
                            case 0:
                            case 1:
                            case 2:
                                Analytics.log(this, AnalyticsCategory.PRODUCT_LIST, stepEvents[modeIndex]);
                                break;
                            case 3:
                            case 4:
                                index3 = modeIndex == 3 ? 0 : 1;
                                // primaryEvents is set only together with category, so category is
                                // non-null whenever one of these click events is logged.
                                if (primaryEvents != null && primaryEvents.length >= 2) {
                                    Analytics.log(this, category, primaryEvents[index3]);
                                }
                                if (altEvents != null && altEvents.length >= 2) {
                                    Analytics.log(this, category, altEvents[index3]);
                                }
                                break;
                            case 5:
                            case 7:
                                index3 = modeIndex == 7 ? 0 : 1;
                                if (primaryEvents != null && primaryEvents.length >= 2) {
                                    Analytics.log(this, category, primaryEvents[index3]);
                                }
                                if (altEvents != null && altEvents.length >= 2) {
                                    Analytics.log(this, category, altEvents[index3]);
                                }
                                break;
                            case 6:
                                Analytics.log(this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_CLICK);
                                break;
                        }
                        // The position is passed through mapResponseCode before the product id
                        // lookup, so the id that is bought can differ from the one at the raw
                        // position.
                        startPurchase(BillingConstants.productIds[BillingConstants.mapResponseCode(this, productPosition)]);
                    }
                }
                break;

            case 10:
                // Type 10 does nothing until the manager exists.
                if (purchaseManager != null) {
                    purchaseManager.start2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fragment consumes back first; otherwise the paywall or permission-offer back event is
     * logged and the activity closes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.handleBack()) {
            return;
        }

        switch (type) {
            case 7:
                if (category != null && backEvent != null) {
                    Analytics.log(this, category, backEvent);
                }
                break;
            case 5:
                Analytics.log(this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_BACK);
                break;
        }

        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * For the permission offer without a purchase, a timestamp is stored only while the preference
     * still reads 0, so the first such close is the time that is kept.
     */
    @Override
    protected void onDestroy() {
        if (type == 5) {
            if (!PlanStateTracker.getInstance(this).isPurchased()) {
                if (0L == AppSettings.longPreference(this, StringDecoder.decode("", ""), null, 0L)) {
                    AppSettings.longPreference(this, StringDecoder.decode("", ""), System.currentTimeMillis(), 0L);
                }
            }
        }

        // The state listener is removed before dispose so no callback reaches a destroyed
        // activity; any exception is logged and not rethrown, so super.onDestroy always runs.
        try {
            if (purchaseManager != null) {
                purchaseManager.setStateListener(null);
                purchaseManager.dispose();
                purchaseManager = null;
            }
        } catch (Exception ex) {
            ErrorLogger.log(StringDecoder.decode("", "") + ex.toString());
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the fragment handles back, the menu selection is reported as not handled; the home
        // item otherwise finishes without setting a result or logging analytics.
        if (fragment != null && fragment.handleBack()) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * From the second start on, for example after coming back from the billing screen, the manager
     * is asked to query again if it exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!firstStart) {
            PurchaseManager manager = purchaseManager;
            if (manager != null) {
                manager.start2();
            }
        }
        firstStart = false;
    }

    /**
     * Logs the dismiss event for modeIndex. As modeIndex starts at 0, a dismissal before any
     * product was picked logs the first product-list dismiss event.
     */
    public void handleDismiss() {
        int index = 0;
        switch (modeIndex) {
            case 3:
            case 4:
                index = modeIndex == 3 ? 0 : 1;
                if (category != null) {
                    if (tertiaryEvents != null && tertiaryEvents.length >= 2) {
                        Analytics.log(this, category, tertiaryEvents[index]);
                    }
                }
                break;
            case 6:
                Analytics.log(this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_DISMISSED);
                break;
            // Position 7 maps to index 0 and position 5 to index 1, the same mapping onEvent and
            // onPurchaseSuccess use.
            case 7: case 5:
                index = modeIndex == 7 ? 0 : 1;
                if (category != null) {
                    if (tertiaryEvents != null && tertiaryEvents.length >= 2) {
                        Analytics.log(this, category, tertiaryEvents[index]);
                    }
                }
                break;
            case 0:
            case 1:
            case 2:
                Analytics.log(this, AnalyticsCategory.PRODUCT_LIST, sessionEvents[modeIndex]);
                break;
        }
    }

    /**
     * Chooses the exit event by screen type rather than by product; nothing is logged for types
     * other than 7 and 5, or for a paywall without an exit event.
     */
    void handleExit() {
        switch (type) {
            case 7:
                if (category != null && exitEvent != null) {
                    Analytics.log(this, category, exitEvent);
                }
                break;
            case 5:
                Analytics.log(this, AnalyticsCategory.PERMISSION_OFFER, AnalyticsEvent.PERMISSION_OFFER_EXIT);
                break;
        }
    }

    /**
     * Nothing is shown while the activity is paused; the dialog is created once and reused, and it
     * is shown on the UI thread so this may be called from any thread.
     */
    public void showUpdatePromptDialog() {
        if (!paused2) {
            if (updateDialog == null) {
                updateDialog = new UpdatePromptDialog(this);
            }
            runOnUiThread(() -> showUpdatePrompt());
        }
    }

    /**
     * Lets the anonymous Runnable in onPurchaseSuccess reach the private fragment field.
     */
    static TitledFragment getFragment(ContainerActivity activity) {
        return activity.fragment;
    }
}
