/*
 * Groups the combined paywall's per-product events into arrays indexed by product position, so a
 * caller picks the click or purchase event with the product's index instead of naming each
 * constant.
 */
package app.analytics;

/** The per-product events of the combined paywall, by product index. */
public final class AnalyticsEventGroup {
    /**
     * Each of the four arrays holds three events, so only indexes 0 to 2 are valid; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final AnalyticsEvent[] COMBINED_CLICK = {
            AnalyticsEvent.COMBINED_CLICK_0, AnalyticsEvent.COMBINED_CLICK_1, AnalyticsEvent.COMBINED_CLICK_2};
    public static final AnalyticsEvent[] COMBINED_PURCHASED = {
            AnalyticsEvent.COMBINED_PURCHASED_0, AnalyticsEvent.COMBINED_PURCHASED_1, AnalyticsEvent.COMBINED_PURCHASED_2};
    public static final AnalyticsEvent[] COMBINED_EXTRA_CLICK = {
            AnalyticsEvent.COMBINED_EXTRA_CLICK_0, AnalyticsEvent.COMBINED_EXTRA_CLICK_1, AnalyticsEvent.COMBINED_EXTRA_CLICK_2};
    public static final AnalyticsEvent[] COMBINED_EXTRA_PURCHASED = {
            AnalyticsEvent.COMBINED_EXTRA_PURCHASED_0, AnalyticsEvent.COMBINED_EXTRA_PURCHASED_1,
            AnalyticsEvent.COMBINED_EXTRA_PURCHASED_2};

    /**
     * The private constructor means the class only holds these arrays and is not instantiated.
     */
    private AnalyticsEventGroup() {
    }
}
