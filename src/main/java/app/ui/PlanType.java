package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import util.prefs.PrefsStore;

/**
 * The plan products the store sells: subscriptions of each length, their discount and trial
 * offers, and the lifetime purchase. Prices and trial offers are kept in {@link PrefsStore} as the
 * store last reported them, under the keys the remove-ads subscriptions use (SubscriptionHelper). A plan counts as bought only when the store confirmed its
 * purchase (PlanStateTracker holds its id; ids start at 1); without the store every plan is unpaid.
 */
public enum PlanType {
    WEEKLY("plan_weekly", 7, false),
    MONTHLY("plan_monthly", 30, false),
    QUARTERLY("plan_quarterly", 91, false),
    YEARLY("plan_yearly", 365, false),
    WEEKLY_DISCOUNT("plan_weekly_discount", 7, false),
    MONTHLY_DISCOUNT("plan_monthly_discount", 30, false),
    YEARLY_DISCOUNT("plan_yearly_discount", 365, false),
    WEEKLY_TRIAL("plan_weekly_trial", 7, false),
    YEARLY_TRIAL("plan_yearly_trial", 365, false),
    STANDARD_BASE("plan_standard", 30, false),
    STANDARD_OFFER("plan_standard_offer", 30, false),
    ANNUAL_BASE("plan_annual", 365, false),
    ANNUAL_OFFER("plan_annual_offer", 365, false),
    SUBSCRIPTION("plan_subscription", 365, false),
    SUBSCRIPTION_B("plan_subscription_b", 365, false),
    SUBSCRIPTION_ALT("plan_subscription_alt", 30, false),
    SUBSCRIPTION_ALT_B("plan_subscription_alt_b", 30, false),
    DEFAULT_PLAN("plan_default", 365, false),
    DEFAULT_PLAN_B("plan_default_b", 365, false),
    PERMISSION_OFFER("plan_permission_offer", 365, false),
    PREMIUM("plan_premium", 365, true),
    LIFETIME("plan_lifetime", 0, false),
    LIFETIME_B("plan_lifetime_b", 0, false);

    /** The plan's number in stored purchase records. */
    public final int id = ordinal() + 1;
    public final String productId;
    /** Days one period lasts; 0 for the lifetime purchase. */
    public final int days;
    /** An older product that is still honoured but no longer sold. */
    public final boolean legacy;
    /** Numbered after SubscriptionHelper's 1-8, so that no two products share a trial flag. */
    public final int freeId = id + 8;
    public final String primaryKey;
    public final String secondaryKey;
    /** Each plan is its product's one offer, so its price is kept under the product id. */
    public final boolean useSecondaryKey = true;

    PlanType(String productId, int days, boolean legacy) {
        this.productId = productId;
        this.days = days;
        this.legacy = legacy;
        this.primaryKey = "SP_SUBS_PRICE_" + name();
        this.secondaryKey = "SP_SUBS_PRICE_" + productId;
    }

    private String priceKey() {
        return useSecondaryKey ? secondaryKey : primaryKey;
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsStore.getInstance(context).getPreferences();
    }

    public static PlanType fromIndex(int index) {
        PlanType[] values = values();
        return index >= 0 && index < values.length ? values[index] : DEFAULT_PLAN;
    }

    public static PlanType fromCode(int code) {
        return fromIndex(code);
    }

    public static PlanType fromId(int id) {
        PlanType[] values = values();
        return id >= 1 && id <= values.length ? values[id - 1] : null;
    }

    public static List<PlanType> findByProductId(String productId) {
        List<PlanType> plans = new ArrayList<>();
        for (PlanType plan : values()) {
            if (plan.productId.equals(productId)) {
                plans.add(plan);
            }
        }
        return plans;
    }

    /** The product ids to ask the store about: the current ones, or the legacy ones. */
    public static List<String> getProductIds(boolean legacy) {
        List<String> ids = new ArrayList<>();
        for (PlanType plan : values()) {
            if (plan.legacy == legacy) {
                ids.add(plan.productId);
            }
        }
        return ids;
    }

    /** The first plan bought in the purchase history (current plans, or legacy ones). */
    public static PlanType findPurchased(List<Purchase> purchases, boolean legacy) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String product : purchase.getProducts()) {
                for (PlanType plan : findByProductId(product)) {
                    if (plan.legacy == legacy) {
                        return plan;
                    }
                }
            }
        }
        return null;
    }

    /** Keeps the price the store reports for this plan. */
    public void updateDetails(Context context, ProductDetails details) {
        String price = null;
        long micros = 0L;
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            ProductDetails.PricingPhase last = phases.get(phases.size() - 1);
            price = last.getFormattedPrice();
            micros = last.getPriceAmountMicros();
        } else if (details.getOneTimePurchaseOfferDetails() != null) {
            price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
            micros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        if (price != null) {
            prefs(context).edit().putString(priceKey(), price).putLong(priceKey() + "_Micros", micros).apply();
        }
    }

    /** Records for each plan whether the store offers it with a free first phase. */
    public static void updateOffers(Context context, List<ProductDetails.SubscriptionOfferDetails> offers, List<PlanType> plans) {
        boolean trial = false;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                if (phase.getPriceAmountMicros() == 0L) {
                    trial = true;
                }
            }
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (PlanType plan : plans) {
            editor.putBoolean("SP_SUBS_HAS_FREE_" + plan.freeId, trial);
        }
        editor.apply();
    }

    public static String getPrice(Context context, PlanType plan) {
        return prefs(context).getString(plan.priceKey(), "");
    }

    public static long getPriceMicros(Context context, PlanType plan) {
        return prefs(context).getLong(plan.priceKey() + "_Micros", 0L);
    }

    /** What one period of the plan costs, in micros of the store's currency. */
    public static long durationOf(Context context, PlanType plan) {
        return getPriceMicros(context, plan);
    }

    public static String getLabel(Context context, PlanType plan) {
        return getPrice(context, plan);
    }

    public static boolean isPriceMissing(Context context, String productId) {
        List<PlanType> plans = findByProductId(productId);
        return plans.isEmpty() || getPrice(context, plans.get(0)).isEmpty();
    }

    /** The plan can be offered: the store reported its price. */
    public static boolean isEligible(Context context, PlanType plan) {
        return !getPrice(context, plan).isEmpty();
    }

    public static boolean isTrialAvailable(Context context, PlanType plan) {
        return prefs(context).getBoolean("SP_SUBS_HAS_FREE_" + plan.freeId, false) && !isPurchased(context, plan);
    }

    public static boolean isFreeTrial(Context context, PlanType plan) {
        return isTrialAvailable(context, plan);
    }

    public static boolean isLifetime(Context context, PlanType plan) {
        return plan.days == 0;
    }

    public static boolean isProAnnual(Context context, PlanType plan) {
        return plan.days >= 365;
    }

    public static boolean isPurchased(Context context, PlanType plan) {
        return app.billing.PlanStateTracker.getInstance(context).getPlan() == plan.id;
    }

    public static boolean hasActivePurchase(Context context) {
        for (PlanType plan : values()) {
            if (isPurchased(context, plan)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActive(Context context) {
        return hasActivePurchase(context);
    }

    /** Opens the plan page, telling it where it was opened from and in which theme. */
    public static void open(Activity activity, int source, int theme) {
        ContainerActivity.start(activity, source, theme);
    }
}
