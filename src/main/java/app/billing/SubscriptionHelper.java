package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.util.AppSettings;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import util.prefs.PrefsStore;

/**
 * The remove-ads subscriptions the store sells. Prices and free-trial offers are kept in
 * {@link PrefsStore} as the store last reported them: the formatted price under the product's key,
 * its micros under key + "_Micros", a free first phase under "SP_SUBS_HAS_FREE_" + freeId. A
 * subscription counts as owned only when the store confirmed it: {@link PurchaseManager} then
 * records the ads as removed.
 */
public enum SubscriptionHelper {
    MONTHLY("removead_monthly", "", 1, true),
    YEARLY("removead_yearly", "", 2, true),
    MONTHLY_TRIAL("removead_monthly_trial", "freetrial", 3, true),
    YEARLY_TRIAL("removead_yearly_trial", "freetrial", 4, true),
    REMOVE_AD_REGULAR("removead_subs", "regular", 5, false),
    REMOVE_AD_DISCOUNT("removead_subs", "discount", 6, false),
    REMOVE_AD_REGULAR_ALT("removead_subs_alt", "regular", 7, false),
    REMOVE_AD_DISCOUNT_ALT("removead_subs_alt", "discount", 8, false);

    public final String productId;
    /** The tag of the store offer this entry stands for (several offers share one product). */
    public final String offerTag;
    public final int freeId;
    /** An older product that is still honoured but no longer offered. */
    public final boolean legacy;
    public final boolean isSubs = true;
    public final String primaryKey;
    public final String secondaryKey;
    public final boolean useSecondaryKey;

    SubscriptionHelper(String productId, String offerTag, int freeId, boolean legacy) {
        this.productId = productId;
        this.offerTag = offerTag;
        this.freeId = freeId;
        this.legacy = legacy;
        this.primaryKey = "SP_SUBS_PRICE_" + name();
        this.secondaryKey = "SP_SUBS_PRICE_" + productId;
        this.useSecondaryKey = offerTag.isEmpty();
    }

    private String priceKey() {
        return useSecondaryKey ? secondaryKey : primaryKey;
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsStore.getInstance(context).getPreferences();
    }

    /** The product ids to ask the store about: the current ones, or the legacy ones. */
    public static List<String> getProductIds(boolean legacy) {
        List<String> ids = new ArrayList<>();
        for (SubscriptionHelper sub : values()) {
            if (sub.legacy == legacy && !ids.contains(sub.productId)) {
                ids.add(sub.productId);
            }
        }
        return ids;
    }

    public static List<SubscriptionHelper> findByProductId(String productId) {
        List<SubscriptionHelper> subs = new ArrayList<>();
        for (SubscriptionHelper sub : values()) {
            if (sub.productId.equals(productId)) {
                subs.add(sub);
            }
        }
        return subs;
    }

    /** The first subscription bought in the purchase history (current ones, or legacy ones). */
    public static SubscriptionHelper findPurchased(List<Purchase> purchases, boolean legacy) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String product : purchase.getProducts()) {
                for (SubscriptionHelper sub : findByProductId(product)) {
                    if (sub.legacy == legacy) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    public static boolean containsPurchase(List<Purchase> purchases) {
        return findPurchased(purchases, false) != null || findPurchased(purchases, true) != null;
    }

    public static boolean hasSubscription(List<Purchase> purchases) {
        return containsPurchase(purchases);
    }

    /** The user holds a store-confirmed subscription (recorded as ads removed). */
    public static boolean isActive(Context context) {
        return AppSettings.hasRemovedAds(context);
    }

    public static boolean isPurchased(Context context, SubscriptionHelper sub) {
        return isActive(context);
    }

    public static boolean isPurchasedFor(Context context, SubscriptionHelper sub) {
        return isPurchased(context, sub);
    }

    /** The store offers this subscription with a free first phase. */
    public static boolean isSubscribedFor(Context context, SubscriptionHelper sub) {
        return prefs(context).getBoolean("SP_SUBS_HAS_FREE_" + sub.freeId, false);
    }

    public static boolean isLoggingEnabled() {
        return AppSettings.isNotRestricted();
    }

    public static String getPrice(Context context, SubscriptionHelper sub) {
        return prefs(context).getString(sub.priceKey(), "");
    }

    public static long getPriceMicros(Context context, SubscriptionHelper sub) {
        return prefs(context).getLong(sub.priceKey() + "_Micros", 0L);
    }

    /** The text of a formatted price before its first digit, or else after its last digit. */
    public static String getCurrencySymbol(String price) {
        if (price == null) {
            return "";
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < price.length(); i++) {
            if (Character.isDigit(price.charAt(i))) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first > 0) {
            return price.substring(0, first).trim();
        }
        return last >= 0 ? price.substring(last + 1).trim() : price.trim();
    }

    /** Keeps the price of the offer this entry stands for, as the store reports it. */
    public void updateDetails(Context context, ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return;
        }
        ProductDetails.SubscriptionOfferDetails chosen = offers.get(offers.size() - 1);
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (!offerTag.isEmpty() && offer.getOfferTags().contains(offerTag)) {
                chosen = offer;
            }
        }
        List<ProductDetails.PricingPhase> phases = chosen.getPricingPhases().getPricingPhaseList();
        ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
        prefs(context).edit().putString(priceKey(), phase.getFormattedPrice())
                .putLong(priceKey() + "_Micros", phase.getPriceAmountMicros()).apply();
    }

    /** Records for each entry whether the store offers it with a free first phase. */
    public static void updateOffers(Context context, List<ProductDetails.SubscriptionOfferDetails> offers,
            List<SubscriptionHelper> subs) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (SubscriptionHelper sub : subs) {
            boolean free = false;
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (!sub.offerTag.isEmpty() && !offer.getOfferTags().contains(sub.offerTag)) {
                    continue;
                }
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() == 0L) {
                        free = true;
                    }
                }
            }
            editor.putBoolean("SP_SUBS_HAS_FREE_" + sub.freeId, free);
        }
        editor.apply();
    }

    /** Opens the subscription page. */
    public static void open(Activity activity) {
        if (activity != null) {
            ContainerActivity.start(activity, 7, 0);
        }
    }
}
