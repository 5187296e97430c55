package app.analytics;

import java.util.Locale;

/** Where an analytics event happens; the id a screen hands on is the ordinal. */
public enum AnalyticsCategory {
    PAYWALL_ENTRY, PERMISSION_GUIDE, PERMISSION_OFFER, PRODUCT_LIST, HOME_CARD, LIST_ITEM,
    REMOVE_AD, COMBINED_PAYWALL, GUIDE, PLAN_PAGE, PREMIUM_PAGE, SETTINGS_PLAN,
    SETTINGS_SUBSCRIPTION, WORKOUT_START,
    BASIC_PAYWALL, PLAN_PAYWALL_BANNER, PLAN_PAYWALL_DIALOG, PLAN_PAYWALL_CARD, PLAN_PAYWALL_MENU,
    PLAN_PAYWALL_NOTIFICATION, PLAN_PAYWALL_TAB, SALE_PAYWALL_BANNER, SALE_PAYWALL_DIALOG,
    SALE_PAYWALL_CARD, SALE_PAYWALL_MENU, SALE_PAYWALL_NOTIFICATION, SALE_PAYWALL_TAB,
    REPORT_PAYWALL, THEME_PAYWALL, WORKOUT_PAYWALL, HISTORY_PAYWALL, LEGACY_PAYWALL,
    RUNNING, JUMPING_JACK, STRENGTH, YOGA, SUMMER, WEIGHT_LOSS;

    public final String key = name().toLowerCase(Locale.ENGLISH);

    public String getKey() {
        return key;
    }

    /** The category with this ordinal, or null when there is none. */
    public static AnalyticsCategory fromId(int id) {
        AnalyticsCategory[] all = values();
        return id >= 0 && id < all.length ? all[id] : null;
    }
}
