/*
 * Keeps the app's premium plan and ad-removal state in step with the billing library's purchase
 * records, and runs the purchase flow for a single product. A constructor, or
 * start2/startChecking/startInBackground, queries owned purchases on a new thread. Stored plan
 * preferences and ad settings are then rewritten from what is owned. A follow-up chain of
 * product-details queries refreshes the offer and price data on the PlanType and
 * SubscriptionHelper entries; the busy flag guards this chain and a FlowListener reports it.
 * beginPurchase fetches one product's details and hands them to PurchaseFlowLauncher, whose result
 * comes back through onPurchasesUpdated or onPurchaseFailed, using the product stored in
 * pendingProductDetails.
 */
package app.billing;

import billing1.BillingEventListener;
import billing1.ProductQueryCallback;
import billing1.PurchaseCallback;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ErrorReporter;
import app.util.ListUtils;
import app.util.StatusHelper;
import app.util.StepUtils;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GoogleApiAvailability;

import app.widget.WeakHandler;

import util.prefs.PrefsStore;

import app.ui.PlanType;

import app.billing.SubscriptionHelper;

import app.constants.Constants;

import app.billing.PlanStateTracker;

import billing3.BillingManager;

import purchase.PurchaseFlowLauncher;

import app.analytics.Analytics;

import app.broadcast.LocalBroadcaster;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import advertising.AdManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.ads.AdController;
import steptracker.stepcounter.pedometer.ads.AdDisplayManager;
import steptracker.stepcounter.pedometer.ads.AppOpenAdManager;
import steptracker.stepcounter.pedometer.ads.BannerAdManager;
import steptracker.stepcounter.pedometer.ads.BannerAdManager2;

/**
 * Receives handler messages through onMessage and billing results through the BillingEventListener
 * methods; launchBillingFlow registers this instance with PurchaseFlowLauncher, and dispose
 * removes it.
 */
public class PurchaseManager implements WeakHandler.MessageListener, BillingEventListener {
    public static final String logTag = StringDecoder.decode("", "");
    public static final String flowTag = StringDecoder.decode("", "");
    private static final String errorTag = StringDecoder.decode("", "");
    private static final String stateTag = StringDecoder.decode("", "");
    private static final String purchaseTag = StringDecoder.decode("", "");
    /**
     * Held weakly so a stored Activity is not kept alive; updateActivity is the only code that
     * reads or replaces it.
     */
    private WeakReference<Activity> activityRef;
    private BillingListener listener;
    private FlowListener stateListener;
    private String productId;

    /**
     * Same as passing startNow true, so the owned-purchase check starts immediately on a
     * background thread.
     */
    public PurchaseManager(Activity activity) {
        this(activity, true);
    }

    public PurchaseManager(Activity ctx, boolean startNow) {
        this(ctx, startNow, null);
    }

    /**
     * Anything that calls back into the app, such as preferences, billing queries and broadcasts,
     * uses the application context, so the instance can outlive the Activity passed in.
     */
    public PurchaseManager(Activity ctx, boolean startNow,
        FailureCallback callback) {
        // These values match the what codes in onMessage: 1 leads to the ad refresh, 2 to the
        // failure path.
        successMessage = 1;
        failureMessage = 2;
        this.failureCallback = callback;
        appContext = ctx.getApplicationContext();
        updateActivity(ctx);
        // When a premium plan is already active, or ads are off, and StatusHelper.isInstalled
        // holds, the shared billing connection is closed before any new query.
        if (appContext != null) {
            boolean isProPlan = PlanType.isActive(appContext);
            if ((isProPlan || !StepUtils.isAdEnabled(appContext))
                && StatusHelper.isInstalled(appContext)) {
                BillingManager.getInstance().endConnection();
            }
        }
        // start2 runs startInBackground, which creates the handler that the purchase callbacks
        // post to, so passing false leaves both unset until a start method is called.
        if (startNow) {
            start2();
        }
    }

    /**
     * Indexes follow the order of PlanType.values(); an index at or past the end gives 0.
     */
    public static long getPriceMicros(Context ctx, int planIndex) {
        PlanType[] allPlans = PlanType.values();
        if (planIndex >= allPlans.length) {
            return 0;
        }
        return PlanType.getPriceMicros(ctx, allPlans[planIndex]);
    }

    /**
     * Builds the shown price from the stored micros plus the symbol taken from the store's own
     * price text. For example, 4990000 micros with the raw text "$4.99" gives "$" + "4.99" =
     * "$4.99".
     */
    public static String formatPrice(Context ctx, int planIndex) {
        String rawPrice = getRawPrice(ctx, planIndex);
        String currencySymbol = extractCurrencySymbol(rawPrice);
        long priceMicros = getPriceMicros(ctx, planIndex);
        // Micros are millionths of the currency unit, so dividing by 1,000,000 to two decimals
        // with HALF_UP turns 1234567 into 1.23 and 4995000 into 5.00.
        BigDecimal amountInCurrency =
            BigDecimal.valueOf(priceMicros).divide(BigDecimal.valueOf(1000000L), 2,
                RoundingMode.HALF_UP);
        String priceAmount = amountInCurrency.toPlainString();
        String displayPrice = currencySymbol + priceAmount;
        boolean isDebug = Constants.DEBUG;
        if (isDebug) {
            String logInfo =
                StringDecoder.decode("", "") + currencySymbol + StringDecoder.decode("", "") + priceMicros
                    + StringDecoder.decode("", "") + priceAmount + StringDecoder.decode("", "") + displayPrice;
            Log.e(logTag, logInfo);
        }
        return displayPrice;
    }

    /**
     * Returns the store's formatted price text for the plan at that PlanType.values() index, or an
     * empty string when the index is out of range.
     */
    public static String getRawPrice(Context ctx, int planIndex) {
        PlanType[] allPlans = PlanType.values();
        if (planIndex >= allPlans.length) {
            return "";
        }
        return PlanType.getPrice(ctx, allPlans[planIndex]);
    }

    // The symbol is the text before the first digit, or else the text after the last digit.
    private static String extractCurrencySymbol(String rawPrice) {
        String currencySymbol = "";
        // For "€4,99" the first digit is at index 1, so the prefix is "€". For "4,99 €" the digit
        // sits at index 0 and the prefix is empty, which sends the search to the end of the text.
        int length = rawPrice.length();
        for (int i = 0; i < length; i++) {
            char c = rawPrice.charAt(i);
            if (Character.isDigit(c)) {
                currencySymbol = rawPrice.substring(0, i);
                break;
            }
        }
        // A prefix equal to the decoded constant counts as no symbol, so the suffix search runs as
        // well.
        if (TextUtils.isEmpty(currencySymbol)
            || currencySymbol.equals(StringDecoder.decode("", ""))) {
            currencySymbol = "";
        }
        // Scanning from the end of "4,99 €", the last digit is at index 3, so the text from index
        // 4 is " €", trimmed to "€". When the text ends in a digit, symbolStart equals the length
        // and the symbol stays empty.
        if (TextUtils.isEmpty(currencySymbol)) {
            for (int i = length - 1; i >= 0; i--) {
                char c = rawPrice.charAt(i);
                if (Character.isDigit(c)) {
                    int symbolStart = i + 1;
                    if (symbolStart < length) {
                        currencySymbol =
                            rawPrice.substring(symbolStart, length).trim();
                    }
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(currencySymbol)
            || currencySymbol.equals(StringDecoder.decode("", ""))) {
            currencySymbol = "";
        }
        return currencySymbol;
    }

    /**
     * An exact, case-sensitive match against BillingConstants.productIds; a null id never matches,
     * so it gives false.
     */
    private boolean isKnownProduct(String productId) {
        for (int i = 0; i < BillingConstants.productIds.length; i++) {
            String knownId = BillingConstants.productIds[i];
            if (knownId.equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The four ...OnUi helpers all lead to showErrorDialog, which shows nothing unless the
     * Activity is a ContainerActivity; the callers run them through runOnUiThread.
     */
    private void showErrorDialogOnUi(Activity ui) {
        showErrorDialog(ui);
    }

    private void showCancelDialogOnUi(Activity ui) {
        showErrorDialog(ui);
    }

    private void showRetryDialogOnUi(Activity ui) {
        showErrorDialog(ui);
    }

    /**
     * Runs on the thread made in startInBackground; any exception that escapes queryPurchases is
     * passed to the FailureCallback, so the caller learns the check never started.
     */
    private void startPurchaseQuery(boolean navigateToContainer, int resultCode) {
        try {
            queryPurchases(navigateToContainer, resultCode);
        } catch (Exception e) {
            e.printStackTrace();
            FailureCallback callback = this.failureCallback;
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private void showFailureDialogOnUi(Activity ui) {
        showErrorDialog(ui);
    }

    /**
     * Prints only when StepUtils.isNotRestricted holds and the text is non-empty, so callers can
     * pass messages built for the debug log without checking first.
     */
    private void logDebug(String payload) {
        if (StepUtils.isNotRestricted() && !TextUtils.isEmpty(payload)) {
            Log.e(logTag, payload);
        }
    }

    /**
     * Ends one product-details chain started by startFlow. It clears busy whatever the outcome, so
     * the next startFlow can run, and passes the stage number back to the FlowListener.
     */
    private void finishFlow(boolean success, int retryCounter) {
        if (StepUtils.isNotRestricted() && stateListener != null) {
            String tag = flowTag;
            String activityName = "";
            if (activityRef != null && activityRef.get() != null) {
                activityName = activityRef.get().getClass().getSimpleName();
            }
            String infoText = StringDecoder.decode("", "") + activityName
                + StringDecoder.decode("", "") + success;
            Log.e(tag, infoText);
        }
        busy = false;
        if (stateListener != null) {
            stateListener.onQueryFinished(retryCounter);
        }
    }

    /**
     * The second step of the chain started by startFlow. It asks for details of the ids returned
     * with the false flag, copies the results onto matching PlanType and SubscriptionHelper
     * entries, and then finishes the flow.
     */
    private void queryProducts(int counter) {
        try {
            // Subscription ids come first, and plan ids are added only when not already present:
            // subs [a, b] and plans [b, c] give [a, b, c].
            List<String> skus = new ArrayList<>();
            List<String> subs =
                SubscriptionHelper.getProductIds(false);
            List<String> planKeys =
                PlanType.getProductIds(false);
            if (ListUtils.isNotEmpty(subs)) {
                skus.addAll(subs);
            }
            if (ListUtils.isNotEmpty(planKeys)) {
                for (String planKey : planKeys) {
                    if (!skus.contains(planKey)) {
                        skus.add(planKey);
                    }
                }
            }
            if (ListUtils.isNullOrEmpty(skus)) {
                finishFlow(false, counter);
            }
            // Every path through this callback reaches endFlow, so busy is cleared after success,
            // a query error or a connection failure.
            ProductQueryCallback callback = new ProductQueryCallback() {
                @Override
                public void onProductDetailsLoaded(List<ProductDetails> purchases) {
                    if (StepUtils.isNotRestricted()) {
                        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                    }
                    applyPurchaseList(PurchaseManager.this, purchases, skus);
                    endFlow(PurchaseManager.this, true, counter);
                }

                @Override
                public void onQueryFailed(String productDetails) {
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + productDetails);
                    }
                    // When the error text contains BillingManager's message for response -1, the
                    // shared connection is closed.
                    if (!TextUtils.isEmpty(productDetails)
                        && productDetails.contains(BillingManager.getResponseMessage(-1))) {
                        BillingManager.getInstance().endConnection();
                    }
                    setBusy(PurchaseManager.this, false);
                    endFlow(PurchaseManager.this, false, counter);
                }

                @Override
                public void onConnectionFailed(String status) {
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + status);
                    }
                    setBusy(PurchaseManager.this, false);
                    endFlow(PurchaseManager.this, false, counter);
                }
            };
            // The result comes back asynchronously through the callback above; any exception
            // thrown while starting the request ends the flow as failed.
            BillingManager.getInstance().queryProductDetailsForIds(
                appContext, skus, StringDecoder.decode("", ""), callback);
        } catch (Exception e) {
            e.printStackTrace();
            finishFlow(false, counter);
        }
    }

    /**
     * Asks the billing library for owned purchases and sets plan and ad state from the answer; it
     * also starts the product-details chain when forceRefresh is set or a plan or subscription is
     * already recorded as active.
     */
    private void queryPurchases(boolean forceRefresh, int retryCounter) {
        try {
            final int retryAttempt = retryCounter;
            // The retry counter is passed back to BillingListener.onPurchasesChecked unchanged, so
            // the caller can match a result to its request.
            PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onQueryFailed(String error) {
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + error);
                    }
                    // Message 2 reaches onMessage, which calls the FailureCallback and shows the
                    // retry dialog on the remembered Activity. This relies on startInBackground
                    // having created the handler.
                    handler.sendEmptyMessage(2);
                    if (listener != null) {
                        listener.onPurchasesChecked(retryAttempt, true, error);
                    }
                }

                @Override
                public void onPurchasesLoaded(ArrayList<Purchase> historyList) {
                    Activity ui = refreshActivity(PurchaseManager.this, null);
                    if (StepUtils.isNotRestricted()
                        && ui instanceof MainActivity) {
                        AppLogger.getInstance()
                            .log(ui, StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + historyList);
                    }
                    // No purchases returned. Ads are switched back on unless a stored flag says
                    // otherwise, the plan is reset to 0, and the handler gets no message, so no ad
                    // refresh follows.
                    if (ListUtils.isNullOrEmpty(historyList)) {
                        String prefKey = StringDecoder.decode("", "");
                        boolean alreadySet = StepUtils.boolPref(
                            getAppContext(PurchaseManager.this), prefKey, null,
                            false);
                        // When the stored flag is already true, the remove-ads setting is left as
                        // it is.
                        if (!alreadySet) {
                            if (StepUtils.isNotRestricted()) {
                                logStatus(PurchaseManager.this, StringDecoder.decode("", ""));
                            }
                            StepUtils.setRemoveAds(
                                getAppContext(PurchaseManager.this), false);
                        }
                        // Plan id 0 is the "no plan" value; applyPlanInternal still keeps a stored
                        // non-legacy plan in that case.
                        applyPlan(getAppContext(PurchaseManager.this), 0);
                        if (listener != null) {
                            listener.onPurchasesChecked(retryAttempt, false, null);
                        }
                        return;
                    } else {
                        // Records in a boolean preference that the history holds a subscription
                        // purchase, before the owned items are looked up.
                        if (SubscriptionHelper.containsPurchase(
                            historyList)) {
                            if (StepUtils.isNotRestricted()) {
                                AppLogger.getInstance()
                                    .log(getAppContext(PurchaseManager.this),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                            }
                            StepUtils.saveBoolean(
                                getAppContext(PurchaseManager.this),
                                StringDecoder.decode("", ""), true);
                        }
                    }
                    // The lookup with false is tried first, and the one with true only when it
                    // finds nothing; plans below use the same two-step order.
                    SubscriptionHelper sub =
                        SubscriptionHelper
                            .findPurchased(historyList, false);
                    if (sub == null) {
                        sub = SubscriptionHelper
                            .findPurchased(historyList, true);
                    }
                    // hasSub controls remove-ads and hasPlan controls the premium plan; they are
                    // handled separately, so a user can hold either one alone.
                    boolean hasSub = sub != null;
                    PlanType planType =
                        PlanType.findPurchased(historyList, false);
                    if (planType == null) {
                        planType = PlanType.findPurchased(historyList, true);
                    }
                    boolean hasPlan = planType != null;
                    // Reset before the checks below so a plan that is no longer owned does not
                    // stay active.
                    if (!hasPlan) {
                        applyPlan(getAppContext(PurchaseManager.this), 0);
                    }
                    // With no owned subscription, ads are switched back on; the isNotRestricted
                    // check only decides whether this is logged.
                    if (!hasSub) {
                        if (StepUtils.isNotRestricted()) {
                            logStatus(PurchaseManager.this, StringDecoder.decode("", ""));
                        }
                        StepUtils.setRemoveAds(
                            getAppContext(PurchaseManager.this), false);
                    }
                    // Owning neither item ends the check here, before message 1, so ads are not
                    // refreshed.
                    if (!hasPlan && !hasSub) {
                        if (listener != null) {
                            listener.onPurchasesChecked(retryAttempt, false, null);
                        }
                        return;
                    }
                    // Applies the owned plan's id, then fills the related string preferences only
                    // when they are still empty, so values already saved are never overwritten.
                    if (hasPlan) {
                        applyPlan(getAppContext(PurchaseManager.this),
                            planType.id);
                        String savedPlan = StepUtils.getStringPref(
                            getAppContext(PurchaseManager.this),
                            StringDecoder.decode("", ""));
                        if (TextUtils.isEmpty(savedPlan)) {
                            String inApp = StringDecoder.decode("", "");
                            StepUtils.putStringSafe(
                                getAppContext(PurchaseManager.this),
                                StringDecoder.decode("", ""), inApp);
                            if (StepUtils.isNotRestricted()) {
                                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                        }
                        // The second string preference is written only when this stored count is 0
                        // and that preference is also empty.
                        int savedCount = StepUtils.syncInt(
                            getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                            null, 0);
                        if (savedCount == 0 && TextUtils.isEmpty(
                            StepUtils.getStringPref(
                                getAppContext(PurchaseManager.this),
                                StringDecoder.decode("", "")))) {
                            if (StepUtils.isNotRestricted()) {
                                Log.e(StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                            }
                            StepUtils.putStringSafe(
                                getAppContext(PurchaseManager.this),
                                StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        }
                        AppLogger.getInstance()
                            .log(ui, StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + planType.productId
                                    + StringDecoder.decode("", "") + planType.legacy);
                    } else {
                        applyPlan(getAppContext(PurchaseManager.this), 0);
                    }
                    // An owned subscription turns ad removal on, undoing the reset above on this
                    // same pass.
                    if (hasSub) {
                        StepUtils.setRemoveAds(
                            getAppContext(PurchaseManager.this), true);
                        AppLogger.getInstance()
                            .log(ui, StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + sub.productId);
                    }
                    if (listener != null) {
                        listener.onPurchasesChecked(retryAttempt, false, null);
                    }
                    // Message 1 makes onMessage call initAds; it is sent only after at least one
                    // plan or subscription was found.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onConnectionFailed(String purchaseInfo) {
                    ErrorReporter.logWithExtra(
                        getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + purchaseInfo);
                    }
                    if (getFailureCallback(PurchaseManager.this) != null) {
                        getFailureCallback(PurchaseManager.this).onFailure();
                    }
                    if (listener != null) {
                        listener.onPurchasesChecked(retryAttempt, true, purchaseInfo);
                    }
                    if (StepUtils.isNotRestricted()) {
                        AppLogger.getInstance()
                            .log(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                    }
                }
            };
            // The query is asynchronous, so the startFlow call below can start before the callback
            // has changed any plan state; the active checks read the values stored before this
            // query.
            BillingManager.getInstance().queryPurchases(appContext, callback);
            // Once either plan kind is recorded as active, product details are refreshed on every
            // check, even when forceRefresh is false.
            if (forceRefresh || SubscriptionHelper
                .isActive(appContext)
                || PlanType.isActive(appContext)) {
                startFlow(retryCounter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (StepUtils.isNotRestricted()) {
                String error = StringDecoder.decode("", "") + e.getMessage();
                logDebug(error);
            }
        }
    }

    /**
     * productIds only has to be non-empty for the work to run; each item is matched by its own
     * product id, and only the first matching SubscriptionHelper and PlanType entry is updated.
     */
    private void handlePurchaseList(List<ProductDetails> items, List<String> productIds) {
        if (ListUtils.isNullOrEmpty(items)) {
            return;
        }
        if (ListUtils.isNullOrEmpty(productIds)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ProductDetails item = items.get(i);
            if (item != null) {
                String code = item.getProductId();
                List<SubscriptionHelper> subs =
                    SubscriptionHelper
                        .findByProductId(code);
                if (ListUtils.isNotEmpty(subs)) {
                    subs.get(0).updateDetails(appContext, item);
                }
                List<PlanType> plans = PlanType.findByProductId(code);
                if (ListUtils.isNotEmpty(plans)) {
                    plans.get(0).updateDetails(appContext, item);
                }
            }
        }
        // Sent after the loop so listeners re-read the prices and details of all entries at once.
        if (appContext != null) {
            Intent update = new Intent(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(appContext).sendBroadcast(update);
        }
    }

    /**
     * For each product, the first id in ids equal to its product id receives the offer data; the
     * break stops the inner loop, so each product is applied at most once.
     */
    private static void broadcastPurchases(Context ctx, List<ProductDetails> items,
        List<String> ids) {
        if (ListUtils.isNullOrEmpty(items)) {
            return;
        }
        if (ctx == null) {
            return;
        }
        for (ProductDetails item : items) {
            for (String id : ids) {
                String purchaseCode = item.getProductId();
                boolean matchFound = id != null && id.equals(purchaseCode);
                if (!matchFound) {
                    continue;
                }
                if (SubscriptionHelper.isLoggingEnabled()) {
                    AppLogger.getInstance()
                        .log(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    String matchMsg = StringDecoder.decode("", "") + item.getProductId();
                    AppLogger.getInstance()
                        .log(ctx, StringDecoder.decode("", ""), matchMsg);
                    AppLogger.getInstance()
                        .log(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
                applyPurchaseEntitlements(ctx, item, id);
                break;
            }
        }
        // Sent whenever items is non-empty and ctx is present, even if no product matched an id.
        Intent broadcast = new Intent(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(ctx).sendBroadcast(broadcast);
    }

    /**
     * Always passes fromRestore as false; plan id 0 means no plan.
     */
    public static void applyPlan(Context ctx, int planId) {
        applyPlanInternal(ctx, planId, false);
    }

    /**
     * Saves the plan id and notifies listeners when the premium state flips. A stored non-legacy
     * plan wins over a reset to 0. For example, with a stored non-legacy id, applyPlan(ctx, 0)
     * writes nothing, while applyPlan(ctx, 3) replaces it with plan 3.
     */
    public static void applyPlanInternal(Context ctx, int planId, boolean fromRestore) {
        if (ctx == null) {
            return;
        }
        // Read before any write so the comparison below can tell whether the call changed the
        // premium state.
        boolean previousState = PlanStateTracker.getInstance(ctx).isPremium();
        String stored = StepUtils.getStringPref(ctx, StringDecoder.decode("", ""));
        if (StepUtils.isNotRestricted() && !TextUtils.isEmpty(stored)) {
            String logMsg = StringDecoder.decode("", "") + stored;
            Log.e(logTag, logMsg);
        }
        // A stored plan that is still valid is kept when no new plan is given.
        boolean keepStoredPlan = false;
        // Only ids that match a PlanType whose legacy field is false count as a plan to keep;
        // unknown ids and legacy plans can be reset.
        if (!TextUtils.isEmpty(stored)) {
            List<PlanType> plans = PlanType.findByProductId(stored);
            if (ListUtils.isNotEmpty(plans) && !plans.get(0).legacy) {
                if (StepUtils.isNotRestricted()) {
                    Log.e(logTag, StringDecoder.decode("", ""));
                }
                keepStoredPlan = true;
            }
        }
        // Writes when there is no plan to keep or when a real plan id is given; a reset to 0 over
        // a kept plan skips the whole block, including PlanStateTracker.setPlan.
        if (!keepStoredPlan || planId != 0) {
            PrefsStore store = PrefsStore.getInstance(ctx);
            store.putInt(StringDecoder.decode("", ""), planId);
            PlanType planType = PlanType.fromId(planId);
            // Legacy plans and unknown ids still have their number stored, but their product id is
            // not saved and no first-time timestamp is recorded.
            if (planType != null && !planType.legacy) {
                StepUtils.putStringSafe(ctx, StringDecoder.decode("", ""), planType.productId);
                SharedPreferences metricsPrefs =
                    Analytics.getPreferences(ctx);
                long previousTs = metricsPrefs.getLong(StringDecoder.decode("", ""), 0L);
                // The timestamp is written only while it is unset or not positive, so it is
                // recorded and reported once.
                if (previousTs <= 0L) {
                    long now = System.currentTimeMillis();
                    metricsPrefs.edit().putLong(StringDecoder.decode("", ""), now)
                        .apply();
                    String logHeader = StringDecoder.decode("", "");
                    StringBuilder detail = new StringBuilder().append(StringDecoder.decode("", ""));
                    String suffixData;
                    String suffixKey;
                    if (fromRestore) {
                        suffixData = "";
                        suffixKey = "";
                    } else {
                        suffixData = "";
                        suffixKey = "";
                    }
                    ErrorReporter.logWithExtra(ctx, logHeader,
                        detail.append(StringDecoder.decode(suffixData, suffixKey)).toString());
                }
                if (StepUtils.isNotRestricted()) {
                    if (fromRestore) {
                        String message =
                            StringDecoder.decode("", "") + planType.productId;
                        AppLogger.getInstance()
                            .log(ctx, logTag, message);
                    } else {
                        String message =
                            StringDecoder.decode("", "") + planType.productId;
                        AppLogger.getInstance()
                            .log(ctx, logTag, message);
                    }
                }
            }
            // PlanStateTracker gets the new id last, after the preferences above are written.
            PlanStateTracker.getInstance(ctx).setPlan(planId);
        }
        // The two local broadcasts go out only when isPremium differs from before, so calling
        // again with the same plan sends nothing.
        boolean currentState = PlanStateTracker.getInstance(ctx).isPremium();
        boolean stateChanged = previousState != currentState;
        if (stateChanged) {
            Intent broadcast1 = new Intent(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(ctx).sendBroadcast(broadcast1);
            Intent broadcast2 = new Intent(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(ctx).sendBroadcast(broadcast2);
        }
        // Runs for a real plan id, or for a reset that kept a stored non-legacy plan.
        if (planId != 0 || keepStoredPlan) {
            StepUtils.hasSubscribedBefore(ctx, 1);
        }
    }

    /**
     * Shown by beginPurchase when the Play services check fails. Its single button only dismisses
     * it, and any exception while building it is caught and printed.
     */
    public static void showInfoDialog(Activity ui) {
        try {
            MaterialDialog.Builder builder =
                DialogUtils.createBuilder(ui);
            builder.content(ui.getResources().getString(2131886965))
                .positiveText(ui.getResources().getString(2131886311));
            MaterialDialog.SingleButtonCallback dismissCallback = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction action) {
                    dlg.dismiss();
                }
            };
            builder.onPositive(dismissCallback);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridges that take the instance explicitly; the anonymous billing callbacks in this
     * class use them to read fields and call private methods.
     */
    static Context getAppContext(PurchaseManager pm) {
        return pm.appContext;
    }

    static WeakHandler getHandler(PurchaseManager pm) {
        return pm.handler;
    }

    static BillingListener getListener(PurchaseManager pm) {
        return pm.listener;
    }

    static String getProductId(PurchaseManager pm) {
        return pm.productId;
    }

    static FailureCallback getFailureCallback(PurchaseManager pm) {
        return pm.failureCallback;
    }

    static void setBusy(PurchaseManager pm, boolean state) {
        pm.busy = state;
    }

    /**
     * Passing null returns the remembered Activity without changing it.
     */
    static Activity refreshActivity(PurchaseManager pm, Activity ui) {
        return pm.updateActivity(ui);
    }

    static void startBilling(PurchaseManager pm, ProductDetails details) {
        pm.launchBillingFlow(details);
    }

    static void logStatus(PurchaseManager pm, String msg) {
        pm.logDebug(msg);
    }

    static void endFlow(PurchaseManager pm, boolean success, int startOffset) {
        pm.finishFlow(success, startOffset);
    }

    static void queryProductsWith(PurchaseManager pm, int startOffset) {
        pm.queryProducts(startOffset);
    }

    static void applyPurchaseList(PurchaseManager pm, List list, List list2) {
        pm.handlePurchaseList(list, list2);
    }

    static void broadcastPurchasesOf(Context ctx, List list, List list2) {
        broadcastPurchases(ctx, list, list2);
    }

    /**
     * Swaps the stored reference only for a non-null Activity that differs from the current one.
     * The result may be null when nothing was stored or the Activity has been collected.
     */
    private Activity updateActivity(Activity provided) {
        Activity current = null;
        if (activityRef != null) {
            current = activityRef.get();
        }
        boolean shouldReplace = provided != null && current != provided;
        if (shouldReplace) {
            activityRef = new WeakReference<>(provided);
            return provided;
        }
        return current;
    }

    /**
     * Refreshes every ad manager after purchases were checked, so ad state follows the remove-ads
     * and plan settings just written.
     */
    public static void initAds(Activity ui) {
        if (ui == null) {
            return;
        }
        boolean adsEnabled = StepUtils.isAdEnabled(ui);
        if (!adsEnabled) {
            return;
        }
        // Returns without doing anything when called off the main thread, so a caller on another
        // thread gets no refresh.
        Thread currentThread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        if (currentThread != mainThread) {
            return;
        }
        // Runs in a fixed order, with BannerAdManager and AdManager reset before they refresh; one
        // exception skips every manager after it.
        try {
            AdDisplayManager.getInstance().refresh(ui);
            BannerAdManager2 bannerManager =
                BannerAdManager2.getInstance(ui);
            bannerManager.refresh(ui);
            AppOpenAdManager appOpenManager =
                AppOpenAdManager.getInstance(ui);
            appOpenManager.refresh(ui);
            BannerAdManager.getInstance().reset();
            BannerAdManager.getInstance().refresh(ui);
            AdController.getInstance().refresh(ui);
            AdManager.getInstance().reset();
            AdManager.getInstance().refresh(ui);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only products that carry subscription offer details change anything, and the offers go to
     * every matching PlanType and SubscriptionHelper entry.
     */
    private static void applyPurchaseEntitlements(Context ctx, ProductDetails item, String code) {
        if (item != null) {
            List<ProductDetails.SubscriptionOfferDetails> tokens = item.getSubscriptionOfferDetails();
            if (!ListUtils.isNullOrEmpty(tokens)) {
                List<PlanType> plans = PlanType.findByProductId(code);
                if (ListUtils.isNotEmpty(plans)) {
                    PlanType.updateOffers(ctx, tokens, plans);
                }
                List<SubscriptionHelper> subs =
                    SubscriptionHelper
                        .findByProductId(code);
                if (ListUtils.isNotEmpty(subs)) {
                    SubscriptionHelper.updateOffers(ctx, tokens, subs);
                }
            }
        }
    }

    /**
     * Called once queryProductDetailsFlow has loaded details for the stored productId. It checks
     * the details, the Activity and the id before handing the purchase to PurchaseFlowLauncher.
     */
    private void launchBillingFlow(ProductDetails details) {
        if (details == null) {
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", ""));
            return;
        }
        // Passing null reads the Activity remembered by beginPurchase without replacing it.
        Activity ui = updateActivity(null);
        if (ui == null) {
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", ""));
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
            return;
        }
        // The empty-id and unknown-id checks both report to the listener as unavailable; the
        // null-details and missing-Activity checks only log.
        boolean missingId = TextUtils.isEmpty(productId);
        if (missingId) {
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", ""));
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
            AppLogger.getInstance()
                .logEvent(appContext,
                    StringDecoder.decode("", ""));
            if (listener != null) {
                listener.onPurchaseUnavailable();
            }
            return;
        }
        // Only ids listed in BillingConstants.productIds can be bought.
        boolean known = isKnownProduct(productId);
        if (!known) {
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", ""));
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
            AppLogger.getInstance()
                .logEvent(appContext,
                    StringDecoder.decode("", ""));
            if (listener != null) {
                listener.onPurchaseUnavailable();
            }
            return;
        }
        try {
            if (StepUtils.isNotRestricted()) {
                String method =
                    StringDecoder.decode("", "") + details.toString();
                logDebug(method);
            }
            // Only the first offer's token is used. One-time products have no offer list, so the
            // token stays empty.
            List<ProductDetails.SubscriptionOfferDetails> tokens = details.getSubscriptionOfferDetails();
            String token = "";
            if (tokens != null && tokens.size() > 0) {
                ProductDetails.SubscriptionOfferDetails token0 = tokens.get(0);
                token = token0.getOfferToken();
            }
            ArrayList<BillingFlowParams.ProductDetailsParams> paramsList =
                new ArrayList<>();
            boolean hasToken = !TextUtils.isEmpty(token);
            // The offer token is set only when one was found, so subscription and one-time
            // products share this call.
            paramsList.add(hasToken
                ? BillingFlowParams.ProductDetailsParams.newBuilder().setOfferToken(token).setProductDetails(details).build()
                : BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
            // Stored before launching, because onPurchasesUpdated maps this product to a plan id
            // when the result arrives.
            pendingProductDetails = details;
            String detailsId = details.getProductId();
            // This instance is the callback, so the result comes back through onPurchasesUpdated
            // or onPurchaseFailed.
            PurchaseFlowLauncher.INSTANCE.launchBillingFlow(
                ui, detailsId, paramsList, this);
        } catch (Exception e) {
            if (StepUtils.isNotRestricted()) {
                String error = StringDecoder.decode("", "") + e.getMessage();
                logDebug(error);
            }
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", "") + e.toString());
            AppLogger.getInstance()
                .logEvent(appContext,
                    StringDecoder.decode("", "") + e.toString());
            e.printStackTrace();
            if (listener != null) {
                listener.onPurchaseError();
            }
            // The Activity was checked for null above, so the error dialog can be posted straight
            // to its UI thread.
            ui.runOnUiThread(() -> showErrorDialogOnUi(ui));
        }
    }

    /**
     * Set by startFlow and cleared by finishFlow or setBusy; while true, startFlow ignores new
     * requests.
     */
    private boolean busy = false;

    /**
     * Called when a background check fails to start or its purchase query fails; it may be null.
     */
    private final FailureCallback failureCallback;

    final String tag = StringDecoder.decode("", "");
    /**
     * Final and fixed to 1 and 2 in the constructor, matching the what codes handled in onMessage.
     */
    private final int successMessage;
    private final int failureMessage;
    /**
     * Application context, taken once in the constructor and used for every billing query and
     * preference access.
     */
    private final Context appContext;

    /**
     * True from the moment startFlow starts a product-details chain until finishFlow ends it.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Same as startChecking(true), which queries with forceRefresh set, so the product-details
     * chain always follows.
     */
    public void start2() {
        startChecking(true);
    }

    public void startChecking(boolean showProgressUi) {
        int defaultPlatform = 0;
        startInBackground(showProgressUi,
            defaultPlatform);
    }

    /**
     * Creates a new WeakHandler, replacing any earlier one, before the thread starts, so the
     * purchase callbacks can always post to it. platformCode is passed on as the retry counter
     * reported to listeners.
     */
    public void startInBackground(
        boolean showProgressUi, int platformCode) {
        ErrorReporter.logWithExtra(appContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        WeakHandler<PurchaseManager> weakHandler = new WeakHandler<>(this);
        handler = weakHandler;
        try {
            // The purchase query runs on a new plain thread, so this method returns right away.
            Runnable runnable = () -> startPurchaseQuery(showProgressUi,
                platformCode);
            Thread purchaseThread = new Thread(runnable);
            purchaseThread.start();
        } catch (Exception e) {
            String detail = StringDecoder.decode("", "") + e.toString();
            ErrorReporter.logWithExtra(appContext, errorTag, detail);
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
            String dialogInfo = StringDecoder.decode("", "") + e.toString();
            AppLogger.getInstance()
                .logEvent(appContext, dialogInfo);
            if (failureCallback != null) {
                failureCallback.onFailure();
            }
        }
    }

    /**
     * Starts the product-details chain with stage 0, unless one is already running.
     */
    public void restartFlow() {
        int stage = 0;
        startFlow(stage);
    }

    /**
     * The first step of a two-step product refresh: details for the ids returned with the true
     * flag update offers, then queryProducts fetches the ids returned with false. The stage number
     * travels to both FlowListener calls.
     */
    public void startFlow(int stage) {
        try {
            // When a chain is already running, the call only logs and returns, and onQueryStarted
            // is not called.
            if (!busy) {
                if (StepUtils.isNotRestricted()) {
                    Log.e(flowTag, StringDecoder.decode("", ""));
                }
                busy = true;
                if (stateListener != null) {
                    stateListener.onQueryStarted(stage);
                }
                // Subscription ids come first, and plan ids are added only when missing, so each
                // id is requested once.
                List<String> skus = new ArrayList<String>();
                List<String> subList =
                    SubscriptionHelper.getProductIds(true);
                List<String> planList =
                    PlanType.getProductIds(true);
                if (ListUtils.isNotEmpty(subList)) {
                    skus.addAll(subList);
                }
                if (ListUtils.isNotEmpty(planList)) {
                    for (String code : planList) {
                        if (!skus.contains(code)) {
                            skus.add(code);
                        }
                    }
                }
                ProductQueryCallback queryCallback =
                    new ProductQueryCallback() {
                        @Override
                        public void onProductDetailsLoaded(List<ProductDetails> purchases) {
                            if (StepUtils.isNotRestricted()) {
                                AppLogger.getInstance()
                                    .log(getAppContext(PurchaseManager.this),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                            }
                            // Offer data goes onto the matching entries before the second query
                            // starts, which keeps busy set across both steps.
                            broadcastPurchasesOf(
                                getAppContext(PurchaseManager.this), purchases,
                                skus);
                            if (StepUtils.isNotRestricted()) {
                                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            }
                            // Control passes to queryProducts, which clears busy when it finishes.
                            queryProductsWith(PurchaseManager.this, stage);
                        }

                        @Override
                        public void onQueryFailed(String status) {
                            if (StepUtils.isNotRestricted()) {
                                AppLogger.getInstance()
                                    .log(getAppContext(PurchaseManager.this),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + status);
                            }
                            // When the status contains BillingManager's message for response -1,
                            // the connection is closed before the flow ends as failed.
                            if (!TextUtils.isEmpty(status)
                                && status.contains(BillingManager.getResponseMessage(-1))) {
                                BillingManager.getInstance()
                                    .endConnection();
                            }
                            endFlow(PurchaseManager.this, false, stage);
                        }

                        @Override
                        public void onConnectionFailed(String details) {
                            if (StepUtils.isNotRestricted()) {
                                AppLogger.getInstance()
                                    .log(getAppContext(PurchaseManager.this),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + details);
                            }
                            endFlow(PurchaseManager.this, false, stage);
                        }
                    };
                BillingManager.getInstance().queryProductDetailsForIds(
                    appContext, skus, StringDecoder.decode("", ""), queryCallback);
            } else {
                if (StepUtils.isNotRestricted()) {
                    Log.e(flowTag, StringDecoder.decode("", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishFlow(false, stage);
        }
    }

    /**
     * Two marker texts in the error are only reported. Any other non-empty or empty text is
     * reported and brings up the error dialog; no dialog appears without a remembered Activity.
     */
    @Override
    public void onPurchaseFailed(String errorText) {
        if (StepUtils.isNotRestricted()) {
            logDebug(StringDecoder.decode("", "") + errorText);
        }
        Activity ui = updateActivity(null);
        if (ui != null) {
            if (!TextUtils.isEmpty(errorText)
                && errorText.contains(StringDecoder.decode("", ""))) {
                ErrorReporter.logWithExtra(appContext, purchaseTag, StringDecoder.decode("", ""));
            } else if (!TextUtils.isEmpty(errorText)
                && errorText.contains(StringDecoder.decode("", ""))) {
                ErrorReporter.logWithExtra(appContext, purchaseTag, StringDecoder.decode("", ""));
            } else {
                ErrorReporter.logWithExtra(appContext, purchaseTag,
                    StringDecoder.decode("", "") + errorText);
                ui.runOnUiThread(() -> showCancelDialogOnUi(ui));
            }
        }
        // The listener hears about every failure, and the billing connection is closed, whether or
        // not a dialog was shown.
        if (listener != null) {
            listener.onPurchaseError();
        }
        BillingManager.getInstance().endConnection();
    }

    public void setListener(
        BillingListener changeListener) {
        this.listener = changeListener;
    }

    /**
     * Created in startInBackground; dispose clears its pending messages.
     */
    private WeakHandler<PurchaseManager> handler;

    /**
     * Handles the two codes sent by queryPurchases; any other code is ignored.
     */
    @Override
    public void onMessage(Message msg) {
        int event = msg.what;
        switch (event) {
            // Failure: the FailureCallback runs first, then the retry dialog, which only appears
            // for a ContainerActivity.
            case 2:
                if (failureCallback != null) {
                    failureCallback.onFailure();
                }
                final Activity ui = updateActivity(null);
                if (ui != null) {
                    ui.runOnUiThread(() -> showRetryDialogOnUi(ui));
                }
                ErrorReporter.logWithExtra(appContext, stateTag, StringDecoder.decode("", ""));
                break;
            // Success after an owned item was found: ads are refreshed for the remembered
            // Activity, which initAds skips if it is null or the call is off the main thread.
            case 1:
                ErrorReporter.logWithExtra(appContext, stateTag,
                    StringDecoder.decode("", ""));
                initAds(updateActivity(null));
                break;
            default:
                break;
        }
    }

    /**
     * Set in launchBillingFlow just before the flow starts; onPurchasesUpdated reads it to find
     * which plan was bought.
     */
    ProductDetails pendingProductDetails = null;

    public void setStateListener(FlowListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The plan to apply comes from pendingProductDetails mapped through SkuMapper; -1 means no
     * product was pending or the id has no code.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (StepUtils.isNotRestricted()) {
            logDebug(StringDecoder.decode("", ""));
        }
        int productCode = -1;
        ProductDetails pending = pendingProductDetails;
        if (pending != null) {
            productCode = SkuMapper.getProductCode(pending.getProductId());
        }
        ErrorReporter.logWithExtra(appContext, purchaseTag, StringDecoder.decode("", ""));
        ErrorReporter.logWithExtra(appContext, purchaseTag, StringDecoder.decode("", "") + productCode);
        ErrorReporter.logWithExtra(appContext, purchaseTag, StringDecoder.decode("", "") + productCode);
        // A valid code is used directly as the plan id for applyPlan before the listener is told
        // the purchase succeeded.
        if (productCode != -1) {
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", "") + productCode);
            }
            ErrorReporter.logWithExtra(appContext, purchaseTag,
                StringDecoder.decode("", ""));
            String successDetail = StringDecoder.decode("", "") + productCode;
            AppLogger.getInstance()
                .logEvent(appContext, successDetail);
            applyPlan(appContext, productCode);
            if (listener != null) {
                listener.onPurchaseSuccess();
            }
        } else {
            ErrorReporter.logWithExtra(appContext, purchaseTag,
                StringDecoder.decode("", ""));
            AppLogger.getInstance()
                .logEvent(appContext, StringDecoder.decode("", ""));
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Shows the retry dialog only when the Activity is a ContainerActivity. Any other Activity
     * gets nothing, and exceptions are caught and logged.
     */
    public void showErrorDialog(Activity ui) {
        try {
            if (ui instanceof ContainerActivity) {
                MaterialDialog.Builder builder =
                    DialogUtils.createBuilder(ui);
                builder.content(ui.getResources().getString(2131887151))
                    .positiveText(ui.getResources().getString(2131887206))
                    .negativeText(ui.getResources().getString(2131886310));
                // Retry calls beginPurchase again with the product id stored by the last
                // beginPurchase, for the Activity remembered then.
                MaterialDialog.SingleButtonCallback retryCallback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dlg, DialogAction action) {
                        ErrorReporter.logWithExtra(getAppContext(PurchaseManager.this),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        Activity currentUi =
                            refreshActivity(PurchaseManager.this, null);
                        if (currentUi != null) {
                            beginPurchase(currentUi, getProductId(PurchaseManager.this));
                        }
                        dlg.dismiss();
                    }
                };
                builder.onPositive(retryCallback);
                MaterialDialog.SingleButtonCallback cancelCallback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dlg, DialogAction action) {
                        dlg.dismiss();
                    }
                };
                builder.onNegative(cancelCallback);
                builder.show();
                ErrorReporter.logWithExtra(appContext, StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            if (StepUtils.isNotRestricted()) {
                String dialogInfo = StringDecoder.decode("", "") + e.toString();
                logDebug(dialogInfo);
            }
            e.printStackTrace();
        }
    }

    /**
     * Entry point for buying one product. It remembers the Activity and the id, checks Play
     * services, and then asks queryProductDetailsFlow for details, which leads to
     * launchBillingFlow.
     */
    public void beginPurchase(final Activity ui, String productId) {
        updateActivity(ui);
        ErrorReporter.logWithExtra(appContext, errorTag,
            StringDecoder.decode("", ""));
        // Stored before any check because launchBillingFlow and the retry dialog read this field
        // later.
        this.productId = productId;
        if (StepUtils.isNotRestricted()) {
            String logMsg = StringDecoder.decode("", "") + productId;
            logDebug(logMsg);
        }
        GoogleApiAvailability availability =
            GoogleApiAvailability.getInstance();
        // A status of 0 is ConnectionResult.SUCCESS; any other value reports the purchase as
        // unavailable and shows the info dialog.
        int status = availability.isGooglePlayServicesAvailable(appContext);
        boolean servicesOk = (status == 0);
        if (!servicesOk) {
            ErrorReporter.logWithExtra(appContext, errorTag,
                StringDecoder.decode("", ""));
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", ""));
            }
            AppLogger.getInstance()
                .logEvent(appContext, StringDecoder.decode("", ""));
            if (listener != null) {
                listener.onPurchaseUnavailable();
            }
            showInfoDialog(ui);
            return;
        }
        // The details query runs only while an Activity is remembered; without one the call ends
        // quietly.
        try {
            Activity current = updateActivity(null);
            if (current != null) {
                queryProductDetailsFlow();
            }
        } catch (Exception e) {
            String errorMessage = StringDecoder.decode("", "") + e.toString();
            ErrorReporter.logWithExtra(appContext, errorTag, errorMessage);
            if (StepUtils.isNotRestricted()) {
                logDebug(StringDecoder.decode("", "") + e.toString());
            }
            String reportMsg = StringDecoder.decode("", "") + e.toString();
            AppLogger.getInstance()
                .logEvent(appContext, reportMsg);
            e.printStackTrace();
            if (listener != null) {
                listener.onPurchaseError();
            }
            ui.runOnUiThread(() -> showFailureDialogOnUi(ui));
        }
    }

    /**
     * A connection failure is only logged here; listeners and dialogs are not involved.
     */
    @Override
    public void onConnectionFailed(String error) {
        ErrorReporter.logWithExtra(appContext, errorTag,
            StringDecoder.decode("", ""));
        if (StepUtils.isNotRestricted()) {
            String logMsg = StringDecoder.decode("", "") + error;
            logDebug(logMsg);
        }
    }

    /**
     * Cancels handler messages still pending, drops both listeners and the launcher registration,
     * and closes the billing connection, so no later callback reaches a listener.
     */
    public void dispose() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stateListener = null;
        listener = null;
        PurchaseFlowLauncher.INSTANCE.removeListener(this);
        BillingManager.getInstance().endConnection();
    }

    /**
     * Requests details for the single stored productId, with the type chosen by
     * SkuMapper.resolveSkuType, and starts the purchase with the first result.
     */
    private void queryProductDetailsFlow() {
        // A one-element array lets the anonymous callback store the loaded details in a local it
        // cannot reassign.
        final ProductDetails[] productRef = new ProductDetails[] {null};
        String computedType =
            SkuMapper.resolveSkuType(productId);
        String startMsg = StringDecoder.decode("", "") + productId + StringDecoder.decode("", "") + computedType;
        Log.i(logTag, startMsg);
        ProductQueryCallback detailsCallback = new ProductQueryCallback() {
            private void showError(Activity ui) {
                showErrorDialog(ui);
            }

            @Override
            public void onProductDetailsLoaded(List<ProductDetails> purchases) {
                ErrorReporter.logWithExtra(getAppContext(PurchaseManager.this),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // Only the first returned item is used; an empty result is logged and no purchase
                // starts.
                if (purchases != null && purchases.size() > 0) {
                    productRef[0] = purchases.get(0);
                    if (StepUtils.isNotRestricted()) {
                        logStatus(PurchaseManager.this, StringDecoder.decode("", ""));
                    }
                    startBilling(PurchaseManager.this, productRef[0]);
                } else {
                    if (StepUtils.isNotRestricted()) {
                        logStatus(PurchaseManager.this, StringDecoder.decode("", ""));
                    }
                }
            }

            @Override
            public void onQueryFailed(String details) {
                ErrorReporter.logWithExtra(getAppContext(PurchaseManager.this),
                    StringDecoder.decode("", ""), details);
                if (StepUtils.isNotRestricted()) {
                    String logMsg = StringDecoder.decode("", "") + details;
                    logStatus(PurchaseManager.this, logMsg);
                }
                Activity ui = refreshActivity(PurchaseManager.this, null);
                if (ui == null) {
                    return;
                }
                // When the error contains BillingManager's message for response -2, a
                // ContainerActivity shows its update prompt; every other error shows the retry
                // dialog.
                if (details != null && details.contains(
                    BillingManager.getResponseMessage(-2))) {
                    Runnable upsellRunnable = () -> {
                        if (ui instanceof ContainerActivity) {
                            ContainerActivity container = (ContainerActivity) ui;
                            container.showUpdatePromptDialog();
                        }
                    };
                    ui.runOnUiThread(upsellRunnable);
                } else {
                    Runnable errorRunnable = () -> showError(ui);
                    ui.runOnUiThread(errorRunnable);
                }
                // Runs after either dialog is posted, so a retry opens a new connection.
                BillingManager.getInstance().endConnection();
            }

            @Override
            public void onConnectionFailed(String status) {
                ErrorReporter.logWithExtra(getAppContext(PurchaseManager.this),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (StepUtils.isNotRestricted()) {
                    String message = StringDecoder.decode("", "") + status;
                    logStatus(PurchaseManager.this, message);
                }
                AppLogger.getInstance()
                    .logEvent(getAppContext(PurchaseManager.this), StringDecoder.decode("", ""));
            }
        };
        BillingManager.getInstance().queryProductDetails(appContext,
            productId, computedType, detailsCallback);
    }

    /**
     * Callbacks a screen registers through setListener to follow purchases and purchase checks.
     */
    public interface BillingListener {
        void onPurchaseSuccess();

        void onPurchaseUnavailable();

        void onPurchaseError();

        /**
         * failed is true only for the two query-failure callbacks in queryPurchases, which also
         * pass the error text; successful checks pass false and null.
         */
        void onPurchasesChecked(int requestCode, boolean failed, String error);
    }

    /**
     * Gives empty onPurchaseUnavailable and onPurchaseError, so subclasses must still implement
     * onPurchaseSuccess and onPurchasesChecked.
     */
    public abstract static class NoOpBillingListener implements BillingListener {
        @Override
        public void onPurchaseUnavailable() {
        }

        @Override
        public void onPurchaseError() {
        }
    }

    /**
     * onQueryStarted comes from startFlow when it is not busy, and onQueryFinished from
     * finishFlow, both carrying the same stage number.
     */
    public interface FlowListener {
        void onQueryStarted(int requestCode);

        void onQueryFinished(int requestCode);
    }

    /**
     * Called from the background check path and from message 2 in onMessage, without details of
     * the error.
     */
    public interface FailureCallback {
        void onFailure();
    }
}
