/*
 * Runs the plan setup flow, showing one PageFragment at a time in fl_container while the user's
 * answers accumulate in the packed int planValue through PlanStore. The key_type and key_value
 * extras pick the starting page, and later pages follow from onFragmentEvent: event 4 records a
 * choice and moves to the step PlanStore.findStep returns, event 2 from tv_button completes the
 * setup, and event 7 saves the plan goal preference. Back presses from the toolbar or the system
 * go first to the fragment, then to the previous step, and only then close the activity. Each page
 * change also logs purchase tracking events for users who have not purchased.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bj.ActivityLauncher;
import bj.PlanStore;

import gi.SettingsChecker;

import pedometer.steptracker.calorieburner.stepcounter.R;

import pi.PageFragment;
import pi.PlanStepTimeFragment;
import pi.PlanStepNumberFragment;
import pi.PlanGoalFragment;
import pi.PlanStepFitFragment;

import ri.IapEvent;
import ri.IapProduct;
import ri.IapTracker;

import si.IapManager;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

import xi.PlanGoal;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Plan preparation activity
 * <p>Walks through the plan setup pages, one fragment per step.</p>
 */
public class PlanPrepareActivity extends BaseActivity implements PageFragment.Listener {
    /** The setup value with no choice packed in yet: the setup starts from its first page. */
    public static final int DEFAULT_ENTRY = 0;
    /**
     * Root of the layout; the toolbar is looked up inside it.
     */
    ViewGroup rootView;
    private Toolbar toolbar;

    private ActionBar actionBar;

    /**
     * The page currently shown. It is set in setupFragment and replaced on every switchFragment
     * call, and getPageTitle reads its screen name.
     */
    PageFragment fragment;

    /**
     * Taken from key_type. A value of 0 starts on the step-time page, and handleBackStep will not
     * step back to a page numbered at or below it.
     */
    int planType = 0;
    /**
     * The packed answers, replaced by the value switchFragment returns each time the page changes.
     */
    int planValue = 0;
    /**
     * One Bundle shared by every page. bundle_key_type stays fixed, while switchFragment rewrites
     * bundle_key_value before each new page receives it.
     */
    Bundle fragmentArgs = new Bundle(4);
    /**
     * Updated in onFragmentEvent only when the new step is larger, so it records the furthest page
     * reached.
     */
    int fragmentType = 0;

    boolean planSet; //set once the plan has been confirmed

    boolean isNewUser; //no plan goal saved yet

    public int selectedPlans = -1; //plan cards chosen (one bit each); none chosen here

    @Override
    protected int getBackgroundColorResId() {
        return R.color.dark_16131c;
    }

    @Override
    public String getPageTitle() {
        return fragment.getScreenName();
    }

    @Override
    public boolean isStatusBarInsetEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_step);

        Intent intent = getIntent();
        planType = intent.getIntExtra("key_type", 0);
        planValue = intent.getIntExtra("key_value", 0);
        fragmentArgs.putInt("bundle_key_type", planType);
        fragmentArgs.putInt("bundle_key_value", planValue);

        // The order matters: initViews finds the toolbar, and initPlanState sets isNewUser before
        // setupFragment calls showPayment, which reads it.
        initViews();

        initPlanState();

        setupFragment();
    }

    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    private void initPlanState() {
        // A stored or default value of 0 marks the user as new; event 7 calls the same method with
        // a real goal instead of null.
        isNewUser = ActivityLauncher.intPreference(this, "key_plan_goal", null, 0) == 0;
    }

    private void setupFragment() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        setTitle("");
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // Type 0 opens the step-time page, and any other type opens the goal page and logs payment
        // tracking for step 1.
        if (planType == 0) {
            fragment = new PlanStepTimeFragment();
            fragmentType = 0;
        } else {
            fragment = new PlanGoalFragment();
            fragmentType = 1;
            showPayment(1);
        }
        fragment.setArguments(fragmentArgs);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, fragment);
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, at the risk of losing it on restore.
        ft.commitAllowingStateLoss();
    }

    protected static Intent createIntent(Context context, int type, int value) {
        Intent intent = new Intent(context, PlanPrepareActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_value", value);
        return intent;
    }

    public static void start(Context context, int type, int value) {
        Intent intent = createIntent(context, type, value);
        ActivityLauncher.launch(context, intent);
    }

    public static void startForResult(Activity activity, Fragment fragment, int type, int value, int requestCode) {
        Intent intent = createIntent(activity, type, value);
        ActivityLauncher.launchForResult(activity, fragment, intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // A true result means the press moved back a page, so the activity stays open and
                // the event goes on to the superclass.
                boolean interrupt = handleBackStep();
                if (!interrupt) {
                    finish();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every close path passes through here, so the refresh broadcasts go out before the
        // activity closes unless planSet is already true.
        sendRefreshBroadcasts();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        boolean interrupt = handleBackStep();
        if (!interrupt) {
            // The canceled result is set before super.onBackPressed closes the activity.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private boolean handleBackStep() {
        // The current page gets the first chance to consume the back press.
        if (fragment != null && fragment.handleBack()) {
            return true;
        }
        // If the step computed from the answers lies beyond planType, the previous page is shown:
        // with planType 0 and a computed step of 2, page 1 is shown and true is returned.
        int newType = PlanStore.findStep(planValue, 6, true);

        if (newType > planType) {
            planValue = switchFragment(newType - 1, planValue, fragmentArgs);
            return true;
        }
        return false;
    }

    private void sendRefreshBroadcasts() {
        // Skipped once event 2 has already sent these broadcasts, so they are not sent twice.
        if (!planSet) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        }
    }

    @Override
    public void onFragmentEvent(PageFragment.Event event) {
        switch (event.type) {
            case 4:
                if (event.data instanceof Integer) {
                    PlanGoal planGoal = PlanGoal.fromId((Integer) event.data);

                    // Starts from the value last written into the shared Bundle, which is the one
                    // the current page was opened with.
                    planValue = fragmentArgs.getInt("bundle_key_value", 0);
                    // Goals write 1 to 4 with arguments 0 and 1, step times write 1 to 3 with 1
                    // and 2, and step numbers write 1 to 3 with 2 and 3; any other goal leaves the
                    // value unchanged.
                    switch (planGoal) {
                        case PLAN_GOAL_WEIGHT:
                            planValue = PlanStore.setOption(planValue, 0, 1, 1);
                            break;
                        case PLAN_GOAL_FIT:
                            planValue = PlanStore.setOption(planValue, 0, 1, 2);
                            break;
                        case PLAN_GOAL_RELAX:
                            planValue = PlanStore.setOption(planValue, 0, 1, 3);
                            break;
                        case PLAN_GOAL_SLEEP:
                            planValue = PlanStore.setOption(planValue, 0, 1, 4);
                            break;

                        case PLAN_STEP_TIME_1:
                            planValue = PlanStore.setOption(planValue, 1, 2, 1);
                            break;
                        case PLAN_STEP_TIME_2:
                            planValue = PlanStore.setOption(planValue, 1, 2, 2);
                            break;
                        case PLAN_STEP_TIME_3:
                            planValue = PlanStore.setOption(planValue, 1, 2, 3);
                            break;
                        case PLAN_STEP_NUMBER_1:
                            planValue = PlanStore.setOption(planValue, 2, 3, 1);
                            break;
                        case PLAN_STEP_NUMBER_2:
                            planValue = PlanStore.setOption(planValue, 2, 3, 2);
                            break;
                        case PLAN_STEP_NUMBER_3:
                            planValue = PlanStore.setOption(planValue, 2, 3, 3);
                            break;
                        default:
                            break;
                    }
                    int newFragmentType = PlanStore.findStep(planValue, 6, true);
                    if (fragmentType < newFragmentType) {
                        fragmentType = newFragmentType;
                    }
                    // The page switches to the computed step even when that step is lower than
                    // fragmentType.
                    planValue = switchFragment(newFragmentType, planValue, fragmentArgs);
                }
                break;
            case 2:
                // Only an Integer event equal to the tv_button id completes the setup; any other
                // data is ignored.
                if (!(event.data instanceof Integer) || (Integer) event.data != R.id.tv_button) {
                    break;
                }
                // Users without a purchase are sent to container page 5 when planType is non-zero,
                // otherwise to dialog container 7 carrying the IAP_PlanChangePay ordinal.
                if (!IapManager.getInstance(this).isPurchased()) {
                    if (planType != 0) {
                        TitleLessContainerActivity.startContainerOnly(this, 5);
                    } else {
                        TitleLessContainerActivity.startDialogContainerWithData(this, 7, IapProduct.IAP_PlanChangePay.ordinal());
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                // Set before finish() so that sendRefreshBroadcasts does not repeat the two
                // broadcasts above.
                planSet = true;
                setResult(Activity.RESULT_OK);
                finish();
                // finish() only schedules the close, so this broadcast still goes out afterwards.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_SET"));
                break;
            case 7:
                // Saves the goal that PlanStore derives from the current answers.
                ActivityLauncher.intPreference(this, "key_plan_goal", PlanStore.toPlanGoal(planValue), 0);
                break;
        }
    }

    private int switchFragment(int newFragmentType, int oldValue, Bundle args) {
        // The value for the target step is written into the shared args before the new page is
        // created, so that page reads it.
        int value = PlanStore.valueForStep(oldValue, newFragmentType);
        args.putInt("bundle_key_value", value);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        showPayment(newFragmentType);
        // Steps 0 to 3 map to the step-time, goal, fit and step-number pages.
        switch (newFragmentType) {
            case 0:
                PlanStepTimeFragment step1 = new PlanStepTimeFragment();
                fragment = step1;
                break;
            case 1:
                PlanGoalFragment goal2 = new PlanGoalFragment();
                fragment = goal2;
                break;
            case 2:
                PlanStepFitFragment step2 = new PlanStepFitFragment();
                fragment = step2;
                break;
            case 3:
                PlanStepNumberFragment step3 = new PlanStepNumberFragment();
                fragment = step3;
                break;
        }
        fragment.setArguments(args);
        ft.replace(R.id.fl_container, fragment);
        ft.commitAllowingStateLoss();
        return value;
    }

    /**
     * Logs nothing for users who have purchased. For new users, page 1 logs a probable-loss time
     * event followed by a pay-entry event, page 2 logs only the probable-loss number event, and
     * page 3 logs a probable-loss ready event followed by a pay-finish event; the year-only
     * setting picks the year product. Returning users log the plan-change enter event on page 1,
     * the finish event on page 3, and nothing on pages 0 and 2.
     */
    private void showPayment(int newFragmentType) {
        if (!IapManager.getInstance(this).isPurchased()) {
            IapProduct product = null;
            IapEvent event = null;
            if (isNewUser) {
                switch (newFragmentType) {
                    case 1:
                        IapTracker.log(this, IapProduct.IAP_ProbLoss, IapEvent.IAP_PLoss_Time);
                        if (SettingsChecker.isYearOnly(this)) {
                            product = IapProduct.IAP_PayFirstJustYear;
                            event = IapEvent.IAP_PayFirstJYear_Enter;
                        } else {
                            product = IapProduct.IAP_PayFirst;
                            event = IapEvent.IAP_Pay1_Enter;
                        }
                        break;
                    case 2:
                        product = IapProduct.IAP_ProbLoss;
                        event = IapEvent.IAP_PLoss_Number;
                        break;
                    case 3:
                        IapTracker.log(this, IapProduct.IAP_ProbLoss, IapEvent.IAP_PLoss_Ready);
                        if (SettingsChecker.isYearOnly(this)) {
                            product = IapProduct.IAP_PayFirstJustYear;
                            event = IapEvent.IAP_PayFirstJYear_Finish;
                        } else {
                            product = IapProduct.IAP_PayFirst;
                            event = IapEvent.IAP_Pay1_Finish;
                        }
                        break;
                }
            } else {
                switch (newFragmentType) {
                    case 0:
                        break;
                    case 1:
                        product = IapProduct.IAP_PlanChangePay;
                        event = IapEvent.IAP_PlanChgPay_Enter;
                        break;
                    case 2:
                        break;
                    case 3:
                        product = IapProduct.IAP_PlanChangePay;
                        event = IapEvent.IAP_PlanChgPay_Finish;
                }
            }

            // Pages that selected no product fall through here without logging.
            if (product != null && event != null) {
                IapTracker.log(this, product, event);
            }
        }
    }
}
